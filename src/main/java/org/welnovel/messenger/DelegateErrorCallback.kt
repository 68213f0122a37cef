package org.welnovel.messenger

import org.welnovel.messenger.MomentsProtoController.ResultCallback

internal class DelegateErrorCallback(
    private val delegate: ResultCallback?
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // With a null delegate the error is dropped silently.
        delegate?.onError(error)
    }
}
