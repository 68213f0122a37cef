/*
 * Success action that only writes a log line under the controller's account id.
 */
package org.welnovel.messenger

class SaveTextSuccessAction(
    private val controller: MomentsProtoController
) : () -> Unit {
    override fun invoke() {
        FileLog.A(controller.accountId,"save text send task successful")
    }
}
