package org.welnovel.ui.pwdRp

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import org.welnovel.ui.ActionBar.Theme

/**
 * The coin on a red packet's open button: prepare() sets up its spin, play() turns it round
 * (about its vertical axis) until the packet opens and the dialog closes.
 */
class RpOpenAnimView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Theme.getColor("key_ffcb92") }
    private var animator: ObjectAnimator? = null

    fun prepare() {
        animator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    fun play() {
        animator?.takeIf { !it.isStarted }?.start()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
