/*
 * Singleton Exception handler whose invoke does nothing; passed exceptions are silently dropped.
 */
package org.welnovel.messenger

object ExceptionIgnoringConsumer : (Exception) -> Unit {
    override fun invoke(`object`: Exception) {

    }
}
