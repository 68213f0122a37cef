/*
 * Routes a comment response: code 200 calls onSuccess, and any other code hands onError an
 * Exception built from the response message.
 */
package org.welnovel.messenger

import srv.comment.CommentResponse

class CommentResultHandler(
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit
) : (CommentResponse) -> Unit {
    override fun invoke(response: CommentResponse) {
        if (response.code == 200L) {
            onSuccess()
        } else {
            onError(Exception(response.message))
        }
    }
}
