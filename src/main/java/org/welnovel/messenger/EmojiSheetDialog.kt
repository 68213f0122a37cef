/*
 * Shows a full-screen transparent dialog with a bottom sheet holding a title handle and a
 * StickerTabBar, plus a fixed cancel bar below the sheet. The sheet's height moves between
 * collapsedHeight and expandedHeight, and both are measured in onSheetShown once the dialog
 * appears. Dragging the title goes through handleSheetTouch and settles with animateToExpanded or
 * animateToCollapsed, which scale their time by slideRange. Dragging inside the tab bar resizes
 * the sheet directly and settles through animateSettle using the finger's velocity. Picks and ids
 * from the tab bar are passed on to emojiCallback and durationCallback, which do nothing until the
 * caller sets them.
 */
package org.welnovel.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.myviews.StickerTabBar
import kotlin.math.absoluteValue

class EmojiSheetDialog : Dialog {
    /**
     * Sheet heights in pixels; both stay 0 until onSheetShown fills them from the measured content
     * view, and collapsedHeight is capped at expandedHeight there.
     */
    private var collapsedHeight = 0
    private var expandedHeight = 0
    private val outerContainer: LinearLayout
    private val contentContainer: FrameLayout
    private val sheetLayout: LinearLayout
    private var lastTouchY = 0f
    /**
     * Pixel span between the two heights, used as the divisor that scales slide time so a full
     * collapsed-to-expanded slide takes animDuration.
     */
    private var slideRange = 0
    /**
     * Title-handle drags animate through this one; handleSheetTouch ignores all input while it
     * runs.
     */
    private var slideAnimator: ValueAnimator? = null
    /**
     * Emoji-list drags settle through this one; the emoji touch listener swallows events while it
     * runs.
     */
    private var flingAnimator: ValueAnimator? = null
    /**
     * Created on the first event the emoji listener sees and recycled at the end of each gesture,
     * so each gesture measures velocity from fresh samples.
     */
    private var velocityTracker: VelocityTracker? = null
    private var maxFlingVelocity = 0f
    private var minFlingVelocity = 0f
    /**
     * The tab bar's stickerListener reads this property on every call, so assigning a new callback
     * after construction still takes effect.
     */
    var emojiCallback: (Any) -> Unit = NoOpEmojiCallback
    var durationCallback: (Long) -> Unit = NoOpDurationCallback
    /**
     * Once handleSheetTouch turns this off, nothing in this class turns it back on, so the title
     * stops resizing the sheet for the rest of the dialog's life.
     */
    private var touchEnabled = true
    /**
     * 30dp in pixels: the margin past a height that decides whether a title drag expands, and the
     * least spare room the title drag needs to work at all.
     */
    private val touchSlop = AndroidUtilities.dp(30f)
    /**
     * Changed only when a slide animation ends, so emoji-list settles leave it as it was;
     * handleSheetTouch picks its release threshold from it.
     */
    private var collapsed = true
    private val animDuration: Long = 300

