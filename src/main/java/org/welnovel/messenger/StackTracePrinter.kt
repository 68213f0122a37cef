/*
 * Prints each Throwable's stack trace to standard error, bypassing FileLog.
 */
package org.welnovel.messenger

object StackTracePrinter : (Throwable) -> Unit {
    override fun invoke(`object`: Throwable) {
        `object`.printStackTrace()
    }
}
