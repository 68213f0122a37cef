package org.welnovel.messenger

import srv.comment.model.CommentRequest
import srv.comment.model.CommentResponse
import srv.comment.service.CommentStub

internal class CommentRequestMapper(
    private val req: CommentRequest.CommentRequestBuilder
) : (CommentStub) -> CommentResponse {
    override fun invoke(it: CommentStub): CommentResponse {
        // Builds the comment request from the shared builder on every call, then sends it.
        return it.comment(req.build())
    }
}
