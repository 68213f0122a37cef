/*
 * A ViewPager whose paging can be switched off at runtime through `swipeEnabled`. When it is off,
 * it never intercepts touches, so children still get them, and it consumes touches that reach it
 * without turning the page.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeControlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * 控制ViewPager是否可以横向滑动
     */
    /**
     * @return false：不可以滑动; true:可以滑动
     */
    var swipeEnabled = true

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeEnabled) super.onInterceptTouchEvent(ev) else false
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning true while disabled claims the event, so it is not passed up to the parent.
        return if (swipeEnabled) super.onTouchEvent(ev) else true
    }
}
