package org.welnovel.messenger

import srv.comment.CommentManager

class CommentResultHandler(
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit
) : (CommentManager.CommentResponse) -> Unit {
    override fun invoke(response: CommentManager.CommentResponse) {
        // Only code 200 counts as success. Any other code becomes an Exception carrying the server
        // message.
        if (response.code == 200L) {
            onSuccess()
        } else {
            onError(Exception(response.message))
        }
    }
}