    constructor(context: Context) : super(context) {
        window?.setStatusBarColor(Color.TRANSPARENT)
        outerContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
        }
        setContentView(outerContainer, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // A transparent window at full size lets outerContainer cover the whole screen, so the
        // area above the sheet belongs to the dialog.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        // contentContainer isn't clickable, so taps on the empty area above the sheet fall through
        // to this listener and close the dialog.
        outerContainer.setOnClickListener(::onOuterClick)

        // 采用FrameLayout包住真是内容
        contentContainer = FrameLayout(context)

        // Zero height with weight 1 gives contentContainer whatever is left after the 5dp divider
        // and 49dp cancel bar, which bounds how tall the sheet can grow.
        outerContainer.addView(contentContainer, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        // 以下是高度固定的部分,取消按钮及分割线
        outerContainer.addView(View(context).apply {
            setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
        }, LinearLayout.LayoutParams(MATCH_PARENT, AndroidUtilities.dp(5f)))
        outerContainer.addView(TextView(context).apply {
            maxLines = 1
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setBackgroundColor(Theme.getColor("dialogBackground"))
            text = LocaleController.getString("Cancel", R.string.Cancel)
            setTextColor(Theme.getColor("key_global_general_text_color"))
            setOnClickListener(::onCancelClick)
        }, LinearLayout.LayoutParams(MATCH_PARENT, AndroidUtilities.dp(49f)))

        // 一下才是正式管理的部分
        sheetLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Theme.getColor("dialogBackground"))
                cornerRadii = floatArrayOf(
                    AndroidUtilities.dpToPxFloat(16f), AndroidUtilities.dpToPxFloat(16f), // 左上
                    AndroidUtilities.dpToPxFloat(16f), AndroidUtilities.dpToPxFloat(16f), // 右上
                    0f, 0f, 0f, 0f // 右下, 左下
                )
            }
        }
        // Bottom gravity makes a taller sheet grow upward; the 290dp start height is replaced by
        // collapsedHeight in onSheetShown.
        contentContainer.addView(sheetLayout,
                FrameLayout.LayoutParams(MATCH_PARENT, AndroidUtilities.dp(290f), Gravity.BOTTOM))


        sheetLayout.apply {
            addView(TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                gravity = Gravity.CENTER
                maxLines = 1
                setTextColor(Theme.getColor("key_global_general_text_color"))
                text = LocaleController.getString("SelectEmoji", R.string.SelectEmoji)

                setOnTouchListener(::onHandleTouch)
            }, LinearLayout.LayoutParams(MATCH_PARENT, AndroidUtilities.dp(49f)))
            addView(View(context).apply {
                setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
            }, LinearLayout.LayoutParams(MATCH_PARENT, AndroidUtilities.dp(1f)))
            addView(StickerTabBar(context).apply {
                // Both listeners forward to this dialog's callbacks.
                stickerListener = { emoji ->
                    emojiCallback(emoji)
                }
                idListener = { l: Long ->
                    durationCallback(l)
                }
                setEmojiTouchListener(object : View.OnTouchListener {
                    private var isDragging: Boolean = false
                    private var downX = 0f
                    private var downY = 0f
                    private var lastRawY: Float? = null
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        // While a fling animation owns the height, touches are swallowed instead
                        // of fighting it.
                        if (flingAnimator != null && flingAnimator!!.isRunning()) {// 自由滑动中, 消耗事件
                            return true
                        }
                        var consumed = false
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain()
                        }
                        // Every event is fed in, so the release velocity reflects the whole
                        // gesture.
                        velocityTracker?.addMovement(event);
                        when (event?.actionMasked ?: -1) {
                            MotionEvent.ACTION_MOVE -> {
                                // ACTION_DOWN isn't handled here, so the first move only records
                                // starting positions and moves nothing.
                                if (lastRawY == null) {
                                    lastRawY = event!!.rawY
                                    isDragging = false
                                    downX = event.rawX
                                    downY = event.rawY
                                } else {
                                    // Positive when the finger moves up; e.g. lastRawY 800 and
                                    // rawY 780 give 20, which grows the sheet by 20 pixels.
                                    val diffY = (lastRawY ?: 0f) - event!!.rawY
                                    // Once set, dragging stays on for the rest of the gesture:
                                    // moving up starts it while the sheet is below full height,
                                    // moving down only while it is above collapsedHeight and the
                                    // tab bar's isEmojiShowing() is false.
                                    if (!isDragging) {
                                        isDragging = (diffY > 0 && (sheetLayout.measuredHeight < expandedHeight))
                                                || (diffY < 0 && (sheetLayout.measuredHeight > collapsedHeight && !this@apply.isEmojiShowing()))
                                    }
                                    if (isDragging) {
                                        val sheetLayoutParams = sheetLayout.layoutParams
                                        // Clamped to both limits so a fast drag cannot push the
                                        // height past either end.
                                        sheetLayoutParams.height = (sheetLayoutParams.height + diffY).toInt()
                                        if (sheetLayoutParams.height > expandedHeight) {
                                            sheetLayoutParams.height = expandedHeight
                                        } else if (sheetLayoutParams.height < collapsedHeight) {
                                            sheetLayoutParams.height = collapsedHeight
                                        }
                                        sheetLayout.layoutParams = sheetLayoutParams
                                        consumed = true //消耗事件
                                    }
                                    // Updated on every move, dragging or not, so each diff covers
                                    // only the latest step.
                                    lastRawY = event.rawY
                                }

                            }
                            MotionEvent.ACTION_CANCEL,
                            MotionEvent.ACTION_UP -> {
                                val upY = lastRawY
                                // Pixels per second, capped at the system maximum fling velocity.
                                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity); // 初始化速度的单位、最大速度
                                // upY above downY means the finger ended higher than it started,
                                // so the sheet settles open, else closed; gestures that never
                                // began dragging don't animate.
                                if (isDragging && upY != null) {
                                    animateSettle(upY < downY, velocityTracker?.yVelocity
                                            ?: minFlingVelocity)
                                }
                                velocityTracker?.recycle();
                                velocityTracker = null;

                                // Cleared so the next gesture's first move records a new start.
                                lastRawY = null
                                isDragging = false
                            }
                        }
                        return consumed;
                    }

                    fun isDragging(): Boolean {
                        return isDragging
                    }

                    fun setDragging(d: Boolean) {
                        isDragging = d
                    }
                })
            }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)) // 高度不限,占满全部剩余空间
        }

        this.setOnShowListener(::onSheetShown)
        // Scaled to the display; animateSettle uses the minimum as a speed floor and the emoji
        // listener uses the maximum as a cap.
        val configuration = ViewConfiguration.get(context)
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity.toFloat()
        minFlingVelocity = configuration.scaledMinimumFlingVelocity.toFloat()


    }

    /**
     * Handles title drags: down records the finger, move shifts the height by the finger's travel,
     * and up or cancel snaps to one end with a slide animation.
     */
    private fun handleSheetTouch(event: MotionEvent) {
        // slide animation is running, not possible to drag
        if (!touchEnabled || slideAnimator?.isRunning == true) {
            return
        }
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // 收起高度与全高度相差不足阈值时, 不再处理拖动
            val startFromBottom = (outerContainer.measuredHeight - AndroidUtilities.dp(55f) - collapsedHeight) < touchSlop

            if (startFromBottom) {
                touchEnabled = false
                return
            }
            lastTouchY = event.rawY
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            // Moving the finger up makes diffY negative, so height grows; e.g. height 900 and
            // diffY -15 give 915.
            val diffY = event.rawY - lastTouchY
            lastTouchY = event.rawY
            val sheetLayoutParams = sheetLayout.layoutParams
            val height = sheetLayoutParams.height - diffY.toInt()
            //  超过上滑或下滑范围, 保持最大高度和最小高度
            if (height > expandedHeight || collapsedHeight > height) {
                // Out-of-range steps are dropped rather than clamped, and lastTouchY has already
                // advanced, so that step's travel is lost.
                return
            }
            sheetLayoutParams.height = height
            sheetLayout.requestLayout()

        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            val height = sheetLayout.measuredHeight
            // 如果当前收起状态,上滑超过收起高度 + 阈值 或 不在收缩状态且上滑超过全高度 - 阈值 则全部展开
            if ((collapsed && (height > collapsedHeight + touchSlop)) or (!collapsed && (height > expandedHeight - touchSlop))) {
                animateToExpanded()
            } else {
                animateToCollapsed()
            }
        }

    }

    private fun onOuterClick(view: View?) {
        dismiss()
    }

    private fun onCancelClick(view: View?) {
        dismiss()
    }

    private fun onHandleTouch(view: View?, event: MotionEvent): Boolean {
        handleSheetTouch(event)
        // Returning true keeps the whole gesture on the title.
        return true
    }

    private fun onSheetShown(di: DialogInterface) {
        // The content view is measured by the time the show listener runs; 55dp below it are kept
        // out of the sheet's full height.
        expandedHeight = (findViewById<View>(android.R.id.content).measuredHeight - AndroidUtilities.dpToPxFloat(55f)).toInt()
        collapsedHeight = Math.min(expandedHeight, AndroidUtilities.dpToPx(290f))
        val params = sheetLayout.layoutParams
        params.height = collapsedHeight
        sheetLayout.layoutParams = params
        slideRange = expandedHeight - collapsedHeight
    }

    /**
     * Settles after an emoji-list drag toward expandedHeight when up is true, else
     * collapsedHeight, using the shorter of the speed-based time and the distance's share of
     * animDuration.
     */
    private fun animateSettle(up: Boolean, velocity: Float) {
        // Cancelled first so two fling animators never write the height at once.
        if (flingAnimator != null) {
            flingAnimator!!.cancel()
        }
        val startHeight = sheetLayout.measuredHeight //  开始高度
        val distance = (if (up) expandedHeight else collapsedHeight) - startHeight  // 需要滑动的距离
        // 当速度小于最低惯性滑动速度,使用最小速度来计算
        val speed = (if (velocity.absoluteValue < minFlingVelocity) minFlingVelocity else velocity.absoluteValue) / 1000
        // E.g. distance 400 at 2 pixels per millisecond gives 200 ms.
        val scrollTime = (distance / speed).absoluteValue.toLong()  // 计算滑到底部或顶部需要多长时间
        // Example: distance = 600, velocity = 3000 px/s gives scrollTime 200ms, and 300 * 600 / 965 gives 186ms.
        // The shorter one, 186ms, is used.
        val adjustDuration = animDuration * distance.absoluteValue / (expandedHeight - collapsedHeight) // 根据滑动比例计算滑动时间
        // With a single value the animator runs from 0 to distance, an offset added to startHeight.
        flingAnimator = ValueAnimator.ofInt(distance).setDuration(
                if (scrollTime > adjustDuration) adjustDuration else scrollTime).also {
            it.setInterpolator(android.view.animation.LinearInterpolator())
        }

        flingAnimator?.addUpdateListener { animation ->
            val sheetLayoutParams = sheetLayout.layoutParams
            // startHeight is fixed when the settle begins, so each frame sets an absolute height
            // rather than adding to the previous one.
            sheetLayoutParams.height = startHeight + animation.animatedValue as Int
            if (sheetLayoutParams.height < collapsedHeight) {
                sheetLayoutParams.height = collapsedHeight
            } else if (sheetLayoutParams.height > expandedHeight) {
                sheetLayoutParams.height = expandedHeight
            }
            sheetLayout.layoutParams = sheetLayoutParams
        }
        flingAnimator?.start()
    }

    /**
     * Slides from the current height down to collapsedHeight, marking collapsed only when the
     * animation ends.
     */
    private fun animateToCollapsed() {
        val height = sheetLayout.measuredHeight
        // E.g. slideRange 1000, height 1370 and collapsedHeight 870 give 300 * 500 / 1000 = 150
        // ms.
        slideAnimator = ValueAnimator.ofInt(height, collapsedHeight).apply {
            // 根据当前位置和总距离计算动画执行的时间
            setDuration(animDuration * (height - collapsedHeight) / slideRange)
        }
        slideAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                collapsed = true
            }
        })
        slideAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val sheetLayoutParams = sheetLayout.layoutParams
            sheetLayoutParams.height = animation.animatedValue as Int
            // requestLayout applies the changed height without reassigning layoutParams.
            sheetLayout.requestLayout()
        })
        slideAnimator?.start()
    }

    private fun animateToExpanded() {
        val height = sheetLayout.measuredHeight
        // Mirrors animateToCollapsed toward expandedHeight; e.g. slideRange 1000, height 1070 and
        // expandedHeight 1870 give 300 * 800 / 1000 = 240 ms.
        slideAnimator = ValueAnimator.ofInt(height, expandedHeight).apply {
            // 根据当前位置和总距离计算动画执行的时间
            setDuration(animDuration * (expandedHeight - height) / slideRange)
        }
        slideAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                collapsed = false
            }
        })
        slideAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val sheetLayoutParams = sheetLayout.layoutParams
            sheetLayoutParams.height = animation.animatedValue as Int
            sheetLayout.requestLayout()
        })
        slideAnimator?.start()
    }

    /**
     * Defaults that ignore their argument, so the tab bar can fire before the caller sets its own
     * callbacks.
     */
    private object NoOpEmojiCallback : (Any?) -> Unit {
        override fun invoke(emoji: Any?) {
        }
    }


    private object NoOpDurationCallback : (Long) -> Unit {
        override fun invoke(duration: Long) {
        }
    }
}
