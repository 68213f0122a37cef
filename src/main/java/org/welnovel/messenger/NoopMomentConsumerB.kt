/*
 * Second moment consumer that likewise ignores every moment passed in.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

object NoopMomentConsumerB : Function1<MomentDM, Unit> {
    override fun invoke(it: MomentDM) {
        // no-op
    }
}
