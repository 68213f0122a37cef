/*
 * Error handler for one comment resend: it counts the failure and passes the shared counters,
 * queue and controller back into dispatchEditComments.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.CommentDM

internal class CommentResendErrorHandler(
    private val successResendCount: Ref.IntRef,
    private val errorResendCount: Ref.IntRef,
    private val waitingForSendComments: List<CommentDM>,
    private val controller: MomentsProtoController,
) : Function1<Exception, Unit> {
    override fun invoke(`it`: Exception) {
        // The success counter is bumped here too, so together with the success handler it counts
        // every finished attempt, failed or not.
        successResendCount.element++
        errorResendCount.element++
        MomentsProtoController.dispatchEditComments(
                successResendCount,
                waitingForSendComments,
                controller,
                errorResendCount
        )
    }
}
