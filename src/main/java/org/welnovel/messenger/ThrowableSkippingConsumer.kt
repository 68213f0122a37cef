/*
 * Throwable consumer that returns immediately, skipping any error it receives.
 */
package org.welnovel.messenger

object ThrowableSkippingConsumer : (Throwable) -> Unit {
    override fun invoke(`object`: Throwable) {

    }
}
