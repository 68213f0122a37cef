/*
 * Handles a failed send by incrementing both the error and success counters shared with the
 * caller. It then calls dispatchHasMoments with the counters, the waiting list and the controller.
 * It behaves the same as the error callback inside MomentUrlFillCallback.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class ResendRetryErrorCallback(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val momentsController: MomentsProtoController
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        errorResendCount.element += 1
        successResendCount.element += 1
        MomentsProtoController.dispatchHasMoments(
            successResendCount,
            waitingForSendList,
            momentsController,
            errorResendCount
        )
    }
}
