/*
 * Adapts a gRPC stream observer to an RxJava emitter, forwarding each value, error and completion.
 */
package org.welnovel.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.ObservableEmitter

class EmitterObserver<T : Any>(private val emitter: ObservableEmitter<T>) : StreamObserver<T> {
    override fun onCompleted() {
        // Each method checks isDisposed first, so events arriving after the subscriber has
        // disposed are dropped instead of being delivered.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }

    override fun onError(error: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }

    override fun onNext(value: T) {
        if (!emitter.isDisposed) {
            emitter.onNext(value)
        }
    }
}
