/*
 * Wraps a FileTypeIcon so a view can host it as a Drawable. Loading, looping and drawing are
 * passed straight to the icon. Each bounds change pushes the new width, height, an icon size and
 * centering into it.
 */
package org.welnovel.ui.components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import kotlin.math.min

class AnimatedIconDrawable(parentView: View) : Drawable() {

    val animation: FileTypeIcon = FileTypeIcon()

    init {
        // The parent view is the callback so that invalidateSelf in loadAnimation makes that view
        // redraw.
        callback = parentView
    }

    fun loadAnimation(fileName: String, width: Float) {
        animation.bindFile(fileName, width)
        invalidateSelf()
    }

    fun setLooping(loop: Boolean) {
        animation.setSelected(loop)
    }

    override fun draw(canvas: Canvas) {
        animation.draw(canvas)
    }

    /**
     * Alpha and color filter requests are ignored, and the icon draws unchanged.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    /**
     * The Rect overload goes through the four-int overload so that both paths resize the icon.
     */
    override fun setBounds(bounds: Rect) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)

        val width = bounds.width()
        val height = bounds.height()

        animation.setWidth(width)
        animation.setHeight(height)
        // This is integer division of the shorter side: bounds of 100×60 give an icon size of 30.
        animation.setIconSize(min(width, height) / 2)
        animation.center(0, 0, width, height)
    }
}
