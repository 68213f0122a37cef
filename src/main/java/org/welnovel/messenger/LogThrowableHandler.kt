/*
 * Passes a possibly null throwable to FileLog.u, tagged with the controller's account id.
 */
package org.welnovel.messenger

private class LogThrowableHandler(
    private val controller: MomentsProtoController,
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?): Unit = FileLog.u(controller.accountId, e)
}
