/*
 * Logs an exception through FileLog.t under the controller's account id, passing both its message
 * and the exception.
 */
package org.welnovel.messenger

private class LogExceptionHandler(
    private val controller: MomentsProtoController,
) : Function1<Exception, Unit> {
    override fun invoke(`it`: Exception): Unit = FileLog.t(
        controller.accountId,
        it.message,
        `it`
    )
}
