/*
 * Handles one failed moment resend in a batch by counting it, then handing the shared counters and
 * the pending list back to dispatchHasMoments.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class MomentResendErrorHandler(
    private val errorResendCount: Ref.IntRef,
    private val successResendCount: Ref.IntRef,
    private val waitingForSendList: MutableList<MomentDM>,
    private val momentsController: MomentsProtoController
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Both counters rise here, while the success path raises only successResendCount; e.g.
        // three finished attempts with one failure leave 3 and 1.
        errorResendCount.element++
        successResendCount.element++
        MomentsProtoController.dispatchHasMoments(
            successResendCount,
            waitingForSendList,
            momentsController,
            errorResendCount
        )
    }
}
