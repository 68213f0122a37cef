/*
 * Runs after a moment is published. It stores the local moment together with the server response,
 * counts down the controller's latch, and logs both steps. It then notifies the caller with the
 * local moment.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.schema.MomentResponse

class PublishSuccessHandler(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val onPublishSuccess: (MomentDM) -> Unit
) : Function1<MomentResponse, kotlin.Unit> {

    override fun invoke(response: MomentResponse) {
        onPublishResponse(response)
    }

    private fun onPublishResponse(response: MomentResponse) {
        controller.saveMoment(localMoment, response)
        controller.getLatch().countDown()
        FileLog.log(controller.accountId, "send moment, ${localMoment.mid}, moment send successful")
        FileLog.log(controller.accountId, "thread lock has been release")
        // The callback gets the local object, not one built from the response.
        onPublishSuccess(localMoment)
    }
}
