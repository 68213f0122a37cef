/*
 * Counts one successful resend in the shared counter and posts a momentSent notification for the
 * moment. It then calls dispatchHasMoments with both shared counters and the waiting list.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

class ResendMomentHandler(
    private val successResendCount: Ref.IntRef,
    private val momentsProtoController: MomentsProtoController,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : Function1<MomentDM, Unit> {
    override fun invoke(it: MomentDM) {
        successResendCount.element++
        momentsProtoController.notificationCenter.postNotificationName(NotificationCenter.momentSent, 1, it)
        MomentsProtoController.dispatchHasMoments(
            successResendCount,
            waitingForSendList,
            momentsProtoController,
            errorResendCount
        )
    }
}
