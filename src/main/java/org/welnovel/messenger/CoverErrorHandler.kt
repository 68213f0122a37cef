/*
 * Handles a failed cover change by passing the task to handleCoverChangeTask, then logging the
 * error message and printing the stack trace.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CoverChangeTaskDM

internal class CoverErrorHandler(
    private val owner: MomentsProtoController,
    private val coverChangeTask: CoverChangeTaskDM
) : (Throwable) -> Unit {
    override fun invoke(e1: Throwable) {
        owner.handleCoverChangeTask(coverChangeTask)
        FileLog.logError(owner.tag, e1.message)
        e1.printStackTrace()
    }
}
