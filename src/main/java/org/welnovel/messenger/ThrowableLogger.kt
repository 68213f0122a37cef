/*
 * Logs each Throwable through FileLog.exception under the controller's tag.
 */
package org.welnovel.messenger

class ThrowableLogger(
    private val controller: MomentsProtoController
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        FileLog.exception(controller.tag, e)
    }
}
