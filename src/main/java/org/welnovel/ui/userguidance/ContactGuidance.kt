/*
 * Builds the contact guidance overlay, which UserGuidance uses for both type 8 and type 11. Step 1
 * returns a top-aligned, full-width view from ContactViewFactory. It also returns a cutout placed
 * exactly over heightLightView, at the view's on-screen position and measured size. The caller's
 * done callback is passed straight to the factory.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.ContactViewFactory

object ContactGuidance {

    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, doneCallBack: NotificationCallback?, step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        var bubbleView: FrameLayout.LayoutParams? = null
        val guidanceHighLights = ArrayList<GuidanceHighLight>(1)

        val viewGroup = when (step) {
            1 -> {
                params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, Gravity.TOP, 0f, 0f, 0f, 0f)
                // A null heightLightView leaves bubbleView null. The view must already have been
                // measured, or its measured size is zero and so is the cutout.
                bubbleView = heightLightView?.let {
                    val location = IntArray(2)
                    it.getLocationOnScreen(location)
                    FrameLayout.LayoutParams(heightLightView.measuredWidth, heightLightView.measuredHeight).run {
                        leftMargin = location[0]
                        topMargin = location[1]
                        this
                    }
                }
                ContactViewFactory().createView(heightLightView, heightLightClickCallback, doneCallBack)
            }

            else -> null
        }

        // This is added for every step, so any other step returns one type-0 highlight with null
        // params. Tapping it forwards to heightLightClickCallback with no arguments.
        guidanceHighLights.add(
            GuidanceHighLight(0, bubbleView) { view: View? ->
                heightLightClickCallback?.onResult()
            })

        return GuidanceResult(viewGroup, params, guidanceHighLights)
    }
}
