/*
 * Builds the held request on each call and sends it through the given stub's getContact, returning
 * that response.
 */
package org.welnovel.messenger

import srv.contact.ContactManager
import srv.contact.ContactStub

class ContactRequestBuilder(
    private val request: ContactManager.ContactRequest.Builder
) : (ContactStub) -> ContactManager.ContactResponse {
    override operator fun invoke(stub: ContactStub): ContactManager.ContactResponse = stub.getContact(request.build())
}
