/*
 * An error callback with an empty body that drops any throwable.
 */
package org.welnovel.messenger

internal object ThrowableIgnorer : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}
