/*
 * After an upload failure, removes the fid's task and progress entries and logs only the error
 * message.
 */
package org.welnovel.messenger

class UploadFailureHandler(
    private val controller: MomentsProtoController,
    private val fid: String
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        controller.tasks.remove(fid)
        controller.progressMap.remove(fid)
        FileLog.s(controller.accountId, e.message)
    }
}
