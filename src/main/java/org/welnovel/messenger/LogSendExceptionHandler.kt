/*
 * Logs a send exception through FileLog.t under the controller's account id, with its message and
 * the exception.
 */
package org.welnovel.messenger

private class LogSendExceptionHandler(
    private val controller: MomentsProtoController,
) : Function1<Exception, Unit> {
    override fun invoke(`it`: Exception): Unit = FileLog.t(
        controller.accountId,
        it.message,
        `it`
    )
}
