/*
 * Singleton usable as a (Throwable) -> Unit error callback; invoke passes the throwable to
 * logError, which prints its stack trace.
 */
package org.welnovel.ui.ptactivities

object ThrowableLogger2: Function1<kotlin.Throwable, Unit> {
    public fun logError(throwable: kotlin.Throwable): Unit {
        throwable.printStackTrace()
    }

    override operator fun invoke(throwable: kotlin.Throwable) {
        this.logError(throwable = throwable)
    }
}
