/*
 * Chains the steps that publish a local moment once an auth label is known. First the moment is
 * marked as sending and saved. Then the pending file uploads are forwarded with the label, and the
 * publish step is handed over as the follow-up. Each stage is a function object that builds the
 * next one and passes it to MomentsProtoController, so control runs from invoke to
 * sendMomentListForward, then MomentPublishAction, publishMomentFromBuilder and
 * PublishSuccessHandler. The moment's task id is added to the controller's fids when sending
 * starts and removed by the success handler.
 */
package org.welnovel.messenger

import org.welnovel.messenger.MomentsProtoController.FileUploadTask
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.schema.MomentResponse

internal class AuthLabelCallback(
    private val localMoment: MomentDM,
    private val momentsController: MomentsProtoController,
    private val waitForUpdateFiles: List<FileUploadTask>,
    private val momentBuilder: MomentResponse.MomentBuilder,
    private val onError: (Throwable) -> Unit,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (String) -> Unit {
    override fun invoke(authLabel: String) {
        localMoment.isSending = true
        localMoment.save()
        FileLog.info(momentsController.accountId, "sendImage, authLabel = $authLabel")
        // The task id stays in fids until PublishSuccessHandler removes it after a successful
        // publish.
        momentsController.fids.add(localMoment.getTaskId())
        // The publish step gets its own copy of the label, the moment and both callbacks, so it
        // can run later without this object.
        momentsController.sendMomentListForward(waitForUpdateFiles, authLabel, MomentPublishAction(momentBuilder, momentsController, onError, authLabel, localMoment, onPublishSuccess))
    }



    private class MomentPublishAction(
        private val momentBuilder: MomentResponse.MomentBuilder,
        private val momentsController: MomentsProtoController,
        private val onError: (Throwable) -> Unit,
        private val authLabel: String,
        private val localMoment: MomentDM,
        private val onPublishSuccess: (MomentDM) -> Unit
    ) : () -> Unit {
        override fun invoke() {
            // The builder is changed in place, so the same MomentBuilder passed in at construction
            // is published with state 4.
            momentBuilder.setState(4)
            momentsController.publishMomentFromBuilder(
                momentBuilder,
                PublishSuccessHandler(momentsController, onPublishSuccess),
                onError,
                authLabel,
                localMoment
            )
        }

        private class PublishSuccessHandler(
            private val momentsController: MomentsProtoController,
            private val onPublishSuccess: (MomentDM) -> Unit
        ) : (MomentDM) -> Unit {
            override fun invoke(finalMoment: MomentDM) {
                // The id is removed before onPublishSuccess runs, so the callback already sees
                // fids without it.
                momentsController.fids.remove(finalMoment.getTaskId())
                onPublishSuccess(finalMoment)
            }
        }
    }
}
