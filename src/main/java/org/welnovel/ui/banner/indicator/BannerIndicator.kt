package org.welnovel.ui.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import org.welnovel.messenger.AndroidUtilities

/** The banner's page dots: one per item, the current one opaque. */
class BannerIndicator(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = AndroidUtilities.dp(3f).toFloat()
    private val gap = AndroidUtilities.dp(6f).toFloat()
    var count = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    var current = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (count == 0) 0 else (count * radius * 2 + (count - 1) * gap).toInt()
        setMeasuredDimension(width, (radius * 2).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (count <= 1) {
            return
        }
        for (i in 0 until count) {
            paint.color = if (i == current) Color.WHITE else 0x80FFFFFF.toInt()
            canvas.drawCircle(radius + i * (radius * 2 + gap), radius, radius, paint)
        }
    }
}
