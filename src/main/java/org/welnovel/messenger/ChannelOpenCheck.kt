/*
 * Passes each download response through unchanged while the temporary file channel is open, and
 * throws to stop the download once it is closed.
 */
package org.welnovel.messenger

import java.nio.channels.FileChannel
import srv.download.DownloadResponse

class ChannelOpenCheck(
    private val tmpFileChannel: FileChannel
) : Function1<DownloadResponse, DownloadResponse> {
    override fun invoke(it: DownloadResponse): DownloadResponse {
        if (tmpFileChannel.isOpen) {
            return it
        } else {
            throw Exception("File channel has been closed, abort current download task")
        }
    }
}
