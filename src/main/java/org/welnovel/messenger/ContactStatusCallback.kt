/*
 * Reports progress 1 to the optional delegate only when the contact RPC result code is 200. Any
 * other code, or a null delegate, does nothing.
 */
package org.welnovel.messenger

import org.welnovel.messenger.MomentsProtoController.ResultCallback
import srv.contact.ContactManager.ContactRpcResult

internal class ContactStatusCallback(
    private val delegate: ResultCallback?
) : (ContactRpcResult) -> Unit {
    override fun invoke(status: ContactRpcResult) {
        if (status.code == 200) {
            delegate?.onProgress(1)
        }
    }
}
