/*
 * Posts a coverFileReady notification with the saved cover file's path to the owner's notification
 * center.
 */
package org.welnovel.messenger

import java.io.File

internal class CoverFileReadyHandler(private val owner: MomentsProtoController) : (File) -> Unit {
    override fun invoke(file: File) {
        owner.notificationCenter.postNotification(NotificationCenter.coverFileReady, file.path)
    }
}
