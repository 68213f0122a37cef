package org.welnovel.messenger

import srv.contact.model.ContactRequest
import srv.contact.model.ContactResponse
import srv.contact.service.ContactStub

/**
 * Builds a fresh request carrying uid on each invocation and returns the stub's reply as is.
 */
class ContactLookupMapper(private val uid: Int) : Function1<ContactStub, ContactResponse> {

    override fun invoke(stub: ContactStub): ContactResponse {
        return stub.lookupContact(ContactRequest.newBuilder().setUid(uid).build())
    }
}
