/*
 * Builds the held comment query and sends it through the given stub, returning the stub's
 * response.
 */
package org.welnovel.messenger

import srv.comment.CommentQuery
import srv.comment.CommentResponse
import srv.comment.CommentStub

class CommentRequest(
    private val req: CommentQuery.Builder
) : Function1<CommentStub, CommentResponse> {
    override fun invoke(stub: CommentStub): CommentResponse = stub.query(req.build())
}
