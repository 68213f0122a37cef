/*
 * Copies a server comment's aid, createTime and mid onto the one CommentDM it holds and returns
 * that same object, so each call overwrites it.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CommentDM
import srv.comment.CommentInfo

internal class CommentInfoMapper(
    private val vote: CommentDM
) : (CommentInfo) -> CommentDM {

    override fun invoke(commentInfo: CommentInfo): CommentDM {
        vote.apply {
            aid = commentInfo.aid
            createTime = commentInfo.createTime
            mid = commentInfo.mid
        }
        return vote
    }
}
