/*
 * Moment consumer that ignores every moment passed to it.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object NoopMomentConsumer : Function1<MomentDM, Unit> {
    override fun invoke(it: MomentDM) {
        // no-op
    }
}
