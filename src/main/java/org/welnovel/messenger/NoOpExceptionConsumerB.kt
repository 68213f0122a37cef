/*
 * Exception consumer that ignores its argument, for callers that need a callback.
 */
package org.welnovel.messenger

object NoOpExceptionConsumerB : (Exception) -> Unit{
    override fun invoke(it: Exception){}
}
