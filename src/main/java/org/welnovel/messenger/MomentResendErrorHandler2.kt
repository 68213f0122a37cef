/*
 * Handles a failed moment resend by updating the shared counters and calling dispatchHasMoments
 * with them and the waiting list.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

class MomentResendErrorHandler2(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: List<MomentDM>,
    private val controller: MomentsProtoController
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Both counters rise here, so successResendCount counts every finished resend, failed or
        // not.
        errorResendCount.element++
        successResendCount.element++
        MomentsProtoController.dispatchHasMoments(
            successResendCount, waitingForSendList, controller, errorResendCount
        )
    }
}
