/*
 * Handles a successful moment resend: increments the shared success counter, posts MOMENT_SENT
 * with the moment, then calls dispatchHasMoments with the counters and waiting list.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

class MomentResendSuccessHandler(
    private val successResendCount: Ref.IntRef,
    private val controller: MomentsProtoController,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : (MomentDM) -> Unit {
    override fun invoke(moment: MomentDM) {
        successResendCount.element++
        controller.notificationCenter.postNotificationName(NotificationCenter.MOMENT_SENT, 1, moment)
        // Dispatch follows the notification, so listeners hear of this moment first.
        MomentsProtoController.dispatchHasMoments(successResendCount, waitingForSendList, controller, errorResendCount)
    }
}
