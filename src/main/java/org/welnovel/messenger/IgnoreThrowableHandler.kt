/*
 * Throwable handler that swallows the error; nothing is logged or rethrown.
 */
package org.welnovel.messenger

private object IgnoreThrowableHandler : Function1<Throwable, Unit> {
    override fun invoke(`it`: Throwable): Unit = Unit
}
