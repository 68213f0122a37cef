/*
 * Builds an Observable that uploads one file from a list over a gRPC client stream. The list
 * position and the open stream live in shared Ref holders, so they carry across subscriptions.
 * Each subscription opens a stream through the stub, sends the current file via the controller's
 * uploadChunk and half-closes the stream. When the server completes, a thumbnail file is deleted
 * and the index advances. The Observable then either fails with "continue" while files remain, or
 * emits the last result and completes.
 */
package org.welnovel.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import java.io.FileInputStream
import java.nio.channels.FileChannel
import kotlin.jvm.internal.Ref
import srv.upload.UploadStub
import srv.upload.UploadRequest
import srv.upload.UploadResult

class UploadStreamFactory(
    private val streamObservable: Ref.ObjectRef<StreamObserver<UploadRequest>?>,
    private val files: List<MomentsProtoController.FileUploadTask>,
    private val currentIndex: Ref.IntRef,
    private val controller: MomentsProtoController,
    private val label: String
) : (UploadStub) -> ObservableSource<out UploadResult> {
    private fun startUploadStream(stub: UploadStub, subscription: ObservableEmitter<UploadResult>) {
        // Holds the latest server message, so only the last onNext before completion is kept.
        val response = Ref.ObjectRef<UploadResult?>()

        streamObservable.element = stub.uploadStream(object : StreamObserver<UploadResult> {
            override fun onNext(value: UploadResult) {
                response.element = value
            }

            override fun onError(t: Throwable) {
                subscription.onError(t)
            }

            override fun onCompleted() {
                if (files[currentIndex.element].isThumb) {
                    files[currentIndex.element].file.delete()
                }
                currentIndex.element += 1

                response.element?.let {
                    // Example with 3 files: after index 0 completes the index becomes 1, and 1 < 3
                    // raises "continue". After index 2 it becomes 3, so the result is emitted. If
                    // no message arrived, an Exception is raised instead.
                    if (currentIndex.element < files.size) {
                        // signals that further files remain to be uploaded
                        subscription.onError(Exception("continue"))
                    } else {
                        subscription.onNext(it)
                        subscription.onComplete()
                    }
                } ?: subscription.onError(Exception("未知错误"))
            }
        })

        val file = files[currentIndex.element].file
        val fileChannel: FileChannel = FileInputStream(file).channel

        controller.uploadChunk(
                size = fileChannel.size(),
                authLabel = label,
                filename = file.name,
                isLast = files[currentIndex.element].isLast,
                file = fileChannel,
                index = files[currentIndex.element].index,
                streamObserver = streamObservable.element,
                isThumb = files[currentIndex.element].isThumb,
                gif = files[currentIndex.element].isGif
            )
        FileLog.A(controller.accountId, "sendImage, authLabel:" + label + " ,uploading " + (if (files[currentIndex.element].isThumb) "thumb" else "original image") + " " + files[currentIndex.element].index)
        // Half-closes the client side once uploadChunk returns, which lets the server send its
        // reply and finish the call.
        streamObservable.element?.onCompleted()
        }

    override fun invoke(stub: UploadStub): ObservableSource<out UploadResult>{
        // Each subscription opens a new stream, so a re-subscription starts at the shared
        // currentIndex.
        return Observable.create {
            startUploadStream(stub, it)
        }
    }
}
