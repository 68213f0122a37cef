/*
 * Logs an error under the controller's account id, then passes it to the given error function.
 */
package org.welnovel.messenger

class ErrorLogForwarder(
    private val momentsProtoController: MomentsProtoController,
    private val onError: (Throwable) -> Unit
) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        FileLog.logException(momentsProtoController.accountId, e)
        onError(e)
    }
}
