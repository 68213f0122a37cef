/*
 * Runs after the server confirms a comment deletion. It calls the caller's onSuccess first and
 * then clears local records. It removes the queued delete rows that match taskId, then the
 * CommentDM rows for aid, then the CommentDM rows that carry taskId. Each comment delete logs how
 * many rows it removed.
 */
package org.welnovel.messenger

import org.litepal.LitePal
import org.welnovel.ui.moment.db.dbmodel.CommentDM
import org.welnovel.ui.moment.db.dbmodel.CommentDeleteQueue
import org.welnovel.ui.moment.db.MomentDatabase
import srv.comment.CommentResponse

internal class DeleteCommentSuccessHandler(
    private val onSuccess: () -> Unit,
    private val momentsController: MomentsProtoController,
    private val taskId: String,
    private val mid: Long,
    private val aid: Long
) : (CommentResponse) -> Unit {

    override fun invoke(it: CommentResponse) {
        onSuccess()
        FileLog.logDebug(
            momentsController.accountId,
            "MomentsProtoController delete comment successful"
        )
        // This delete runs before either CommentDM delete, so the queued task is gone even if a
        // later delete fails.
        LitePal.deleteAll(
            CommentDeleteQueue::class.java,
            "taskId = ?",
            taskId.toString()
        )
        MomentDatabase.getInstance(momentsController.accountId)
        // With aid 0 the aid delete is skipped, so only rows that match taskId are removed below.
        if (aid != 0L)
            FileLog.logInfo(
                momentsController.accountId,
                "delete aid=$aid count ${LitePal.deleteAll(
                    CommentDM::class.java,
                    "aid = ?",
                    aid.toString()
                )}"
            )

        FileLog.logInfo(
            momentsController.accountId,
            "delete taskId=$taskId count ${LitePal.deleteAll(
                CommentDM::class.java,
                "taskId = ?",
                taskId
            )}"
        )
    }
}
