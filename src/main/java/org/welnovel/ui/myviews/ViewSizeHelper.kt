/*
 * Reads and writes a view's layout-params width and height, calling requestLayout after each write
 * so the change takes effect. The getters return the requested size, which can be MATCH_PARENT or
 * WRAP_CONTENT, not the measured one, and the target must already have layout params.
 */
package org.welnovel.ui.myviews

import android.view.View

class ViewSizeHelper(private val target: View) {
    fun getHeight(): Int {
        return target.layoutParams.height
    }

    fun getWidth(): Int {
        return target.layoutParams.width
    }

    fun setHeight(height: Int) {
        target.layoutParams.height = height
        target.requestLayout()
    }

    fun setWidth(width: Int) {
        target.layoutParams.width = width
        target.requestLayout()
    }

}
