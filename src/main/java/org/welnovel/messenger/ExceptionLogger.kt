/*
 * Sends each exception, with its message, to FileLog.error under the controller's tag.
 */
package org.welnovel.messenger

class ExceptionLogger(
    private val controller: MomentsProtoController
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        FileLog.error(controller.tag, e.message, e)
    }
}
