/*
 * When the action runs, it clears the controller's running flag and then deletes the finished
 * cover-change task record.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.dbmodel.CoverChangeTaskDM

class CoverChangeCompleteAction(
    private val controller: MomentsProtoController,
    private val task: CoverChangeTaskDM
) : () -> Unit {
    override fun invoke() {
        controller.running = false
        task.delete()
    }
}
