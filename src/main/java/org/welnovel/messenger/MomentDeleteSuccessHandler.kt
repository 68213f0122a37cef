/*
 * Runs after a moment delete operation succeeds: it logs the deleted moment's mid under the
 * controller's account, then calls the onSuccess callback.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.operating.OperatingResult

internal class MomentDeleteSuccessHandler(
    private val controller: MomentsProtoController,
    private val mid: Long,
    private val onSuccess: Function0<Unit>
) : Lambda<Unit>(1), Function1<OperatingResult, Unit> {

    fun handleDeleteSuccess(result: OperatingResult) {
        FileLog.info(
            controller.accountId,
            "delete moment successful, mid:$mid"
        )
        // The callback runs only after the log line is written, and the OperatingResult contents
        // are never read.
        onSuccess()
    }

    override fun invoke(p1: OperatingResult) {
        handleDeleteSuccess(p1)
    }
}
