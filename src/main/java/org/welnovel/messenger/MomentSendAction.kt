/*
 * Given a label, flags the local moment as sending and saves it, adds its taskId to
 * controller.fids, then publishes it from the builder with that label.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.schema.MomentResponse

class MomentSendAction(
    private val localMoment: MomentDM,
    private val controller: MomentsProtoController,
    private val momentBuilder: MomentResponse.MomentBuilder,
    private val onError: (Exception) -> Unit,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (String) -> Unit {
    override fun invoke(label: String) {
        localMoment.isSending = true
        localMoment.save()
        controller.fids.add(localMoment.taskId)
        controller.publishMomentFromBuilder(
            momentBuilder,
            { finalMoment: MomentDM ->
                controller.fids.remove(finalMoment.taskId)
                onPublishSuccess(finalMoment)
            },
            onError,
            label,
            localMoment
        )
    }
}
