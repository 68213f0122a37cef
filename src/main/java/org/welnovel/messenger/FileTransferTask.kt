/*
 * Packages a single call to MomentsProtoController.startDownload as a Runnable, so the work can be
 * handed to a thread or executor. The constructor captures every argument as a public field, and
 * run passes them back out in the same order. sizeRef is a mutable holder, so a size written into
 * it during startDownload is visible to anyone who kept the same reference.
 */
package org.welnovel.messenger

import java.io.File
import java.nio.channels.FileChannel
import kotlin.jvm.internal.Ref
import srv.upload.UploadRequest
import io.grpc.stub.StreamObserver

class FileTransferTask(
    @JvmField val owner: MomentsProtoController,
    @JvmField val resumeDownload: Boolean,
    @JvmField val fileSource: UploadRequest.Builder,
    @JvmField val chunkSink: StreamObserver<UploadRequest>,
    @JvmField val channel: FileChannel,
    @JvmField val sizeRef: Ref.LongRef,
    @JvmField val fileName: String,
    @JvmField val tempName: String,
    @JvmField val file: File,
    @JvmField val label: String
) : Runnable {
    override fun run() {
        MomentsProtoController.startDownload(
            owner,
            resumeDownload,
            fileSource,
            chunkSink,
            channel,
            sizeRef,
            fileName,
            tempName,
            file,
            label
        )
    }
}
