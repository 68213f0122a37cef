/*
 * Retry predicate that is true only if the error message contains "continue"; a null message gives
 * false.
 */
package org.welnovel.messenger

private object ContinueRetryPredicate : Function2<Int, Throwable, Boolean> {
    override fun invoke(count: Int, e: Throwable): Boolean = e.message?.contains("continue") == true
}
