/*
 * Builds the profile step's guidance bubble through the shared builder, passing through the
 * caller's anchor and callbacks with the profile tip text.
 */
package org.welnovel.ui.userguidance.factory

import android.view.View
import android.view.ViewGroup
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.NotificationCallback

class ProfileViewFactory : GuidanceViewFactory() {

    fun createView(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceProfile", R.string.GuidanceProfile, clickCallback, doneCallback)
}
