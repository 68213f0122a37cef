/*
 * Bridges a gRPC StreamObserver callback into an RxJava Observable: on subscribe it hands source
 * an observer that forwards onNext, onError and onCompleted to the emitter.
 */
package org.welnovel.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ObservableSourceAdapter<T : Any>(
    private val source: (StreamObserver<T>) -> Unit
) : ObservableOnSubscribe<T> {

    override fun subscribe(subscription: ObservableEmitter<T>) {
        source(object : StreamObserver<T> {
            override fun onCompleted() {
                // Each callback checks isDisposed first, so events arriving after the subscriber
                // disposes are dropped instead of delivered.
                if (!subscription.isDisposed) {
                    subscription.onComplete()
                }
            }

            override fun onError(thr: Throwable) {
                if (!subscription.isDisposed) {
                    subscription.onError(thr)
                }
            }

            override fun onNext(t: T) {
                if (!subscription.isDisposed) {
                    subscription.onNext(t)
                }
            }
        })
    }

}
