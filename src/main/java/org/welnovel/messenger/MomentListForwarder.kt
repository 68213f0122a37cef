/*
 * Wraps a moment-list lambda as a Function1 and forwards each list to it unchanged.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

private class MomentListForwarder(
    private val onSuccess: (List<MomentDM>) -> Unit,
) : Function1<List<MomentDM>, Unit> {
    override fun invoke(`it`: List<MomentDM>): Unit = onSuccess.invoke(it)
}
