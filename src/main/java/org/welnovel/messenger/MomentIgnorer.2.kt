package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

/**
 * Stateless no-op for MomentDM results; the moment passed in is ignored.
 */
internal object MomentIgnorer : (org.welnovel.ui.moment.db.dbmodel.MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {}
}
