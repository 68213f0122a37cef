/*
 * Builds the single-step profile guidance bubble. Step 1 gets a full-width, bottom-aligned view
 * from ProfileViewFactory, whose done callback posts NOTIFY_GUIDANCE_STEP_DONE with true and
 * reports guidance type 3. UserGuidance calls it with a null highlight view and click callback, so
 * the factory receives nulls for both. Other steps return all-null results.
 */
package org.welnovel.ui.userguidance

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.userguidance.factory.ProfileViewFactory

object ProfileGuidance {
    @JvmStatic
    fun build(
        currentAccount: Int, context: Context?, heightLightView: View?,
        heightLightClickCallback: NotificationCallback?, step: Int
    ): GuidanceResult {
        var params: FrameLayout.LayoutParams? = null
        val viewGroup = when (step) {
            1 -> {
                params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0f, Gravity.BOTTOM, 0f, 0f, 0f, 0f)
                ProfileViewFactory().createView(heightLightView, heightLightClickCallback,
                    object : NotificationCallback {
                        override fun onResult(vararg args: Any) {
                            NotificationCenter.getInstance(currentAccount)
                                .postNotificationName(NotificationCenter.NOTIFY_GUIDANCE_STEP_DONE, true)
                            // Type 3 is not 5, so this report also posts
                            // NOTIFY_GUIDANCE_STEP_REPORTED before the request is sent.
                            UserGuidance.reportGuidanceStep(currentAccount, 3)
                        }
                    })
            }

            else -> null
        }

        return GuidanceResult(viewGroup, params, null)
    }
}
