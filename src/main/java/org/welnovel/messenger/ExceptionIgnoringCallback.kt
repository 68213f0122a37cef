/*
 * Exception callback that drops the exception without logging or rethrowing it.
 */
package org.welnovel.messenger

private object ExceptionIgnoringCallback : Function1<Exception, Unit> {
    override fun invoke(`it`: Exception): Unit = Unit
}
