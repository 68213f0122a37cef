/*
 * Builds the guidance bubble that the factories here return: a rounded vertical layout holding a
 * tip text and a Got it button. Subclasses only choose the tip string and pass through an anchor
 * and two callbacks. Tapping the tip reports through clickCallback and leaves the bubble in place.
 * Tapping Got it removes the bubble from whatever parent holds it and then reports through
 * doneCallback.
 */
package org.welnovel.ui.userguidance.factory

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AppContextHolder
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback

/**
 * A guidance bubble: the step's tip and a "Got it" button that ends the step. A tap on the tip
 * does what a tap on the highlighted view would.
 */
open class GuidanceViewFactory {

    protected fun createBubble(
        anchor: View?, tipKey: String, tipRes: Int,
        clickCallback: NotificationCallback?, doneCallback: NotificationCallback?
    ): ViewGroup {
        // With no anchor, as in the highlights factories, the bubble is built with the app-wide
        // context.
        val context: Context = anchor?.context ?: AppContextHolder.getContext()
        val bubble = LinearLayout(context)
        bubble.orientation = LinearLayout.VERTICAL
        bubble.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(8f), Theme.getColor("key_hintBubbleBackground"))
        val padding = AndroidUtilities.dp(12f)
        bubble.setPadding(padding, padding, padding, padding)

        val tip = TextView(context)
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        tip.setTextColor(Theme.getColor("key_whiteText"))
        tip.text = LocaleController.getString(tipKey, tipRes)
        tip.setOnClickListener { clickCallback?.onResult() }
        bubble.addView(tip, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))

        val done = TextView(context)
        done.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        done.setTextColor(Theme.getColor("key_whiteText"))
        done.text = LocaleController.getString("GotIt", R.string.GotIt)
        done.setOnClickListener {
            (bubble.parent as? ViewGroup)?.removeView(bubble)
            doneCallback?.onResult()
        }
        bubble.addView(done, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT, 0, AndroidUtilities.dp(8f), 0, 0))
        return bubble
    }
}
