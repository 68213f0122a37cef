/*
 * Float callback that ignores the value it receives and returns Unit.
 */
package org.welnovel.messenger

private object FloatIgnoringCallback : Function1<Float, Unit> {
    override fun invoke(value: Float): Unit = Unit
}
