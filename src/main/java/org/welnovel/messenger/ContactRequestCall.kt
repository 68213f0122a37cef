/*
 * Builds the stored contact request when invoked and runs queryContact on the given ContactStub,
 * returning the record.
 */
package org.welnovel.messenger

import srv.contact.ContactManager.ContactRecord
import srv.contact.ContactManager.ContactRequest
import srv.contact.ContactStub

internal class ContactRequestCall(
    private val req: ContactRequest.Builder
) : (ContactStub) -> ContactRecord {
    override fun invoke(contactStub: ContactStub): ContactRecord = contactStub.queryContact(req.build())
}
