package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

/**
 * Accepts a MomentDM and does nothing; one shared instance serves every caller.
 */
internal object NoopMomentHandler : (MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {
    }
}
