/*
 * Wraps a block-contact call as a one-argument function: given a ContactStub, it builds a request
 * from the held bolck builder and returns the stub's BlockContactResult.
 */
package org.welnovel.messenger

import kotlin.jvm.internal.Lambda
import srv.contact.ContactManager.BlockContactRequest
import srv.contact.ContactManager.BlockContactResult
import srv.contact.ContactStub

internal class BlockContactMapper(
    private val bolck: BlockContactRequest.Builder
) : Lambda<BlockContactResult>(1), Function1<ContactStub, BlockContactResult> {

    override fun invoke(it: ContactStub): BlockContactResult {
        return it.blockContact(bolck.build())
    }
}
