package org.welnovel.messenger

/**
 * Accepts a Throwable and does nothing; one shared instance serves every caller.
 */
internal object NoopThrowableHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
