/*
 * Forwards each error to the optional ErrorCallback; with a null delegate the error is dropped.
 */
package org.welnovel.messenger

import org.welnovel.messenger.MomentsProtoController.ErrorCallback

internal class DelegateErrorCallback(
    private val delegate: ErrorCallback?
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        delegate?.onError(error)
    }
}
