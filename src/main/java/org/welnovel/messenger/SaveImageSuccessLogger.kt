/*
 * A no-argument callback that writes a fixed info line to FileLog under the controller's account
 * id, reporting a successful image send task.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda

internal class SaveImageSuccessLogger(
    private val controller: MomentsProtoController
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        logSuccess()
    }

    fun logSuccess() {
        FileLog.info(
            controller.accountId,
            "save image send task successful"
        )
    }
}
