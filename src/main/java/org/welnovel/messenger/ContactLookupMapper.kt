/*
 * Turns a contact stub into a lookup response by sending a request built only from the stored uid.
 */
package org.welnovel.messenger

import srv.contact.ContactManager.ContactRequest
import srv.contact.ContactManager.ContactResponse
import srv.contact.ContactStub

class ContactLookupMapper(private val uid: Int) : Function1<ContactStub, ContactResponse> {

    override fun invoke(stub: ContactStub): ContactResponse {
        return stub.lookupContact(ContactRequest.newBuilder().setUid(uid).build())
    }
}
