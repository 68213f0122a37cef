/*
 * Wraps a streaming download call on a stub in an Observable. Each subscription builds a fresh
 * request from whichever builder the game flag selects. It then starts the call with an observer
 * that passes every streamed response, completion or error on to the subscriber, unless the
 * subscriber has already been disposed.
 */
package org.welnovel.messenger

import io.grpc.stub.StreamObserver
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import srv.download.DownloadRequest
import srv.download.DownloadResponse
import srv.download.GameDownloadRequest
import srv.download.DownloadStub

class DownloadStubMapper(
    private val controller: MomentsProtoController,
    private val game: Boolean,
    private val gameReq: GameDownloadRequest.Builder,
    private val req: DownloadRequest.Builder
) : Function1<DownloadStub, ObservableSource<out DownloadResponse>> {

    override fun invoke(stub: DownloadStub): ObservableSource<out DownloadResponse> {
        // The call starts only when the Observable is subscribed to, and starts again on every new
        // subscription.
        return Observable.create(DownloadEmitter(game, stub, gameReq, req))
    }

    class DownloadEmitter(
        private val game: Boolean,
        private val stub: DownloadStub,
        private val gameReq: GameDownloadRequest.Builder,
        private val req: DownloadRequest.Builder
    ) : ObservableOnSubscribe<DownloadResponse> {

        override fun subscribe(emitter: ObservableEmitter<DownloadResponse>) {
            val observer = GuardedObserver(emitter)
            if (game) {
                // The builder is built at subscription time, so any changes made to it before
                // subscribing are included in the request.
                stub.downloadGame(gameReq.build(), observer)
            } else {
                stub.download(req.build(), observer)
            }
        }

        class GuardedObserver(private val emitter: ObservableEmitter<DownloadResponse>) : StreamObserver<DownloadResponse> {

            override fun onCompleted() {
                // Events that arrive after the subscriber has disposed are dropped instead of
                // forwarded.
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }

            override fun onError(error: Throwable) {
                if (!emitter.isDisposed) {
                    emitter.onError(error)
                }
            }

            override fun onNext(response: DownloadResponse) {
                if (!emitter.isDisposed) {
                    emitter.onNext(response)
                }
            }
        }
    }
}
