package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.comment.CommentMessages.CommentMsgListResponse
import srv.comment.CommentMessages.CommentRequest
import srv.comment.CommentServices.CommentStub

internal class CommentRequestMapper(
    private val req: CommentRequest.Builder
) : Lambda<CommentMsgListResponse>(1), Function1<CommentStub, CommentMsgListResponse> {

    override fun invoke(it: CommentStub): CommentMsgListResponse {
        // The comment request is built at call time, so earlier builder changes are included.
        return it.listComments(req.build())
    }
}
