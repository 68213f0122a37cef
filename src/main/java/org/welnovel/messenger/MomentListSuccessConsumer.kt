/*
 * Forwards a list of moments unchanged to the wrapped onSuccess callback, with no filtering and
 * the same list reference.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

class MomentListSuccessConsumer (private val onSuccess : (List<MomentDM>) -> Unit) : (List<MomentDM>) -> Unit {
    override fun invoke(moments: List<MomentDM>) {
        onSuccess(moments)
    }

}
