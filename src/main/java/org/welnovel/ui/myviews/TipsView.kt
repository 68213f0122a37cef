/*
 * Shows a dark rounded tooltip with a downward arrow above an anchor view and fades it in and out.
 * show stores the anchor and text and restarts the alpha animation, whose listeners keep the view
 * visible only while it runs. The next onMeasure sizes the background and calls updatePosition,
 * which moves the view by translation and aims the arrow once per show.
 */
package org.welnovel.ui.myviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import org.welnovel.messenger.AndroidUtilities

class TipsView : AppCompatTextView {
	private var arrowOffset = 0f
	private val arrowHeight = AndroidUtilities.dpf(6f)
	private val inset =
		AndroidUtilities.dp2(7f)
	private val padding =
		AndroidUtilities.dp2(14f)
	private val arrowPath: Path = Path().apply {
		moveTo(0f, 0f)
		lineTo(AndroidUtilities.dpf(4f), AndroidUtilities.dpf(4f))
		lineTo(AndroidUtilities.dpf(8f), 0f)
		close()
	}
	private val arrowPaint: Paint
	private var anchorView: View? = null
	private val roundRectDrawable by lazy {
		ShapeDrawable(
			RoundRectShape(
				FloatArray(8) { AndroidUtilities.dpf(7f) },
				null, null
			)
		).apply {
			colorFilter = PorterDuffColorFilter(-0xe3e3e4, PorterDuff.Mode.SRC_IN)
		}
	}
	private val location = IntArray(2)
	private val anchorPoint = PointF()

