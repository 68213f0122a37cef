/*
 * Stateless Exception handler with an empty body; it neither logs nor rethrows.
 */
package org.welnovel.messenger

object ExceptionSkippingConsumer : (Exception) -> Unit {
    override fun invoke(`object`: Exception) {

    }
}
