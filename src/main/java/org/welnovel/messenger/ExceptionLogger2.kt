/*
 * Logs any Exception passed to it through FileLog under the controller's account id, together with
 * the exception's message and the throwable itself.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda

internal class ExceptionLogger2(
    private val controller: MomentsProtoController
) : Lambda<Unit>(1), Function1<Exception, Unit> {

    fun logException(it: Exception) {
        FileLog.errorWithThrowable(controller.accountId, it.message, it)
    }

    override fun invoke(p1: Exception) {
        logException(p1)
    }
}
