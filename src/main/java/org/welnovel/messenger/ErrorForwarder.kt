/*
 * Logs an error under the controller's account id, then passes it to the error callback object.
 */
package org.welnovel.messenger

class ErrorForwarder(
    private val momentsProtoController: MomentsProtoController,
    private val onError: MomentsProtoController.ErrorCallback
) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        FileLog.logException(momentsProtoController.accountId, e)
        onError.onError(e)
    }
}
