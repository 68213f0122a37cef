/*
 * After a finished download, deletes the original file and, on the UI thread, passes the saved
 * file to every success callback registered under finalFid. It then drops that fid's progress and
 * task entries; the callbacks were captured first, so removal does not stop delivery.
 */
package org.welnovel.messenger

import java.io.File

class DownloadSuccessCallback(
    private val file: File,
    private val controller: MomentsProtoController,
    private val finalFid: String
) : (File) -> Unit {
    override fun invoke(savedFile: File) {
        file.delete()
        controller.tasks[finalFid]?.let { callbacks ->
            AndroidUtilities.runOnUIThread {
                callbacks.successCallbacks.forEach { it(savedFile) }
            }
        }
        controller.progressMap.remove(finalFid)
        controller.tasks.remove(finalFid)
    }
}
