/*
 * Converts a fetched moment response into a local MomentDM on the calling thread. It then posts
 * the result to the UI thread and passes it to the success callback there.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.schema.MomentResponse

class MomentFetchCallback(
    private val controller: MomentsProtoController,
    private val onSuccess: (MomentDM) -> Unit
) : Function1<MomentResponse, kotlin.Unit> {

    override fun invoke(response: MomentResponse) {
        onResponse(response)
    }

    private fun onResponse(response: MomentResponse) {
        val momentDm = MomentsProtoController.toLocalMoment(controller, response)
        AndroidUtilities.runOnUIThread { deliverMoment(onSuccess, momentDm) }
    }

    private fun deliverMoment(callback: (MomentDM) -> Unit, momentDm: MomentDM) {
        callback(momentDm)
    }
}
