/*
 * Handles one moment that was resent successfully: it posts a momentSendSuccess notification
 * carrying the moment, bumps the shared success counter, then asks the controller to recheck
 * progress against the waiting list.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class MomentSentHandler(
    private val controller: MomentsProtoController,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : Lambda<Unit>(1), Function1<MomentDM, Unit> {

    fun onMomentSent(it: MomentDM) {
        controller.notificationCenter
            .postNotification(NotificationCenter.momentSendSuccess, 1, `it`)
        // This is incremented before dispatchHasMoments so that call sees this moment counted; the
        // IntRef is shared with every holder of the same reference.
        successResendCount.element++
        MomentsProtoController.dispatchHasMoments(
            successResendCount,
            waitingForSendList,
            controller,
            errorResendCount
        )
    }

    override fun invoke(p1: MomentDM) {
        onMomentSent(p1)
    }
}
