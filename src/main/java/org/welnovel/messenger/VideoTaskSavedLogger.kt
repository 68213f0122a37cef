/*
 * Parameterless callback that writes an info entry saying the video send task was saved.
 */
package org.welnovel.messenger

class VideoTaskSavedLogger(private val controller: MomentsProtoController) : () -> Unit {
    override fun invoke() {
        FileLog.info(controller.tag, "save video send task successful")
    }
}
