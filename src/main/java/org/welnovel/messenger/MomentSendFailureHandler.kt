/*
 * Handles a failed moment send. It marks the local moment as no longer sending and saves it,
 * releases the controller's latch, drops its task id from fids, then wraps the error for onError
 * and logs it.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM

class MomentSendFailureHandler(
    private val localMoment: MomentDM,
    private val momentsProtoController: MomentsProtoController,
    private val onError: (Exception) -> Unit
) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        localMoment.isSending = false
        localMoment.save()
        momentsProtoController.getLatch().countDown()
        momentsProtoController.fids.remove(localMoment.taskId)
        onError(Exception(e))
        FileLog.logException(momentsProtoController.accountId, e)
        FileLog.logInfo(momentsProtoController.accountId, "send moment, thread lock has been release")
    }
}
