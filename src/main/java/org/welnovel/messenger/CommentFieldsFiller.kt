/*
 * Copies aid, createTime and mid from a comment response onto the held CommentDM and returns that
 * same instance, changed in place.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CommentDM
import srv.comment.CommentInfo

class CommentFieldsFiller(
    private val comment: CommentDM
) : (CommentInfo) -> CommentDM {
    override fun invoke(response: CommentInfo): CommentDM {
        comment.aid = response.aid
        comment.createTime = response.createTime
        comment.mid = response.mid
        return comment
    }
}
