/*
 * Wraps any Throwable in a new Exception for onError, then logs the original error under the
 * controller's account id.
 */
package org.welnovel.messenger

internal class ExceptionWrapCallback(
    private val onError: (Exception) -> Unit,
    private val momentsController: MomentsProtoController
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        onError(java.lang.Exception(error))
        FileLog.error(momentsController.accountId, error.message, error)
    }
}
