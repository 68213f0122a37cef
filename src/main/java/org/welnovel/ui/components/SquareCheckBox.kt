/*
 * Draws a round check control and animates it. A filled disk in checkColor is drawn first. Over it
 * goes a ring whose color follows the checked state, then an inner disk scaled by a progress
 * value. setChecked flips the state at once and animates progress toward 1 or 0 over 300ms.
 * onMeasure derives all geometry from the smaller side.
 */
package org.welnovel.ui.components

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Checkable
import kotlin.math.min
import org.welnovel.ui.ActionBar.Theme

class SquareCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    private var uncheckedColor: Int = 0
    private var checkedBackgroundColor: Int = 0
    private var checkColor: Int = 0

    private var checked = false
    private var outerRadius = 0f
    private var maxInnerRadius = 0f
    private var strokeWidth = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var progress = 0f

    /**
     * Properties initialize in declaration order. This block sets the color fields after their
     * zero initializers have run. If it were moved above them, those initializers would reset the
     * colors to 0.
     */
    private val paint = Paint().apply {
        isAntiAlias = true

        uncheckedColor = Theme.getColor("checkboxSquareUnchecked")
        checkedBackgroundColor = Theme.getColor("checkboxSquareBackground")
        checkColor = Theme.getColor("checkboxSquareCheck")

        color = uncheckedColor
    }

    private val animator: ValueAnimator by lazy {
        // No values are given here; animateToState sets the start and end values before every
        // start.
        ValueAnimator.ofFloat().apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { setProgress(it.animatedValue as Float) }
        }
    }

    private fun setProgress(value: Float) {
        progress = value
        invalidate()
    }

    private fun animateToState(checked: Boolean) {
        animator.cancel()
        // Starting from the current progress lets a reversal mid-animation continue smoothly. For
        // example, unchecking at 0.4 animates from 0.4 to 0.
        animator.setFloatValues(progress, if (checked) 1f else 0f)
        animator.start()
    }

    override fun isChecked(): Boolean = checked

    override fun onDraw(canvas: Canvas) {
        if (visibility != View.VISIBLE) return
        paint.color = checkColor
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        canvas.drawCircle(centerX, centerY, outerRadius, paint)

        paint.color = if (checked) checkedBackgroundColor else uncheckedColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        // A stroke is centered on its path, so the radius is inset by half the width. With a 40px
        // side, outerRadius is 20 and stroke 4, so the ring spans radii 18±2 and stays inside the
        // disk.
        canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth / 2, paint)

        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        // The paint keeps the ring color, and at progress 1 this disk reaches half the outer
        // radius, 10 in the example above.
        canvas.drawCircle(centerX, centerY, maxInnerRadius * progress, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The stroke is 20% of the radius and the inner disk at most 50%, so every size scales
        // with the view.
        outerRadius = min(measuredWidth, measuredHeight) / 2f
        strokeWidth = outerRadius * 0.20f
        maxInnerRadius = outerRadius * 0.5f
        centerX = measuredWidth / 2f
        centerY = measuredHeight / 2f
    }

    override fun setChecked(checked: Boolean) {
        // The ring color switches on the next draw, while the inner disk follows the animation.
        this.checked = checked
        animateToState(checked)
        invalidate()
    }

    override fun toggle() {
        // Assigning isChecked goes through setChecked, so toggling also animates.
        isChecked = !checked
    }
}
