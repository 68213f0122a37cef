/*
 * Builds the two-step group guidance bubbles from GroupViewFactory; UserGuidance uses it for type
 * 4. Both bubbles are right-aligned and wrap-content. Each step's done callback posts
 * NOTIFY_GUIDANCE_STEP_DONE with true, but only step 1 also reports type 4 to the server, so the
 * report is sent once per flow. Any other step yields nulls throughout.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.GroupViewFactory

object GroupGuidance {
    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        val viewGroup = when (step) {
            1 -> {
                params = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.RIGHT, 0f, 3f, 0f, 0f)
                GroupViewFactory().createStep1View(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, true)
                            // Reporting type 4 also posts NOTIFY_GUIDANCE_STEP_REPORTED inside
                            // reportGuidanceStep, because that notification is skipped only for
                            // type 5.
                            UserGuidance.reportGuidanceStep(currentAccount, 4)
                        }
                    })
            }

            2 -> {
                params = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.RIGHT, 0f, 3f, 0f, 0f)
                // Step 2 reuses step 1's placement and passes the same highlight view and click
                // callback to the factory's second builder. Its completion is posted without any
                // server report.
                GroupViewFactory().createStep2View(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, true)
                        }
                    })
            }

            else -> null
        }

        return GuidanceResult(viewGroup, params, null)
    }
}
