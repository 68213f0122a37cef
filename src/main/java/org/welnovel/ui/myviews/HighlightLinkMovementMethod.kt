/*
 * Turns touches on a TextView's clickable spans into a pressed highlight plus a click. Each touch
 * point is mapped to a character offset through the view's layout. The span under that offset is
 * then highlighted on down, clicked and unhighlighted on up, and unhighlighted on move. A lazily
 * created shared instance is handed out through the companion object.
 */
package org.welnovel.ui.myviews

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class HighlightLinkMovementMethod : LinkMovementMethod()  {

    companion object {
        private var instance: HighlightLinkMovementMethod? = null

        /**
         * Creates the shared instance on first call and returns that same object afterwards.
         */
        fun getInstance(): HighlightLinkMovementMethod? {
            if (instance == null) {
                instance = HighlightLinkMovementMethod()
            }
            return instance
        }
    }

    /**
     * Returns true only for down, up or move events that land on a ClickableSpan; every other case
     * returns false without calling the base class.
     */
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts the event from view coordinates to layout coordinates: padding is removed
            // and scroll is added, e.g. x=120 with left padding 20 and scrollX 0 gives 100.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // An empty start and end range returns every ClickableSpan covering that single
            // offset; only the first one found is used below.
            val links = buffer.getSpans(off, off, ClickableSpan::class.java)

            if (links.isNotEmpty()) {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        buffer.setSpan(BackgroundColorSpan(-0x777778), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                    }
                    MotionEvent.ACTION_UP -> {
                        links[0].onClick(widget)
                        // Lays a span of color 0 over the same range as the pressed highlight,
                        // then drops the selection set on down.
                        buffer.setSpan(BackgroundColorSpan(0), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        Selection.removeSelection(buffer)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        buffer.setSpan(BackgroundColorSpan(0), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        Selection.removeSelection(buffer)
                    }
                }
                return true
            } else {
                // A touch off any link clears a selection left by an earlier press but still
                // reports the event as unhandled.
                Selection.removeSelection(buffer)
            }
        }

        return false
    }
}
