/*
 * Exception callback that ignores its argument, for callers that need a no-op.
 */
package org.welnovel.messenger

internal object NoopExceptionCallback : (Exception) -> Unit {
    override fun invoke(exception: Exception) = Unit
}
