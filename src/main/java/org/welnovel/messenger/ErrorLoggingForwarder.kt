/*
 * Logs an error against the controller's account, then passes the same throwable on to the given
 * error callback.
 */
package org.welnovel.messenger

class ErrorLoggingForwarder(
    private val controller: MomentsProtoController,
    private val onError: MomentsProtoController.ErrorCallback
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        FileLog.u(controller.accountId, e)
        onError.onError(e)
    }
}
