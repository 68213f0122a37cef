/*
 * After a failure, sends the exception to every error callback registered for finalFid on the UI
 * thread, then removes that fid's task and progress entries. An unknown fid only gets the
 * removals.
 */
package org.welnovel.messenger

class FailureDispatcher(
    private val controller: MomentsProtoController,
    private val finalFid: String
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        controller.tasks[finalFid]?.let { callbacks ->
            AndroidUtilities.runOnUIThread {
                callbacks.errorCallbacks.forEach { it(exception) }
            }
        }
        controller.tasks.remove(finalFid)
        controller.progressMap.remove(finalFid)
    }
}
