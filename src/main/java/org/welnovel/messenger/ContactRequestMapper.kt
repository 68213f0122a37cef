/*
 * Builds the held request builder only at call time, sends it through the given stub's getContact
 * and returns that response.
 */
package org.welnovel.messenger

import srv.contact.ContactManager
import srv.contact.ContactStub

class ContactRequestMapper(
    private val req: ContactManager.ContactRequest.Builder
) : (ContactStub) -> ContactManager.ContactResponse {
    override fun invoke(it: ContactStub): ContactManager.ContactResponse {
        return it.getContact(req.build())
    }
}
