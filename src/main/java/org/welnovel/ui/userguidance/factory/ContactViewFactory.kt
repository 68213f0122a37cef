/*
 * Builds the contact step's guidance bubble through the shared builder, passing through the
 * caller's anchor and callbacks with the contact tip text.
 */
package org.welnovel.ui.userguidance.factory

import android.view.View
import android.view.ViewGroup
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.NotificationCallback

class ContactViewFactory : GuidanceViewFactory() {

    fun createView(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceContact", R.string.GuidanceContact, clickCallback, doneCallback)
}
