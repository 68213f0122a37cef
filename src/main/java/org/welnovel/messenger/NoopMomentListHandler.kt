package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

/**
 * Accepts a moment list and does nothing; one shared instance serves every caller.
 */
internal object NoopMomentListHandler : (MutableList<MomentDM>) -> Unit {
    override fun invoke(it: MutableList<MomentDM>) {
    }
}
