/*
 * Turns caller-supplied DisplayHighLight rectangles into GuidanceHighLight entries and pairs them
 * with a full-width, top-aligned view from DisplayHighLightsViewFactory. UserGuidance uses it for
 * type 10. Only step 1 fills the list; any other step returns a null view and params with an empty
 * list.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.DisplayHighLightsViewFactory

object DisplayHighLightsGuidance {

    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, displayHighLights: ArrayList<DisplayHighLight>?, doneCallBack: NotificationCallback?,
        step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        val guidanceHighLights = ArrayList<GuidanceHighLight>(2)
        val viewGroup = when (step) {
            1 -> {
                params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, Gravity.TOP, 0f, 0f, 0f, 0f)
                // A shared vertical value given to every highlight: 60dp converted to pixels and
                // passed as a float.
                val middleY = AndroidUtilities.dp(60f).toFloat()
                displayHighLights?.forEach {
                    val bounds = it.bounds
                    // Null bounds give a zero-sized rectangle at the top-left corner. Each entry
                    // keeps its own type and click callback.
                    val highLightParams = FrameLayout.LayoutParams(bounds?.width ?: 0, bounds?.height ?: 0)
                    highLightParams.leftMargin = bounds?.leftMargin ?: 0
                    highLightParams.topMargin = bounds?.topMargin ?: 0
                    it.run {
                        guidanceHighLights.add(GuidanceHighLight(type, highLightParams, middleY, callback))
                    }
                }
                DisplayHighLightsViewFactory().createView(doneCallBack)
            }

            else -> null
        }

        return GuidanceResult(viewGroup, params, guidanceHighLights)
    }
}
