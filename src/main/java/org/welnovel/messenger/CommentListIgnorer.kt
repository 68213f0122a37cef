/*
 * A singleton callback that accepts a list of CommentMsgInfo and returns without acting on it,
 * whether the list is empty or not.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.comment.CommentMsgInfo

internal object CommentListIgnorer : Lambda<Unit>(1), Function1<List<CommentMsgInfo>, Unit> {

    fun accept(it: List<CommentMsgInfo>) {
    }

    override fun invoke(p1: List<CommentMsgInfo>) {
        accept(p1)
    }
}
