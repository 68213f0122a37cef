/*
 * Error callback that accepts any Throwable and discards it without logging or rethrowing.
 */
package org.welnovel.messenger

object IgnoreErrorHandler : Function1<Throwable, kotlin.Unit> {

    override fun invoke(error: Throwable) {
        ignoreError(error)
    }

    // Errors are deliberately swallowed.
    private fun ignoreError(error: Throwable) {
    }
}
