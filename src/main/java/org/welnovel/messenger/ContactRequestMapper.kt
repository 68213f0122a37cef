package org.welnovel.messenger

import srv.contact.ContactGrpc
import srv.contact.ContactManager

class ContactRequestMapper(
    private val req: ContactManager.ContactRequest.Builder
) : (ContactGrpc.ContactStub) -> ContactManager.ContactResponse {
    override fun invoke(it: ContactGrpc.ContactStub): ContactManager.ContactResponse {
        // The request is built on each invocation, so it reflects the builder's state at call
        // time.
        return it.sendRequest(req.build())
    }
}
