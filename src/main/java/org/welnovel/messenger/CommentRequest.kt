package org.welnovel.messenger

import srv.comment.model.CommentQuery
import srv.comment.model.CommentResponse
import srv.comment.service.CommentStub

class CommentRequest(
    private val req: CommentQuery.Builder
) : Function1<CommentStub, CommentResponse> {
    /**
     * The query is built on each call, so it sends the builder's state at that moment.
     */
    override fun invoke(stub: CommentStub): CommentResponse = stub.query(req.build())
}
