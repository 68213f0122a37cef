/*
 * Error handler that ignores every throwable it receives, doing nothing.
 */
package org.welnovel.messenger

object NoopErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        // no-op
    }
}
