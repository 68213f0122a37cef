/*
 * On a failed vote request, deletes the stored vote row, prints the trace, and passes the error to
 * onError wrapped in an Exception.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CommentDM

internal class DeleteVoteOnErrorHandler(
    private val vote: CommentDM,
    private val onError: (Exception) -> Unit
) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        vote.delete()
        e.printStackTrace()
        onError(Exception(e))
    }
}
