/*
 * Delivers one string to an RxJava emitter and then completes it, so the observable yields exactly
 * one value.
 */
package org.welnovel.messenger

import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Lambda

internal class StringSuccessEmitter(
    private val emitter: ObservableEmitter<String>
) : Lambda<Unit>(1), Function1<String, Unit> {

    fun emitValue(it: String) {
        // After disposal, both signals are skipped.
        if (!emitter.isDisposed) {
            emitter.onNext(it)
            emitter.onComplete()
        }
    }

    override fun invoke(p1: String) {
        emitValue(p1)
    }
}
