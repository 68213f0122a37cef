/*
 * On a failed resend, raises both the error counter and the success counter, which are shared by
 * reference. It then calls the controller's dispatchHasMoments with both counters and the waiting
 * list.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.MomentDM
import kotlin.jvm.internal.Ref

class ResendErrorHandler2(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val controller: MomentsProtoController
) : Function1<Exception, kotlin.Unit> {

    override fun invoke(error: Exception) {
        onSendFailure(error)
    }

    private fun onSendFailure(error: Exception) {
        errorResendCount.element += 1
        // The success counter rises on failure too, so failed attempts also move it forward.
        successResendCount.element += 1
        MomentsProtoController.dispatchHasMoments(
            successResendCount, waitingForSendList, controller, errorResendCount
        )
    }
}
