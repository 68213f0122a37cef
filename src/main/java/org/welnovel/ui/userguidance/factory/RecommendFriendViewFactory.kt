/*
 * Builds the bubbles for the three recommend-friend guidance steps. Each passes its own tip key
 * and string to the shared builder along with the caller's anchor and callbacks, so the steps
 * differ only in text.
 */
package org.welnovel.ui.userguidance.factory

import android.view.View
import android.view.ViewGroup
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.NotificationCallback

class RecommendFriendViewFactory : GuidanceViewFactory() {

    fun createStep1View(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceRecommend1", R.string.GuidanceRecommend1, clickCallback, doneCallback)

    fun createStep2View(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceRecommend2", R.string.GuidanceRecommend2, clickCallback, doneCallback)

    fun createStep3View(anchor: View?, clickCallback: NotificationCallback?, doneCallback: NotificationCallback?): ViewGroup =
        createBubble(anchor, "GuidanceRecommend3", R.string.GuidanceRecommend3, clickCallback, doneCallback)
}
