/*
 * Builds the highlights bubble with no anchor and no tip-tap callback, so only its Got it button
 * reports anything.
 */
package org.welnovel.ui.userguidance.factory

import android.view.ViewGroup
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.NotificationCallback

class DisplayHighLightsViewFactory : GuidanceViewFactory() {

    fun createView(doneCallback: NotificationCallback?): ViewGroup =
        createBubble(null, "GuidanceHighLights", R.string.GuidanceHighLights, null, doneCallback)
}
