/*
 * Logs a failure under the controller's account id, then hands the same Throwable, unwrapped, to
 * the ErrorCallback.
 */
package org.welnovel.messenger

internal class ErrorForwardHandler(
    private val momentsController: MomentsProtoController,
    private val onError: MomentsProtoController.ErrorCallback
) : (Throwable) -> Unit {

    override fun invoke(e1: Throwable) {
        FileLog.logError(momentsController.accountId, e1)
        onError.onError(e1)
    }
}
