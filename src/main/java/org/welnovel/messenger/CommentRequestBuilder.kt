/*
 * Builds a CommentInfo from the held builder, sends it through a CommentStub's addComment and
 * returns the server's reply.
 */
package org.welnovel.messenger

import srv.comment.CommentStub
import srv.comment.CommentInfo

internal class CommentRequestBuilder(
    private val reqBuilder: CommentInfo.Builder
) : (CommentStub) -> CommentInfo {

    override fun invoke(it: CommentStub): CommentInfo = it.addComment(reqBuilder.build())

}
