/*
 * Exception consumer that ignores its argument, for callers that need a callback.
 */
package org.welnovel.messenger

object NoOpExceptionConsumerC : (Exception)-> Unit{
    override fun invoke(it: Exception){}
}
