/*
 * Handles one successful moment resend. It counts the success, posts a momentPublished
 * notification carrying the moment, and calls dispatchHasMoments with the shared counters and the
 * pending list.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.MomentDM

internal class ResendMomentHandler2(
    private val successResendCount: Ref.IntRef,
    private val momentsController: MomentsProtoController,
    private val waitingForSendList: MutableList<MomentDM>,
    private val errorResendCount: Ref.IntRef
) : (MomentDM) -> Unit {

    override fun invoke(it: MomentDM) {
        // Unlike the failure path, only successResendCount rises here.
        successResendCount.element++
        momentsController.notificationCenter.postNotification(NotificationCenter.momentPublished, 1, it)
        // The notification is posted before dispatch, so listeners hear of this moment before the
        // next step runs.
        MomentsProtoController.dispatchHasMoments(
            successResendCount,
            waitingForSendList,
            momentsController,
            errorResendCount
        )
    }
}
