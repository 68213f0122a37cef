package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

/**
 * Accepts a MomentDM and ignores it; one shared instance serves every caller.
 */
internal object SilentMomentHandler : (MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {
    }
}
