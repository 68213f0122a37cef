/*
 * Builds the held contact settings and queries them through the given contact stub, returning its
 * settings response.
 */
package org.welnovel.messenger

import srv.contact.ContactManager
import srv.contact.ContactManager.SettingResponse
import srv.contact.ContactStub

class SettingsQueryRequest(
    private val settings: ContactManager.ContactSettings.Builder
) : Function1<ContactStub, SettingResponse> {
    override fun invoke(it: ContactStub): SettingResponse = it.querySettings(this.settings.build())
}
