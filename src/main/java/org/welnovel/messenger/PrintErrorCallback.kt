/*
 * Prints the stack trace of each error, then passes the same error to onError.
 */
package org.welnovel.messenger

internal class PrintErrorCallback(
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
        onError(error)
    }
}
