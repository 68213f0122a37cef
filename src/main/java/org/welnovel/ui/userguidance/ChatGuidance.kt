/*
 * Builds the one-step chat guidance overlay. For step 1 it gets the view from ChatViewFactory with
 * a centered, full-width layout. The view's done callback posts NOTIFY_GUIDANCE_STEP_DONE with
 * false and reports guidance type 5 to the server. Any other step yields a GuidanceResult with a
 * null view, null params and no highlights.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.ChatViewFactory

object ChatGuidance {

    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        val viewGroup = when (step) {
            1 -> {
                // Width fills the parent, and -2.0f equals Android's WRAP_CONTENT value, so the
                // height follows the content.
                params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, Gravity.CENTER, 0f, 20f, 0f, 0f)
                ChatViewFactory().createView(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, false)
                            UserGuidance.reportGuidanceStep(currentAccount, 5)
                        }
                    })
            }

            else -> null
        }

        return GuidanceResult(viewGroup, params, null)
    }
}
