/*
 * Single shared function object that logs any Throwable passed to it, including null, as an RxJava
 * warning.
 */
package org.welnovel.messenger

internal class RxErrorHandler private constructor() : (Throwable?) -> Unit {
    fun logRxError(throwable: Throwable?) {
        FileLog.w("RxJava Uncaught Exception", throwable)
    }

    override fun invoke(throwable: Throwable?) {
        logRxError(throwable)
    }

    companion object {
        val instance = RxErrorHandler()
    }
}
