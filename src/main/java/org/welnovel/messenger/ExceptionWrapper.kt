/*
 * Wraps each throwable in a new Exception, as its cause, before passing it on.
 */
package org.welnovel.messenger

class ExceptionWrapper(
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onError(Exception(e))
    }
}
