package org.welnovel.ui.nearby.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.web.R
import kotlin.math.abs

/**
 * A list row whose content (its child R.id.main) slides left under a finger to show the actions
 * behind it (its child R.id.delete, at the row's right end); close() slides it back. The list
 * hands a row its horizontal drags through SwipeTouchListener.
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val content: View
        get() = findViewById(R.id.main)
    private val actions: View
        get() = findViewById(R.id.delete)

    fun close() {
        moveTo(0f)
    }

    private fun moveTo(x: Float) {
        content.translationX = x.coerceIn(-actions.width.toFloat(), 0f)
        actions.visibility = if (content.translationX < 0) View.VISIBLE else View.INVISIBLE
    }

    /** Open when slid past half the actions' width, else closed. */
    private fun settle() {
        moveTo(if (-content.translationX > actions.width / 2f) -actions.width.toFloat() else 0f)
    }

    /** Gives the row under a horizontal drag the drag; a touch on another row closes the open one. */
    class SwipeTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var row: SwipeItemLayout? = null
        private var downX = 0f
        private var downY = 0f
        private var startX = 0f
        private var dragging = false

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val under = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    if (row != under) {
                        row?.close()
                    }
                    row = under
                    downX = e.x
                    downY = e.y
                    startX = under?.content?.translationX ?: 0f
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> if (!dragging && row != null && abs(e.x - downX) > slop && abs(e.x - downX) > abs(e.y - downY)) {
                    dragging = true
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            return dragging
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> row?.moveTo(startX + e.x - downX)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    row?.settle()
                    dragging = false
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}
