/*
 * Adapts a Throwable lambda to ErrorCallback by forwarding the error unchanged.
 */
package org.welnovel.messenger

internal class ErrorForwarder2(
    private val onError: MomentsProtoController.ErrorCallback,
) : Function1<Throwable, Unit> {
    override fun invoke(`it`: Throwable): Unit = onError.onError(it)
}
