/*
 * MomentDM consumer that ignores its argument, for callers that need a callback.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object NoOpMomentConsumer: (MomentDM) -> Unit {
    override fun invoke(p1: MomentDM){}
}
