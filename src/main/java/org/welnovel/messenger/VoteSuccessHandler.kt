package org.welnovel.messenger

import android.content.ContentValues
import org.litepal.LitePal
import org.welnovel.ui.moment.db.dbmodel.CommentDM
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import org.welnovel.ui.moment.db.MomentDatabase

/**
 * Marks a confirmed vote as published and stores it, and the moment's stored row as voted.
 */
internal class VoteSuccessHandler(
    private val momentsController: MomentsProtoController,
    private val voteType: Int,
    private val moment: MomentDM,
    private val onPublishSuccess: (CommentDM) -> Unit
) : (CommentDM) -> Unit {

    override fun invoke(dm: CommentDM) {
        // A voteType of 1 is logged as upvote; any other value as downvote.
        FileLog.logDebug(
            momentsController.accountId,
            "${if (voteType == 1) "upvote" else "downvote"} success, aid=${dm.aid} taskId=${dm.taskId} mid=${dm.mid}"
        )
        // The flag is set before save, so the stored row records the vote as sent.
        dm.isPublish = true
        dm.save()
        MomentDatabase.getInstance(momentsController.accountId)
        // The moment's stored row is marked voted by this user, as applyVote marks the shown one.
        LitePal.updateAll(MomentDM::class.java, ContentValues().apply { put(if (voteType == 1) "upvote" else "downvote", true) }, "mid = ?", moment.mid.toString())
        onPublishSuccess(dm)
    }
}
