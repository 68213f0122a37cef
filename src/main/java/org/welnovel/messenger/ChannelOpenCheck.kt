package org.welnovel.messenger

import java.nio.channels.FileChannel
import srv.download.model.DownloadResult

class ChannelOpenCheck(
    private val tmpFileChannel: FileChannel
) : Function1<DownloadResult, DownloadResult> {
    /**
     * Passes the result through unchanged while the channel is open. Otherwise it throws, which
     * fails the download stream.
     */
    override fun invoke(it: DownloadResult): DownloadResult {
        if (tmpFileChannel.isOpen) {
            return it
        } else {
            throw Exception("File channel has been closed, abort current download task")
        }
    }
}
