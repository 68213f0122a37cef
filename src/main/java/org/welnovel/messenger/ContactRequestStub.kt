/*
 * Builds the held ContactRequest builder and passes the request to a ContactStub's getContact,
 * returning its ContactResponse.
 */
package org.welnovel.messenger

import srv.contact.ContactManager.ContactRequest
import srv.contact.ContactManager.ContactResponse
import srv.contact.ContactStub

internal class ContactRequestStub(
    private val request: ContactRequest.Builder
) : (ContactStub) -> ContactResponse {
    /**
     * The build happens on every call, so later changes to the builder appear in later requests.
     */
    override fun invoke(stub: ContactStub): ContactResponse = stub.getContact(request.build())

}
