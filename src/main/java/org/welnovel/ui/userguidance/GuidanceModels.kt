package org.welnovel.ui.userguidance

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** What a guidance step shows: its view (placed by params) and the areas it lets taps through. */
data class GuidanceResult(
    val view: ViewGroup?,
    val params: FrameLayout.LayoutParams?,
    val highLights: ArrayList<GuidanceHighLight>?
)

/** An area left uncovered by a guidance step; a tap on it calls callback. */
data class GuidanceHighLight(
    val type: Int,
    val params: FrameLayout.LayoutParams?,
    val middleY: Float = 0f,
    val callback: View.OnClickListener? = null
)

/** The steps of one guidance type the user has done. */
data class UserGuidanceInfo(val type: Int, var steps: ArrayList<Int>?)

/** An area on the screen, in pixels. */
data class HighlightParams(val leftMargin: Int, val topMargin: Int, val width: Int, val height: Int) {
    val bottom: Int get() = topMargin + height
}

/**
 * A view a highlights step points at: type 0 uses the view's place on screen, type 1 the given
 * bounds; a tap on it calls callback.
 */
data class DisplayHighLight(
    val view: View?,
    val callback: View.OnClickListener?,
    val type: Int,
    val bounds: HighlightParams?
)
