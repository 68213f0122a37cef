package org.welnovel.messenger

/**
 * Accepts an Exception and ignores it; one shared instance serves every caller.
 */
internal object SilentExceptionHandler : (Exception) -> Unit {
    override fun invoke(it: Exception) {
    }
}
