/*
 * A float callback with an empty body that ignores the value.
 */
package org.welnovel.messenger

internal object FloatValueHandler : (Float) -> Unit {
    override fun invoke(p1: Float) {}
}
