/*
 * An exception callback with an empty body that ignores what it receives.
 */
package org.welnovel.messenger

internal object ExceptionIgnorer : (java.lang.Exception) -> Unit {
    override fun invoke(it: Exception) {}
}
