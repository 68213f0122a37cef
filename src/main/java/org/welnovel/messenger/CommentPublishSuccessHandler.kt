/*
 * Runs after a comment publishes: marks the CommentDM published, saves it, logs its aid, taskId
 * and mid, then passes it to onPublishSuccess.
 */
package org.welnovel.messenger

import org.welnovel.ui.moment.db.MomentDatabase
import org.welnovel.ui.moment.db.dbmodel.CommentDM
import org.welnovel.ui.moment.db.dbmodel.MomentDM

class CommentPublishSuccessHandler(
    private val controller: MomentsProtoController,
    private val moment: MomentDM,
    private val onPublishSuccess: (CommentDM) -> Unit
) : (CommentDM) -> Unit {
    override fun invoke(dm: CommentDM) {
        // The publish flag is set before save so the stored row records it.
        dm.setPublish(true)
        dm.save()
        FileLog.info(controller.tag, "add text comment successful: aid=" + dm.aid + " taskId=" + dm.taskId + " mid=" + dm.mid)
        // the database instance and the moment id are fetched but not used further
        MomentDatabase.getInstance(controller.accountId)
        moment.mid
        onPublishSuccess(dm)
    }
}
