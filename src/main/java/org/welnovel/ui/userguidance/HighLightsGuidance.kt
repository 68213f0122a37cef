/*
 * Converts DisplayHighLight entries into positioned cutouts for type 9 guidance, paired with a
 * full-width, top-aligned view from HighLightsViewFactory. Type 0 entries are placed over their
 * live view's on-screen position, and type 1 entries use their supplied bounds. Entries without a
 * view are dropped whatever their type. Only step 1 does this work; other steps return a null view
 * and params with an empty list.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.HighLightsViewFactory

object HighLightsGuidance {

    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, displayHighLights: ArrayList<DisplayHighLight>?, doneCallBack: NotificationCallback?,
        step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        // Presized to the input count, which is the most entries step 1 can add.
        val guidanceHighLights = ArrayList<GuidanceHighLight>(if (displayHighLights != null) displayHighLights.size else 0)
        val viewGroup = when (step) {
            1 -> {
                params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, Gravity.TOP, 0f, 0f, 0f, 0f)
                // middleY, 32dp in pixels, serves as both the width and the height of the fallback
                // square below.
                val middleY = AndroidUtilities.dp(32f)
                val defaultX = AndroidUtilities.dp(78f)
                // The fallback screen position for a type 0 cutout whose view reports a zero
                // coordinate.
                val defaultY = AndroidUtilities.dp(137f)
                displayHighLights?.forEach { highLight ->
                    highLight.view?.let {
                        // measure(0, 0) passes UNSPECIFIED specs, so the view reports the size it
                        // wants even if it has not been laid out.
                        it.measure(0, 0)
                        var bubbleView: FrameLayout.LayoutParams =
                            if (it.getVisibility() == View.GONE || it.getMeasuredWidth() == 0 || it.getMeasuredHeight() == 0)
                                FrameLayout.LayoutParams(middleY, middleY)
                            else FrameLayout.LayoutParams(it.measuredWidth, it.measuredHeight)

                        if (highLight.type == 0) {
                            val location = IntArray(2)
                            it.getLocationOnScreen(location)
                            bubbleView.leftMargin = location[0]
                            bubbleView.topMargin = location[1]

                            // Either coordinate at 0 replaces both margins. For example, a view at
                            // (0, 400) ends up at (defaultX, defaultY).
                            if (location[0] == 0 || location[1] == 0) {
                                bubbleView.leftMargin = defaultX
                                bubbleView.topMargin = defaultY
                            }
                        }

                        if (highLight.type == 1) {
                            val bounds = highLight.bounds
                            bubbleView = FrameLayout.LayoutParams(bounds?.width ?: 0, bounds?.height ?: 0)
                            bubbleView.leftMargin = bounds?.leftMargin ?: 0
                            bubbleView.topMargin = bounds?.topMargin ?: 0
                        }

                        val guidanceHighLight = GuidanceHighLight(highLight.type, bubbleView, callback = highLight.callback)
                        // Type 0 cutouts are skipped while getSelfOnlineStatus returns null for
                        // the selected account. Type 1 entries that have a view are kept
                        // regardless.
                        if (UserObjectUtils.getSelfOnlineStatus(UserConfig.selectedAccount) == null && highLight.type == 0) return@let
                        guidanceHighLights.add(guidanceHighLight)
                    }
                }
                HighLightsViewFactory().createView(doneCallBack)
            }

            else -> null
        }

        return GuidanceResult(viewGroup, params, guidanceHighLights)
    }
}
