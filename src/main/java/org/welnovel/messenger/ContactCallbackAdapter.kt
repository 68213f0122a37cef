/*
 * Forwards the result field of a BlockContactResult to an optional ResultCallback.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.contact.ContactManager.BlockContactResult

internal class ContactCallbackAdapter(
    private val delegate: MomentsProtoController.ResultCallback?
) : Lambda<Unit>(1), Function1<BlockContactResult, Unit> {

    fun dispatchContact(result: BlockContactResult) {
        // A null delegate turns this into a no-op, so the result is dropped.
        delegate?.onResult(result.getResult())
    }

    override fun invoke(p1: BlockContactResult) {
        dispatchContact(p1)
    }
}
