/*
 * Float consumer with an empty invoke body; any value given is dropped.
 */
package org.welnovel.messenger

object FloatSkippingConsumer : (Float) -> Unit {
    override fun invoke(`object`: Float) {

    }
}
