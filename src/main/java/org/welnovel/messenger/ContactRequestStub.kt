package org.welnovel.messenger

import srv.contact.ContactGrpc.ContactStub
import srv.contact.ContactMessages.ContactRequest
import srv.contact.ContactMessages.ContactResponse

/**
 * Sends a getContact request built from the builder.
 */
internal class ContactRequestStub(
    private val request: ContactRequest.Builder
) : (ContactStub) -> ContactResponse {
    /**
     * The request is built on each call, so later changes to the builder are sent.
     */
    override fun invoke(stub: ContactStub): ContactResponse = stub.getContact(request.build())

}
