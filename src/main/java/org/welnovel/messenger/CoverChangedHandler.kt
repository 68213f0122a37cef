/*
 * Finishes a successful cover change on the main thread. It clears the task's changing flag, saves
 * the task and logs. It then hands the cover model, file and response to uploadCover and
 * saveCoverFile, and finally calls onSuccess.
 */
package org.welnovel.messenger

import java.io.File
import org.welnovel.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.welnovel.ui.moment.db.dbmodel.CoverDM
import srv.operating.CoverResponse

internal class CoverChangedHandler(
    private val owner: MomentsProtoController,
    private val coverChangeTask: CoverChangeTaskDM,
    private val coverDM: CoverDM,
    private val file: File,
    private val onSuccess: () -> Unit
) : (CoverResponse) -> Unit {
    override fun invoke(l: CoverResponse) {
        coverChangeTask.changing = false
        owner.saveCoverChange(coverChangeTask)
        FileLog.logDebug(owner.tag, "cover changed")

        owner.uploadCover(coverDM, file, l)
        // coverKey here is the file id that CoverUploadMapper set earlier in the chain.
        owner.saveCoverFile(coverDM.coverKey, file.name, CoverFileReadyHandler(owner))

        onSuccess()
    }
}
