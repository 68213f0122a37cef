/*
 * Writes an Exception's message and stack to the account's error log and does nothing else.
 */
package org.welnovel.messenger

internal class LogErrorHandler(private val momentsController: MomentsProtoController) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        FileLog.logError(momentsController.accountId, it.message, it)
    }
}
