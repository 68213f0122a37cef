/*
 * Passes a received moment list straight to onSuccess, unchanged and as the same list instance.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class MomentListForwarder2(
    private val onSuccess: (MutableList<MomentDM>) -> Unit
) :
    (MutableList<MomentDM>) -> Unit {

    override fun invoke(it: MutableList<MomentDM>) {
        onSuccess(it)
    }

}
