/*
 * Accepts a nullable contact and does nothing with it, null included.
 */
package org.welnovel.messenger

import srv.contact.ContactManager.Contact

private object ContactIgnoringCallback : Function1<Contact?, Unit> {
    override fun invoke(contact: Contact?): Unit = Unit
}
