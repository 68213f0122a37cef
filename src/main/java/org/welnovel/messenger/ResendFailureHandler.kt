/*
 * Handles one failed comment resend in a batch by raising the shared counters and calling
 * dispatchEditComments with them and the pending comments.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.CommentDM

internal class ResendFailureHandler(
    private val successResendCount: Ref.IntRef,
    private val errorResendCount: Ref.IntRef,
    private val waitingForSendComments: MutableList<CommentDM>,
    private val momentsController: MomentsProtoController
) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        // Both counters rise together here, so a single failure is counted in each of them.
        successResendCount.element++
        errorResendCount.element++
        MomentsProtoController.dispatchEditComments(successResendCount, waitingForSendComments, momentsController, errorResendCount)
    }
}
