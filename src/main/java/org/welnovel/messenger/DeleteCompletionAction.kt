/*
 * Completion step for one queued comment deletion: it counts the deletion as a success, then hands
 * the shared counters and the queue back to the controller's dispatcher.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref
import org.welnovel.ui.moment.db.dbmodel.CommentDeleteQueue

class DeleteCompletionAction(
    private val successCount: Ref.IntRef,
    private val waitingForDeleteComments: List<CommentDeleteQueue>,
    private val controller: MomentsProtoController,
    private val errorCount: Ref.IntRef
) : () -> Unit {
    override fun invoke() {
        // The count is raised before dispatching, so the dispatcher already sees this deletion as
        // counted.
        ++successCount.element
            MomentsProtoController.dispatchDeleteComments(
                successCount,
                waitingForDeleteComments,
                controller,
                errorCount
            )
    }
}
