/*
 * On each subscription, wraps the emitter in an EmitterObserver and starts owner.uploadFile with
 * it. The gRPC upload's results, errors and completion then flow into the Rx stream, and a second
 * subscription starts a second upload.
 */
package org.welnovel.messenger

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import srv.upload.UploadStub

class UploadOnSubscribe<T : Any>(
    private val owner: MomentsProtoController,
    private val stub: UploadStub,
    private val file: File,
    private val allocate: Int,
    private val label: String
) : ObservableOnSubscribe<T> {

    override fun subscribe(subscription: ObservableEmitter<T>) {
        val observer = EmitterObserver(subscription)
        owner.uploadFile(stub, observer, file, allocate, label)
    }

}
