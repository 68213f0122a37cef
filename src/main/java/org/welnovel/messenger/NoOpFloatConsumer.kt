/*
 * Float consumer that ignores every value, for callers that need a callback.
 */
package org.welnovel.messenger

object NoOpFloatConsumer: (Float) -> Unit {
    override fun invoke(p: Float) { }
}
