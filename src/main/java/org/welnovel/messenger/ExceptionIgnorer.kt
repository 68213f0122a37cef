/*
 * A singleton callback that accepts an Exception and returns without logging or rethrowing it.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda

internal object ExceptionIgnorer : Lambda<Unit>(1), Function1<Exception, Unit> {

    fun accept(it: Exception) {
    }

    override fun invoke(p1: Exception) {
        accept(p1)
    }
}
