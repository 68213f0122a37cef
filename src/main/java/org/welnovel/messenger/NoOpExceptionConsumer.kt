/*
 * Exception consumer that ignores its argument, for callers that need a callback.
 */
package org.welnovel.messenger

object NoOpExceptionConsumer: (Exception) -> Unit {
    override fun invoke(p1: Exception) { }
}
