/*
 * Float handler object that discards each value passed to it.
 */
package org.welnovel.messenger

object FloatIgnoringConsumer : (Float) -> Unit {
    override fun invoke(`object`: Float) {

    }
}
