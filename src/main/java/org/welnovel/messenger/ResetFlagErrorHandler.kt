/*
 * On any exception, clears the controller's running flag and does nothing else with the error.
 */
package org.welnovel.messenger

class ResetFlagErrorHandler(
    private val controller: MomentsProtoController
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        controller.running = false
    }
}
