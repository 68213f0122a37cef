/*
 * Throwable consumer that ignores its argument, for callers that need a callback.
 */
package org.welnovel.messenger

object NoOpThrowableConsumer: (Throwable) -> Unit {
    override fun invoke(p1: Throwable) { }
}
