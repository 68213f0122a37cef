/*
 * Throwable handler object whose invoke drops the error without logging.
 */
package org.welnovel.messenger

object ThrowableDiscardingConsumer : (Throwable) -> Unit {
    override fun invoke(`object`: Throwable) {

    }
}
