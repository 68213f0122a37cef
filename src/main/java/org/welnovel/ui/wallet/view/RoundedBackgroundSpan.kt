/*
 * Draws a span of text as a rounded label: getSize reserves the text's width plus padding on each
 * side, and draw fills a round rect of that same width from the line's top to bottom, then writes
 * the text inset by the padding.
 */
package org.welnovel.ui.wallet.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import org.welnovel.messenger.AndroidUtilities

/**
 * A span drawn as a small rounded label: its text in textColor on a backgroundColor round rect
 * (the buy-coin screen's support link).
 */
class RoundedBackgroundSpan(private val backgroundColor: Int, private val textColor: Int) : ReplacementSpan() {
    private val padding = AndroidUtilities.dp(4f)
    private val radius = AndroidUtilities.dp(4f).toFloat()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return (paint.measureText(text, start, end) + padding * 2).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The paint is shared with the text around the span, so its colour is saved here and put
        // back at the end; otherwise later text would draw in textColor.
        val oldColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + paint.measureText(text, start, end) + padding * 2, bottom.toFloat()), radius, radius, paint)
        paint.color = textColor
        if (text != null) {
            canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        }
        paint.color = oldColor
    }
}