	init {
		arrowPaint = Paint()
		arrowPaint.color = -0xe3e3e4
		setTextColor(0xffffffff.toInt())
		gravity = Gravity.CENTER_VERTICAL
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f)
		setPadding(padding, inset, padding, padding)
		visibility = View.INVISIBLE
	}

	private var animator = AnimatorSet().apply {
		// Thirteen evenly spaced keyframes run over 3400 ms. The fade-in takes the first twelfth
		// (about 283 ms), the tip then stays opaque, and the last twelfth fades it out.
		playTogether(
			ObjectAnimator.ofFloat(
				this@TipsView,
				"alpha",
				0f,
				1f,
				1f,
				1f,
				1f,
				1f,
				1f,
				1f,
				1f,
				1f,
				1f,
				1f,
				0f
			)
		)
		duration = 3400L
		addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animation: Animator) {
				super.onAnimationEnd(animation)
				visibility = View.INVISIBLE
			}

			override fun onAnimationStart(animation: Animator) {
				super.onAnimationStart(animation)
				visibility = View.VISIBLE
			}
		})
	}

	private fun updatePosition() {
		val parent = parent as View? ?: return
		if (anchorView == null) {
			return
		}
		anchorView!!.getLocationOnScreen(location)
		// anchorPoint ends up in screen coordinates. Its x is the anchor's horizontal centre
		// clamped to the parent: a parent at 0 with width 1080 and a centre of 1200 gives 1080.
		// Its y is the anchor's top edge, limited to the parent's bottom.
		val x = location[0]
		val y = location[1]
		val cx = x + anchorView!!.measuredWidth / 2
		val cy = location[1] + anchorView!!.measuredHeight / 2
		parent.getLocationOnScreen(location)
		val px = location[0]
		val py = location[1]
		// Clamp the anchor point to the parent's bounds
		if (cx < px) {
			anchorPoint.x = px.toFloat()
		} else if (cx > px + parent.measuredWidth) {
			anchorPoint.x = (px + parent.measuredWidth).toFloat()
		} else {
			anchorPoint.x = cx.toFloat()
		}
		if (y > py + parent.measuredHeight) {
			anchorPoint.y = (py + parent.measuredHeight).toFloat()
		} else if (y < py) {
			anchorPoint.y = y.toFloat()
		} else {
			anchorPoint.y = y.toFloat()
		}
		if (cx < px) {
			anchorPoint.x = px.toFloat()
		} else if (cx > px + parent.measuredWidth) {
			anchorPoint.x = (px + parent.measuredWidth).toFloat()
		} else {
			anchorPoint.x = cx.toFloat()
		}

		// Place the tip centered above the anchor, kept inside the parent
		getLocationOnScreen(location)
		val tx = location[0]
		val ty = location[1]
		// Horizontal shift that centres the tip on the anchor: an anchor x of 540, a tip left of 0
		// and a width of 200 give 440. It is then limited so the tip stays inside the parent.
		var ax = anchorPoint.x - tx - measuredWidth / 2f
		if (tx + ax < px) {
			ax = px - tx.toFloat()
		} else if (tx + ax + measuredWidth > px + parent.measuredWidth) {
			ax = px + parent.measuredWidth - (tx + measuredWidth).toFloat()
		}
		// Vertical shift that puts the tip's bottom on the anchor's top, limited so the tip's top
		// stays between the parent's top and bottom.
		var ay = anchorPoint.y - ty - measuredHeight
		if (ty + ay < py) {
			ay = py - ty.toFloat()
		} else if (ty + ay > py + parent.measuredHeight) {
			ay = py + parent.measuredHeight - ty.toFloat()
		}
		// Adding to the current translation works because ax and ay are measured from the tip's
		// present screen position.
		translationX += ax
		translationY += ay

		getLocationOnScreen(location)
		// Subtracting 4 dp, the x of the arrow's point in arrowPath, puts the point over the
		// anchor. The clamp keeps the offset between 0 and 22 dp short of the right edge.
		arrowOffset = anchorPoint.x - location[0] - AndroidUtilities.dp(4f)
		if (arrowOffset < 0.0f) {
			arrowOffset = 0.0f
		} else if (arrowOffset > measuredWidth - AndroidUtilities.dpf(22f)) {
			arrowOffset = measuredWidth - AndroidUtilities.dpf(22f)
		}
		// Clearing the anchor makes later calls, including the one from updateText, return early
		// until show sets a new anchor.
		anchorView = null
	}

	private val backgroundDrawable: Drawable
		get() = roundRectDrawable

	private fun restartAnimation() {
		// Ending a running set fires onAnimationEnd, then start fires onAnimationStart, so the
		// visibility flips back to VISIBLE.
		if (animator.isRunning) {
			animator.end()
		}
		animator.start()
	}

	fun getAnchorPoint(): PointF {
		return anchorPoint
	}

	override fun draw(canvas: Canvas) {
		// The background and arrow are drawn before super.draw so the text lies on top of them.
		backgroundDrawable.draw(canvas)
		canvas.save()
		canvas.translate(arrowOffset, measuredHeight - AndroidUtilities.dpf(6f))
		canvas.drawPath(arrowPath, arrowPaint)
		canvas.restore()
		super.draw(canvas)
	}

	fun show(anchor: View?, msg: CharSequence) {
		anchorView = anchor
		text = msg
		restartAnimation()
	}

	fun isTipVisible(): Boolean {
		return visibility == View.VISIBLE
	}

	fun updateText(text: String) {
		updatePosition()
		setText(text)
	}

	override fun onMeasure(
		widthMeasureSpec: Int,
		heightMeasureSpec: Int
	) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// The background leaves inset on each side and stops arrowHeight above the bottom, the
		// strip where draw paints the arrow.
		backgroundDrawable.setBounds(
			inset,
			0,
			measuredWidth - inset,
			measuredHeight - arrowHeight.toInt()
		)
		updatePosition()
	}

	constructor(
		context: Context
	) : this(context, null, 0) {
	}

	constructor(
		context: Context,
		attrs: AttributeSet?
	) : this(context, attrs, 0) {
	}

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) : super(context, attrs, defStyleAttr) {
	}
}
