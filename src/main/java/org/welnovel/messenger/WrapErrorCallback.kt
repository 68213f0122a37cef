/*
 * Logs a Throwable with its message under the account id, then passes it to onError wrapped in a
 * new Exception.
 */
package org.welnovel.messenger

internal class WrapErrorCallback(
    private val momentsController: MomentsProtoController,
    private val onError: (Exception) -> Unit
) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        FileLog.logError(momentsController.accountId, e.message, e)
        onError(Exception(e))
    }
}
