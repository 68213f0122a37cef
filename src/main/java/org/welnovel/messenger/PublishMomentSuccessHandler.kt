/*
 * After a moment publishes, drops its taskId from the controller's fids, then passes the moment on
 * to onPublishSuccess.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class PublishMomentSuccessHandler(
    private val momentsController: MomentsProtoController,
    private val onPublishSuccess: (MomentDM) -> Unit
) : (MomentDM) -> Unit {

    override fun invoke(finalMoment: MomentDM) {
        momentsController.fids.remove(finalMoment.taskId)
        onPublishSuccess(finalMoment)
    }

}
