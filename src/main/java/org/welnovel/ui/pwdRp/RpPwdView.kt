/*
 * Shows up to eight characters as a horizontal row of boxed cells. The cells are built once in
 * init and stay hidden until fillDigits shows the first N of them, one character each.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

/**
 * description： 输入控制
 */
class RpPwdView(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {
    // 数字数组
    private val digitViews: Array<TextView?> = arrayOfNulls(8)

    init {
        orientation = HORIZONTAL
        // 背景
        val stroke = GradientDrawable()
        // One GradientDrawable instance becomes the background of every cell, so any change to it
        // shows on all eight cells.
        stroke.cornerRadius = AndroidUtilities.dpFloat(4F)
        stroke.setStroke(AndroidUtilities.dp(1.5F), Theme.getColor(Theme.key_rpPwdDigit))

        val size = digitViews.size
        (0 until size).forEach { index ->
            digitViews[index] = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
                setTextColor(Theme.getColor(Theme.key_rpPwdDigit))
                gravity = Gravity.CENTER
                background = stroke
                visibility = View.GONE

                // Inside apply, this is the new cell, while addView resolves to the enclosing
                // LinearLayout, so cells join the row in index order.
                addView(this, LayoutHelper.createLinear(24, 24, Gravity.CENTER_VERTICAL, 2, 0, 0, 0))
            }
        }
    }

    /**
     * Input longer than eight characters is cut to the first eight, so "12345" shows cells 0 to 4.
     * Cells past the input are hidden.
     */
    fun fillDigits(value: String) {
        val splitDigits =
            if ((value.length) > digitViews.size) value.substring(0, digitViews.size) else value
        (0 until digitViews.size).forEach { index ->
            if (index > splitDigits.length - 1) {
                digitViews[index]?.visibility = View.GONE
                return@forEach
            }
            digitViews[index]?.run {
                visibility = View.VISIBLE
                text = splitDigits[index].toString()
            }
        }
    }

}
