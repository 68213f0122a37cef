/*
 * Handles a download response by queuing a decryption step on the controller's upload queue; that
 * step writes to the temporary file channel and stores the returned value back in the shared
 * password reference.
 */
package org.welnovel.messenger

import java.nio.channels.FileChannel
import srv.download.DownloadResponse

class DownloadCompleteHandler(
    private val momentsProtoController: MomentsProtoController,
    private val password: kotlin.jvm.internal.Ref.ObjectRef<String>,
    private val tmpFileChannel: FileChannel,
    private val finalFid: String
) : Function1<DownloadResponse, Unit> {
    override fun invoke(it: DownloadResponse) {
        momentsProtoController.getUploadQueue().postRunnable {
            updatePassword(it, tmpFileChannel, finalFid)
        }
    }

    private fun updatePassword(b: DownloadResponse, channel: FileChannel, fid: String) {
        password.element = momentsProtoController.decryptFile(b, channel, password.element, fid)
    }
}
