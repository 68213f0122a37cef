/*
 * Moment callback that ignores its argument, for callers that need a no-op.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal object EmptyMomentCallback : (MomentDM) -> Unit {
    override fun invoke(moment: MomentDM) = Unit
}
