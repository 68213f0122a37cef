/*
 * Draws a circular countdown: a ring arc that shrinks as time passes, with the whole seconds left
 * shown as centered text. When the number changes, the old one slides down and fades while the new
 * one comes in from above. start() sets the total milliseconds and the sweep per millisecond, and
 * records the clock. Each onDraw then subtracts the real time since the previous frame, redraws,
 * and posts another invalidate 5 ms later. onMeasure sizes the stroke, arc and text from the
 * smaller side, and the stored callback runs once when the rounded seconds reach zero.
 */
package org.welnovel.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import org.welnovel.messenger.AndroidUtilities
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class CountdownProgressView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Lower limit for the arc stroke, so a very small view still shows a visible ring.
     */
    private val minStrokeWidth = AndroidUtilities.dpf(1f)
    private val arcRect = RectF()
    private val textBounds = Rect()

    /**
     * secondsLeft is the number on screen, millisLeft is the remaining time reduced every frame,
     * sweepPerMs is degrees per remaining millisecond, and lastFrameTime is the previous frame's
     * clock reading.
     */
    private var secondsLeft = 0L
    private var millisLeft = 0L
    private var sweepPerMs = 0f
    private var lastFrameTime = 0L
    private var running = false

    /**
     * Created on first use with the color held at that moment; later color changes reach the paint
     * through the setters below.
     */
    private val arcPaint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = arcColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
    }

    private val textPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
            color = textColor
        }
    }

    private var arcColor = Color.WHITE
        set(value) {
            field = value
            arcPaint.color = field
        }
    private var textColor = Color.WHITE
        set(value) {
            field = value
            textPaint.color = field
        }
    private var textSize = 0f
        set(value) {
            field = value
            textPaint.textSize = field
        }
    private var onEnd: () -> Unit = {}

    /**
     * Runs from 0 to 1 while the number changes; 1 means no transition is under way.
     */
    private var textAnimProgress = 1f
    private var currentText = ""
    private var previousText = ""

    private fun drawCountdown(canvas: Canvas) {

        if (running) {
            val now = SystemClock.elapsedRealtime()
            // The time actually elapsed between frames drives the count, not the 5 ms posting
            // delay, so slow frames don't slow the countdown.
            val delta = now - lastFrameTime
            millisLeft -= delta
            // With 10 s started, sweepPerMs is 0.036, so 5000 ms left gives a 180° arc; the
            // negative sweep from -90° runs counterclockwise from the top.
            val sweep = millisLeft * sweepPerMs
            lastFrameTime = now
            canvas.drawArc(arcRect, -90f, -sweep, false, arcPaint)

            // Rounded, not truncated: starting from 10, the text changes to 9 only once less than
            // 9500 ms remain.
            val newSeconds = round(millisLeft / 1000f).toLong()
            if (newSeconds != secondsLeft) {
                textAnimProgress = 0f
                previousText = secondsLeft.toString()
                secondsLeft = newSeconds
                currentText = secondsLeft.toString()
            }

            if (textAnimProgress < 1f) {
                // Advances once per frame, so a transition lasts about ten frames however long
                // they take.
                textAnimProgress += 0.1f
                if (textAnimProgress > 1f) {
                    textAnimProgress = 1f
                }
            }
        }

        // While the number changes, the old one slides down and fades out as the new one slides in
        if (running && textAnimProgress < 1f) {
            canvas.save()
            // The old number moves down by up to one text size as its alpha falls to 0.
            canvas.translate(0f, textAnimProgress * textSize)
            textPaint.alpha = ((1 - textAnimProgress) * 255).toInt()
            // bounds.right serves as the text width for horizontal centering; vertically, bounds
            // of top -40 and bottom 0 in a 200 px view put the baseline at 120, so the glyphs span
            // 80 to 120.
            textPaint.getTextBounds(previousText, 0, previousText.length, textBounds)
            canvas.drawText(
                previousText,
                0,
                previousText.length,
                (measuredWidth - textBounds.right) / 2f,
                (measuredHeight - textBounds.bottom - textBounds.top) / 2f,
                textPaint
            )
            canvas.restore()

            canvas.save()
            // The new number starts one text size above and reaches its resting place at progress
            // 1.
            canvas.translate(0f, (textAnimProgress - 1) * textSize)
            textPaint.alpha = (textAnimProgress * 255).toInt()
            textPaint.getTextBounds(currentText, 0, currentText.length, textBounds)
            canvas.drawText(
                currentText,
                0,
                currentText.length,
                (measuredWidth - textBounds.right) / 2f,
                (measuredHeight - textBounds.bottom - textBounds.top) / 2f,
                textPaint
            )
            canvas.restore()

        } else {
            textPaint.getTextBounds(currentText, 0, currentText.length, textBounds)
            textPaint.alpha = 255
            canvas.drawText(
                currentText,
                0,
                currentText.length,
                (measuredWidth - textBounds.right) / 2f,
                (measuredHeight - textBounds.bottom - textBounds.top) / 2f,
                textPaint
            )
        }

        // Clearing running first makes onEnd fire only once; rounding gives 0 while about half a
        // second is still left on the arc.
        if (secondsLeft <= 0 && running) {
            running = false
            onEnd()
        }
        // This runs after every draw, whether or not a countdown is active.
        postDelayed({ invalidate() }, 5)
    }

    /**
     * Stops counting and drops the callback; the last text stays drawn, but the arc is no longer
     * drawn.
     */
    fun reset() {
        onEnd = {}
        secondsLeft = 0
        running = false

    }

    fun start(seconds: Long, onEnd: () -> Unit) {
        secondsLeft = seconds
        this.onEnd = onEnd

        millisLeft = seconds * 1000L
        sweepPerMs = 360f / millisLeft
        running = true
        currentText = secondsLeft.toString()

        lastFrameTime = SystemClock.elapsedRealtime()

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawCountdown(canvas)
        return
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val min = min(measuredWidth, measuredHeight).toFloat()
        // The stroke is 10% of the smaller side and the text 55% of it: a 100×200 view gets a 10
        // px stroke and 55 px text.
        val strokeWidth = max(min * 0.1f, minStrokeWidth)
        arcPaint.strokeWidth = strokeWidth
        val halfStrokeWidth = strokeWidth / 2
        // Inset by half the stroke plus padding, so the stroke's outer edge stays inside the view.
        arcRect.set(
            paddingStart + halfStrokeWidth,
            paddingTop + halfStrokeWidth,
            measuredWidth - halfStrokeWidth - paddingEnd,
            measuredHeight - halfStrokeWidth - paddingBottom
        )
        textSize = min * 0.55f
    }
}
