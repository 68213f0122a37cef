/*
 * A ViewPager whose paging can be switched off. When switched off it neither intercepts nor drives
 * drags. On the first page, a rightward drag is handed back to the parent.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MainViewPager : ViewPager {
	private var swipeEnabled = true
	private var touchStartX = 0f

	fun setSwipeEnabled(
		swipeEnable: Boolean
	) {
		swipeEnabled = swipeEnable
	}

	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		// Records where each gesture starts so that onTouchEvent can tell the drag direction from
		// later MOVE events.
		if (ev.action == MotionEvent.ACTION_DOWN) touchStartX = ev.x
		return super.dispatchTouchEvent(ev)
	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		// When swiping is off this returns false, so touches reach child views. If the pager
		// throws, this intercepts.
		return if (swipeEnabled) {
			try {
				super.onInterceptTouchEvent(ev)
			} catch (e: Exception) {
				e.printStackTrace()
				true
			}
		} else false
	}

	override fun onTouchEvent(ev: MotionEvent): Boolean {
		// A rightward drag on the first page is left to the parent
		if (currentItem == 0 && ev.action == MotionEvent.ACTION_MOVE && ev.x - touchStartX > 0) return false
		try {
			if (swipeEnabled) {
				super.onTouchEvent(ev)
			}
		} catch (ignored: Exception) {
		}

		// The event counts as consumed even when swiping is off or the pager threw.
		return true
	}

	constructor(
		context: Context
	) : this(context, null) {}

	constructor(
		context: Context,
		attrs: AttributeSet?
	) : super(context, attrs) {
	}
}
