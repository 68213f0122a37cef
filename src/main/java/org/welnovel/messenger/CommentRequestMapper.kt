/*
 * Turns a CommentStub into a comment-list response: each call builds a fresh request from the held
 * builder and passes it to listComments.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.comment.CommentMsgListResponse
import srv.comment.CommentRequest
import srv.comment.CommentStub

internal class CommentRequestMapper(
    private val req: CommentRequest.Builder
) : Lambda<CommentMsgListResponse>(1), Function1<CommentStub, CommentMsgListResponse> {

    override fun invoke(it: CommentStub): CommentMsgListResponse {
        return it.listComments(req.build())
    }
}
