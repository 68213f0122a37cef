/*
 * Logs "cleared" at debug level under the controller's tag when a contact-cleared event arrives,
 * reading none of its contents.
 */
package org.welnovel.messenger

import srv.contact.ContactManager

class ContactCacheClearedLogger(
    private val controller: MomentsProtoController
) : (ContactManager.ContactCleared) -> Unit {
    override operator fun invoke(cleared: ContactManager.ContactCleared) {
        FileLog.debug(controller.tag, "cleared")
    }
}
