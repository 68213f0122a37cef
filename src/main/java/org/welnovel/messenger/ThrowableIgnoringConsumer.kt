/*
 * Singleton Throwable callback with an empty body; errors pass unnoticed.
 */
package org.welnovel.messenger

object ThrowableIgnoringConsumer : (Throwable) -> Unit {
    override fun invoke(`object`: Throwable) {

    }
}
