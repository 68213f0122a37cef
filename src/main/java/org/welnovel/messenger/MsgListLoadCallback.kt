/*
 * Turns a comment message list response into the three values onSuccess expects. These are the
 * messages sorted newest first by createTime, whether any message is the owner's, and a sequence
 * number.
 */
package org.welnovel.messenger

import srv.comment.CommentMsgInfo
import srv.comment.CommentMsgListResponse

internal class MsgListLoadCallback(
    private val onSuccess: (List<CommentMsgInfo>, Boolean, Long) -> Unit
) : (CommentMsgListResponse) -> Unit {
    override fun invoke(result: CommentMsgListResponse) {
        val sortedMsgList = result.msgInfoListList.sortedWith(CommentDescComparator())
        val hasOwner = result.msgInfoListList.any { it.isOwner }
        // The sequence number comes from the last entry of the unsorted response list, not the
        // sorted one. An empty list gives 0.
        val lastSeq = result.msgInfoListList.lastOrNull()?.msgSeq ?: 0L
        onSuccess(sortedMsgList, hasOwner, lastSeq)
    }

    class CommentDescComparator : Comparator<CommentMsgInfo> {
        override fun compare(a: CommentMsgInfo, b: CommentMsgInfo): Int {
            return compareValues(b.createTime, a.createTime)
        }
    }
}
