/*
 * Uploads a video for a locally stored moment and then publishes it. Invoked with a label, it
 * marks the moment as sending and opens an upload stream on the uploader stub. On success it sets
 * the builder state and hands off to publishMomentFromBuilder; on failure it resets the sending
 * flag and logs the error. The label keys the upload's disposable in the controller's map.
 */
package org.welnovel.messenger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Lambda
import java.io.File
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import org.welnovel.ui.moment.model.MomentBuilderState
import srv.schema.MomentResponse
import srv.upload.UploadProgress

internal class VideoMomentPublisher(
    private val localMoment: MomentDM,
    private val controller: MomentsProtoController,
    private val videoInfo: MomentBuilderState,
    private val file: File,
    private val cacheFile: File,
    private val onError: Function1<Throwable, Unit>,
    private val momentBuilder: MomentResponse.MomentBuilder,
    private val onPublishSuccess: Function1<MomentDM, Unit>
) : Lambda<Unit>(1), Function1<String, Unit> {

    fun sendVideoTask(label: String) {
        // The flag is saved at once, so the stored record shows the upload as in flight.
        localMoment.isSending = true
        localMoment.save()
        controller.callStub(controller.getUploader())
            .flatMap { stub ->
                // bridges the gRPC response stream into the observable
                Observable.create(ObservableSourceAdapter<UploadProgress> { listener ->
                    controller.fids.add(localMoment.taskId)
                    // fids gets the task id before the stream opens; the error branch below
                    // removes it.
                    val stream = stub.upload(listener)
                    controller.startUpload(videoInfo, file, cacheFile, label, stream, onError)
                })
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(controller.createObserver())
            .subscribe({
                momentBuilder.setState(3)
                // The upload's disposable is dropped before publishing, and publishing is given
                // the same label.
                controller.getDisposables().remove(label)
                controller.publishMomentFromBuilder(
                    momentBuilder, PublishMomentSuccessHandler(controller, onPublishSuccess), onError,
                    label,
                    localMoment
                )
            }, { `error` ->
                controller.fids.remove(localMoment.taskId)
                // On failure the latch is counted down and the sending flag is reset and saved,
                // which releases any waiters and updates the stored record.
                controller.getLatch().countDown()
                localMoment.isSending = false
                localMoment.save()
                FileLog.error(
                    controller.accountId,
                    `error`.message
                )
                controller.getDisposables().remove(label)
            })
            // track the running upload under its label
            .let { disposable -> controller.getDisposables().put(label, disposable) }
    }

    override fun invoke(p1: String) {
        sendVideoTask(p1)
    }
}
