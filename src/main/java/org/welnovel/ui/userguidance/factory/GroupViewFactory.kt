/*
 * Builds the bubbles for the two group guidance steps. Both pass the caller's anchor and callbacks
 * to the shared builder and differ only in the tip text each shows.
 */
package org.welnovel.ui.userguidance.factory

import android.view.View
import android.view.ViewGroup
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.NotificationCallback

class GroupViewFactory : GuidanceViewFactory() {

    fun createStep1View(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceGroup1", R.string.GuidanceGroup1, clickCallback, doneCallback)

    fun createStep2View(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceGroup2", R.string.GuidanceGroup2, clickCallback, doneCallback)
}
