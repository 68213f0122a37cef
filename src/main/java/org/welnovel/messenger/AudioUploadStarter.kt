/*
 * Turns a streaming upload call on an upload stub into an RxJava Observable of UploadResult
 * values. Observable.create is cold, so each subscription adds the moment's task id to the
 * controller's fids. It then starts a fresh startUpload with the captured file, mapped buffer and
 * audio metadata.
 */
package org.welnovel.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.io.File
import java.nio.MappedByteBuffer
import org.welnovel.ui.moment.db.dbmodel.MomentDM
import srv.upload.UploadResult
import srv.upload.UploadStub

internal class AudioUploadStarter(
    private val controller: MomentsProtoController,
    private val localMoment: MomentDM,
    private val allocate: Int,
    private val size: Long,
    private val label: String,
    private val file: File,
    private val wave: String,
    private val duration: Int,
    private val mappedByteBuffer: MappedByteBuffer,
) : Function1<UploadStub, ObservableSource<out UploadResult>> {
    override fun invoke(`it`: UploadStub): ObservableSource<out UploadResult> = Observable.create<UploadResult> { subscription ->
    	val responseObserver = object : StreamObserver<UploadResult> {
    		// Each of the three relays checks isDisposed first, so server events that arrive after
    		// the subscriber has disposed are dropped.
    		override fun onNext(value: UploadResult) {
    			if (!subscription.isDisposed) subscription.onNext(value)
    		}
    
    		override fun onError(error: Throwable) {
    			if (!subscription.isDisposed) subscription.onError(error)
    		}
    
    		override fun onCompleted() {
    			if (!subscription.isDisposed) subscription.onComplete()
    		}
    	}
    
    	controller.fids.add(localMoment.taskId)
    	controller.startUpload(
    			it,
    			responseObserver,
    			allocate,
    			size,
    			label,
    			file,
    			wave,
    			duration,
    			mappedByteBuffer
    	)
    }
}
