package org.welnovel.ui.myviews

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws an upper and a lower triangle; the mode decides which of them gets the active color.
 */
class ModeArrowView : Drawable() {

    companion object {
        const val MODE_NEUTRAL = 0
        const val MODE_UP = 1
        const val MODE_DOWN = -1
    }

    var mode = 0
    private val upPath = Path()
    private val downPath = Path()

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GRAY
            style = Paint.Style.FILL
        }
    }

    var activeColor = 0xff323232.toInt()
    var inactiveColor = 0xffb2b2b2.toInt()

    override fun draw(canvas: Canvas) {
        // Any value other than MODE_UP or MODE_DOWN, including MODE_NEUTRAL, draws both triangles
        // inactive.
        when (mode) {
            MODE_UP -> drawActiveUpInactiveDown(canvas)
            MODE_DOWN -> drawInactiveUpActiveDown(canvas)
            else -> drawBothInactive(canvas)
        }
    }

    /**
     * The one shared paint is recolored before each path, so each triangle's color depends only on
     * the step just before it.
     */
    private fun drawActiveUpInactiveDown(canvas: Canvas) = with(paint) {
        color = activeColor
        canvas.drawPath(upPath, this)
        color = inactiveColor
        canvas.drawPath(downPath, this)
    }

    private fun drawInactiveUpActiveDown(canvas: Canvas) = with(paint) {
        color = inactiveColor
        canvas.drawPath(upPath, this)
        color = activeColor
        canvas.drawPath(downPath, this)
    }

    private fun drawBothInactive(canvas: Canvas) = with(paint) {
        color = inactiveColor
        canvas.drawPath(upPath, this)
        canvas.drawPath(downPath, this)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * These stay 0 until bounds are set, because they report the current bounds.
     */
    override fun getIntrinsicWidth(): Int = bounds.width()

    override fun getIntrinsicHeight(): Int = bounds.height()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        // Rewinding drops the previous shape, so repeated bounds changes do not pile up outlines.
        // Up apex at the top, base at 40% of height; down apex at the bottom, base at 60%. With
        // height 100 the bases sit 40 px and 60 px below the top, leaving a 20 px gap.
        upPath.run {
            rewind()
            moveTo(bounds.centerX().toFloat(), bounds.top.toFloat())
            lineTo(bounds.left.toFloat(), bounds.top + bounds.height() * 0.4f)
            lineTo(bounds.right.toFloat(), bounds.top + bounds.height() * 0.4f)
            lineTo(bounds.centerX().toFloat(), bounds.top.toFloat())
        }
        downPath.run {
            rewind()
            moveTo(bounds.centerX().toFloat(), bounds.bottom.toFloat())
            lineTo(bounds.left.toFloat(), bounds.top + bounds.height() * 0.6f)
            lineTo(bounds.right.toFloat(), bounds.top + bounds.height() * 0.6f)
            lineTo(bounds.centerX().toFloat(), bounds.bottom.toFloat())
        }
    }
}
