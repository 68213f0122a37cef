/*
 * No-argument task that writes a fixed success line to FileLog.A for the controller's account.
 */
package org.welnovel.messenger

internal class SaveAudioLogTask(
    private val controller: MomentsProtoController,
) : Function0<Unit> {
    override fun invoke() {
        FileLog.A(controller.accountId, "save audio send task successful")
    }
}
