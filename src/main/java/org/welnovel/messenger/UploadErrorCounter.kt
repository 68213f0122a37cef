/*
 * Prints each upload exception's stack trace and increments a shared error counter held in an
 * IntRef.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Ref

private class UploadErrorCounter(
    private val errorCount: Ref.IntRef,
) : Function1<Exception, Unit> {
    override fun invoke(`it`: Exception) {
        it.printStackTrace()
        errorCount.element++
    }
}
