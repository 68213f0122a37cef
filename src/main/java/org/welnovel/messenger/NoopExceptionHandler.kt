package org.welnovel.messenger

/**
 * Accepts an Exception and does nothing; one shared instance serves every caller.
 */
internal object NoopExceptionHandler : (Exception) -> Unit {
    override fun invoke(it: Exception) {
    }
}
