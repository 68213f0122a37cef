/*
 * Consumer of a MomentDM list that ignores it, for callers that need a callback.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object NoOpMomentListConsumer: (List<MomentDM>) -> Unit {
    override fun invoke(p1: List<MomentDM>) { }
}
