/*
 * Wraps each Throwable as the cause of a new Exception and forwards it to onError.
 */
package org.welnovel.messenger

class ExceptionWrappingErrorHandler(
    private val onError: (Exception) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onError(Exception(e))
    }
}
