package org.welnovel.messenger

import srv.contact.model.ContactSettingsHolder
import srv.contact.model.ContactSettingsResponse
import srv.contact.service.ContactStub

class SettingsQueryRequest(
    private val settings: ContactSettingsHolder.ContactSettings
) : Function1<ContactStub, ContactSettingsResponse> {
    /**
     * build() runs on every invocation, so each call sends the holder's current state.
     */
    override fun invoke(it: ContactStub): ContactSettingsResponse = it.querySettings(this.settings.build())
}
