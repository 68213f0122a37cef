/*
 * Draws a thin progress bar onto a host view's canvas: a track, plus a fill that eases from the
 * old value to the target over 300 ms and fades out once it reaches 1. The host calls setBounds
 * and setTargetProgress and then calls draw from its own onDraw. Each draw call advances the
 * animation by the wall-clock time since the last frame and invalidates the bar's area, so drawing
 * keeps itself going until the fill is full and invisible.
 */
package org.welnovel.ui.components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import org.welnovel.messenger.AndroidUtilities

class ProgressBarRenderer {
    private val hostView: View
    private val progressPaint = Paint()
    private val trackPaint = Paint()
    private val bounds = RectF()
    /**
     * -1 means no target has been set yet; draw then paints only the track.
     */
    private var targetProgress = -1f
    private var progress = 0f
    private var startProgress = 0f
    private var elapsedTime: Long = 0
    private var lastFrameTime: Long = 0
    private var alpha = 1f

    constructor(view: View){
        hostView = view
    }

    private fun invalidateBounds() {
        val dist = AndroidUtilities.dp(2f)
        // Invalidates the bar's rectangle enlarged by a 2dp margin; postInvalidate also works off
        // the UI thread.
        hostView.postInvalidate(bounds.left.toInt() - dist, bounds.top.toInt() - dist, dist + bounds.right.toInt() + dist, dist + bounds.bottom.toInt() + dist)
    }

    // Animates towards the target over 300 ms, then fades the bar out once it is full
    private fun updateProgress(animate: Boolean) {
        val newTime = System.currentTimeMillis()
        var dt = newTime - lastFrameTime
        lastFrameTime = newTime

        if (animate) {
            if (progress != 1.0f) {
                val diff = targetProgress - startProgress
                if (diff > 0) {
                    // Example: start 0.2, target 0.6, 150 ms in gives 0.2 + 0.4 ×
                    // interpolation(0.5); at 300 ms the fill snaps to 0.6, which becomes the next
                    // start.
                    elapsedTime += dt
                    if (elapsedTime >= 300) {
                        progress = targetProgress
                        startProgress = targetProgress
                        elapsedTime = 0
                    } else {
                        progress = startProgress + diff * AndroidUtilities.interpolator.getInterpolation(elapsedTime.toFloat() / 300)
                    }
                }
                invalidateBounds()
            }

            if (progress >= 1.0f && alpha != 0.0f) {
                // Alpha falls by 1 per 200 ms, so a 16 ms frame removes 0.08, and the fill is gone
                // about 200 ms after reaching full.
                alpha -= dt / 200f
                if (alpha < 0.0f) {
                    alpha = 0.0f
                }
                invalidateBounds()
            }
        }
    }

    fun draw(canvas: Canvas) {
        canvas.drawRect(bounds.left, AndroidUtilities.dp(0.5f) + bounds.top, bounds.right, bounds.bottom - AndroidUtilities.dp(0.5f), trackPaint)

        if (targetProgress != -1f) {
            progressPaint.setAlpha((255 * alpha).toInt())
            // Fill width scales with progress: for bounds 0..200 and progress 0.25, the right edge
            // is 50.
            canvas.drawRect(bounds.left, bounds.top + 0.3f, bounds.left + (bounds.right - bounds.left) * progress, bounds.bottom - 0.3f, progressPaint)
            updateProgress(true)
        }
    }

    fun setTrackColor(color: Int) {
        trackPaint.setAntiAlias(true)
        trackPaint.setColor(color)
    }

    /**
     * 0.0 - 1.0
     */
    fun setTargetProgress(value: Float) {
        // A target below the current value drops the fill straight to it and restores full alpha,
        // so a faded bar shows again.
        if (progress > value) {
            progress = value
            alpha = 1f
        }
        startProgress = progress
        targetProgress = value
        elapsedTime = 0
        // Resetting the frame time makes the next draw measure time from this call, not from an
        // older frame.
        lastFrameTime = System.currentTimeMillis()

        invalidateBounds()
    }

    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        bounds.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        // The fill colour is only set here, so setBounds must be called before the fill is drawn
        // in it.
        progressPaint.setColor(Color.parseColor("#83D679"))
    }
}
