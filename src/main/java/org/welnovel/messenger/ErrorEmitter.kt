/*
 * Routes a Throwable into an RxJava ObservableEmitter of strings as its terminal error.
 */
package org.welnovel.messenger

import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Lambda

internal class ErrorEmitter(
    private val emitter: ObservableEmitter<String>
) : Lambda<Unit>(1), Function1<Throwable, Unit> {

    fun emitError(it: Throwable) {
        // Once the downstream has disposed, the error is skipped rather than signalled.
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }

    override fun invoke(p1: Throwable) {
        emitError(p1)
    }
}
