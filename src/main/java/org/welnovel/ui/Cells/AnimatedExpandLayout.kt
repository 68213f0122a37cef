/*
 * Animates this container's height between zero and the natural height of its first child. Both
 * animate methods cancel any running animator, then start a ValueAnimator whose shared
 * updateListener writes each frame into layoutParams.height. The animating flag ties those calls
 * to onMeasure: while it is false, onMeasure replaces the parent-given height with the first
 * child's, so the expanded size follows content changes.
 */
package org.welnovel.ui.Cells

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class AnimatedExpandLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var animator: ValueAnimator? = null

    /**
     * True from a collapse until the next expand has finished. While it is set, onMeasure keeps the
     * parent-driven height instead of the first child's.
     */
    private var animating = false

    /**
     * Created once and added to every animator, so layoutParams must exist when a frame arrives;
     * each frame value, such as 120 halfway through a 0 to 240 run, becomes the height and starts
     * a new layout pass.
     */
    val updateListener by lazy {
        ValueAnimator.AnimatorUpdateListener {
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }
    }

    /**
     * Measures children exactly at this view's width with unbounded height, so the first child
     * reports its natural height.
     */
    private fun measureChildrenExactly() {
        measureChildren(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED)
        )
    }

    fun animateCollapse(animate: Boolean, onEnd: () -> Unit) {
        animating = true

        if (animate) {
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
            // Set again after cancel, because cancelling a running expand fires its end listener,
            // which clears the flag.
            animating = true
            animator = ValueAnimator.ofInt(measuredHeight, 0).apply {
                addUpdateListener(updateListener)
                duration = 200
                addListener(CollapseEndListener(onEnd))
                start()
            }
        } else {
            layoutParams.height = 0
            requestLayout()
            onEnd()
        }
    }

    open fun animateExpand(animate: Boolean, onEnd: () -> Unit) {
        animating = false

        // With no child there is no target height, so it returns without calling onEnd.
        if (childCount <= 0) {
            return
        }

        // Measures first so the child height read below is current; for example, from 0 to a 180
        // px child, the animation runs from 0 to 180 over 200 ms.
        measureChildrenExactly()

        if (animate) {
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
            // Set again for the same reason as in animateCollapse; the end listener clears it once
            // the target height is reached.
            animating = true
            animator = ValueAnimator.ofInt(measuredHeight, getChildAt(0).measuredHeight).apply {
                addUpdateListener(updateListener)
                addListener(ExpandEndListener { animating = false; onEnd() })
                duration = 200
                start()
            }
        } else {
            layoutParams.height = getChildAt(0).measuredHeight
            requestLayout()
            onEnd()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Unless collapsed, take the height of the first child
        if (!animating) {
            // Children are remeasured at the width super just set; with no child, the height
            // becomes 0.
            measureChildrenExactly()
            val width = measuredWidth
            setMeasuredDimension(width, getChildAt(0)?.measuredHeight ?: 0)
        }
    }

    class ExpandEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd.invoke()
        }
    }

    class CollapseEndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd.invoke()
        }
    }
}
