/*
 * Logs an Exception with its message under the controller's account id and does nothing more.
 */
package org.welnovel.messenger

internal class LogExceptionHandler2(
    private val momentsController: MomentsProtoController
) : (Exception) -> Unit {
    override fun invoke(it: Exception) {
        FileLog.logError(momentsController.accountId, it.message, it)
    }
}
