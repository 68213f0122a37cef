/*
 * Draws a run of text over a rounded rectangle filled with backgroundColor. getSize reports the
 * text's measured width, so the layout reserves exactly that much space. draw fills a rectangle of
 * that width from the line's top to its bottom, then draws the text on the baseline.
 */
package org.welnovel.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 *圆角span，
 */
class RoundedBackgroundSpan(val cornerRadius: Float, val backgroundColor: Int) :
    ReplacementSpan() {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        p: Paint
    ) {
        val textColor = p.color
        p.color = backgroundColor

        val rect = RectF(x, top.toFloat(), x + p.measureText(text, start, end), bottom.toFloat())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, p)
        // The Paint is shared with the rest of the layout, so its color is restored both for this
        // text and for whatever is drawn after it; without this the text would be drawn in the
        // background color and disappear.
        p.color = textColor
        text?.let {
            canvas.drawText(it, start, end, x, y.toFloat(), p)
        }
    }

    override fun getSize(
        p: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // fm is never changed, so the span keeps the line's normal height and only sets its width.
        return p.measureText(text, start, end).toInt()
    }

}
