/*
 * Only writes a debug log entry under the controller's account id each time it is called.
 */
package org.welnovel.messenger

internal class SaveGameSuccessHandler(private val momentsController: MomentsProtoController) : () -> Unit {

    override fun invoke() {
        FileLog.logDebug(
            momentsController.accountId,
            "save game send task successful"
        )
    }
}
