/*
 * Builds rounded background drawables for the buy-coin views: a theme-colored enabled/disabled
 * selector, a filled shape with an optional stroke, and a filled shape with per-corner radii.
 */
package org.welnovel.ui.wallet.view

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme

/**
 * Both states use the same 10dp radius converted with dpf, so only the fill color differs between
 * an enabled and a disabled view.
 */
fun createButtonSelector(
    enableColor: Int = Theme.getColor("key_buy_coin_checked_button_bg"),
    unableColor: Int = Theme.getColor("key_buy_coin_unchecked_button_bg")
): StateListDrawable = StateListDrawable().apply {
    addState(
        intArrayOf(android.R.attr.state_enabled),
        GradientDrawable().apply {
            setColor(enableColor)
            cornerRadius = AndroidUtilities.dpf(10f)
        }
    )
    addState(
        intArrayOf(-android.R.attr.state_enabled),
        GradientDrawable().apply {
            setColor(unableColor)
            cornerRadius = AndroidUtilities.dpf(10f)
        }
    )
}

/**
 * corner and strokeWidth go to GradientDrawable unconverted, so they are pixel values; the
 * defaults give a 10px radius and a zero-width stroke.
 */
fun createStrokedDrawable(
    bgColor: Int,
    corner: Float = 10f,
    strokeWidth: Int = 0,
    strokeColor: Int = 0
): GradientDrawable = GradientDrawable().apply {
    setColor(bgColor)
    cornerRadius = corner
    setStroke(strokeWidth, strokeColor)
}

fun createRadiiDrawable(
    floatArrayOf: FloatArray,
    color: Int
) = GradientDrawable().apply {
    setColor(color)
    cornerRadii = floatArrayOf
}
