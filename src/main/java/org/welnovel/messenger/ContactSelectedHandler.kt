/*
 * Handles a chosen contact record by passing its contact data to the contact manager's
 * updateContact, then calling the callback's onResult.
 */
package org.welnovel.messenger

import org.welnovel.ui.components.NotificationCallback
import srv.contact.ContactManager.ContactRecord

internal class ContactSelectedHandler(
    private val owner: MomentsProtoController,
    private val callback: NotificationCallback
) : (ContactRecord) -> Unit {
    override fun invoke(record: ContactRecord) {
        owner.contactManager().updateContact(record.contactData)
        callback.onResult()
    }
}
