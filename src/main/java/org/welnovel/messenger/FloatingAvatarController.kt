/*
 * Keeps one draggable avatar window on a window overlay, plus a bottom background panel and a
 * close view that appear while the avatar is dragged. createView builds the avatar view, feeds its
 * touches first to a GestureDetector and then to raw-event handling, and adds the two helper
 * windows. GestureListener holds the per-gesture state: idle, scrolling, direction flags, fling
 * distance and press time. The raw handler reads that state on ACTION_MOVE and ACTION_UP and
 * clears it with reset. On release the avatar snaps to a side edge and animateFloatingViews fades
 * the panel out; context must be set before createView runs.
 */
package org.welnovel.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.FloatingView
import org.welnovel.ui.components.LayoutHelper
import kotlin.math.abs

/**
 * The private constructor means callers obtain the controller through instance, so its views and
 * gesture state are shared by every caller.
 */
class FloatingAvatarController private constructor() : WindowOverlay() {

    companion object {
        // 懒汉模式
        private val instanceLazy = lazy { FloatingAvatarController() }
        /**
         * The first read builds the controller through Kotlin's lazy, whose default mode
         * synchronizes that first build; later reads return the same object.
         */
        val instance: FloatingAvatarController
            get() = instanceLazy.value
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it must
     * be set before createView.
     */
    lateinit var context: Context

    /**
     * Shows the avatar of the chat, user or participant (the first nonzero id) floating over the
     * other apps, with its background and close windows.
     */
    fun showAvatar(accountId: Int, chatId: Int, userId: Int, encId: Int) {
        addView(accountId, chatId, userId, encId)
    }

    /**
     * Assigned only in createView and its helpers; hide, show and gesture code reads them, so
     * calling those first throws.
     */
    private lateinit var floatingAvatarView: FloatingView
    private lateinit var floatingBackgroundView: FloatingView
    private lateinit var closeView: FloatingView

    private var avatarImageView: BackupImageView? = null
    /**
     * The chat's small photo, otherwise the user's; it is a field of a singleton, so with neither
     * present it keeps whatever an earlier createView stored.
     */
    private var avatarPhotoSmall: TLRPC.FileLocation? = null
    private var avatarImageLocation: AvatarDrawable? = null

    /**
     * Replaced on each animateFloatingViews call; keeping it in a field lets the next call cancel
     * the previous panel animation.
     */
    private var animatorSet: AnimatorSet = AnimatorSet()
    private var gestureDetector: GestureDetector? = null
    /**
     * Created on the first onDown and reused; the same instance is posted on each down and
     * cancelled on fling or release.
     */
    private var hideRunnable: HideRunnable? = null

    private var floatingBackgroundParams: WindowManager.LayoutParams? = null
    private var closeViewParams: WindowManager.LayoutParams? = null

    /**
     * Used as a dp value for the round radius, the right snap offset and the vertical clamp, and
     * as the frame size handed to LayoutHelper.
     */
    val avatarSize = 64f
    /**
     * For example, at density 2 on a 1080 px wide screen, a left snap sets x to -16 and a right
     * snap sets x to 1080 - dp(56) = 968.
     */
    val edgeMargin = 8f

    /**
     * Index 0 is transparent and index 1 opaque; showing fades from 0 to 1 and hiding fades from 1
     * to 0.
     */
    private val alphaRange = arrayOf(0f, 1f)

    private val gestureListener = GestureListener()

    /**
     * Adds a full-width window dp(136) tall at the bottom; it starts invisible, and
     * showFloatingViews makes it visible.
     */
    fun createBackgroundView() {
        floatingBackgroundView = FloatingView(context, null)
        floatingBackgroundView.setBackgroundResource(R.drawable.floating_close_view_background)
        floatingBackgroundView.visibility = View.INVISIBLE

        floatingBackgroundParams = createLayoutParams()?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = AndroidUtilities.dp(136f)
            gravity = Gravity.BOTTOM or Gravity.CENTER
        }
        addView(floatingBackgroundView, floatingBackgroundParams)
    }

    fun createCloseView() {
        closeView = FloatingView(context, null)
        closeView.addView(ImageView(context).apply {
            this.setImageResource(R.drawable.ic_launcher)
        }, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // These params are also stored in closeView.windowParams, which the windowParamsY
        // animators in animateFloatingViews move.
        closeViewParams = createLayoutParams()?.apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER
        }
        closeView.windowParams = closeViewParams

        addView(closeView, closeViewParams)
    }

    fun hideFloatingViews() {
        // Guarding on visibility means repeated release or timeout calls start no fade once the
        // panel is already hidden.
        if (floatingBackgroundView.visibility == View.VISIBLE) {
            animateFloatingViews(alphaRange[1], alphaRange[0])
        }
    }

    /**
     * 出现/隐藏关闭面板的动画
     */
    fun animateFloatingViews(alphaFrom: Float, alphaTo: Float, isShow: Boolean = false) {
        // The running set is cancelled and a fresh one is built, since a set keeps every animator
        // it was ever given.
        animatorSet.cancel()
        animatorSet = AnimatorSet()
        // Only the background's alpha is animated; closeView changes only through its y position
        // and direct visibility changes.
        val animator = ObjectAnimator.ofFloat(floatingBackgroundView, "alpha", alphaFrom, alphaTo)
        // The duration applies to each child, so a show is a 300 ms fade followed by a 300 ms
        // slide.
        animatorSet.duration = 300L
        // 从无到有
        if (isShow) {
            // For example, with a status bar of 60, a close view 100 tall and density 2, it slides
            // from -160 to 240 - 100 = 140.
            val closeViewAnim = ObjectAnimator.ofFloat(closeView, "windowParamsY",
                    -(AndroidUtilities.statusBarHeight + closeView.height).toFloat(),
                    (AndroidUtilities.dp(120f) - closeView.height).toFloat())
            animatorSet.playSequentially(animator, closeViewAnim)
        } else {
            // 关闭操作
            // windowParamsY 不大于 0 或按压时长不足长按时间时，直接隐藏 closeView，否则运行关闭动画
            if (closeView.windowParamsY <= 0 || gestureListener.pressDuration < ViewConfiguration.getLongPressTimeout()) {
                // This path runs when the close view sits at y 0 or below, or when the drag lasted
                // less than the long-press timeout; the view vanishes at once with no slide.
                closeView.visibility = View.INVISIBLE
                // 仅变更透明度
                animatorSet.play(animator)
            } else {
                // This runs the reverse of the show slide, at the same time as the fade.
                val closeViewAnim = ObjectAnimator.ofFloat(closeView, "windowParamsY",
                        (AndroidUtilities.dp(120f) - closeView.height).toFloat(),
                        -(AndroidUtilities.statusBarHeight + closeView.height).toFloat())
                // 透明度和位置同时变化
                animatorSet.playTogether(animator, closeViewAnim)
            }
        }
        // The listener is on the alpha animator, not the set, so on show it fires when the fade
        // ends, which is when the slide starts.
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isShow) {
                    floatingBackgroundView.visibility = View.VISIBLE
                    closeView.visibility = View.VISIBLE
                } else {
                    closeView.visibility = View.INVISIBLE
                    floatingBackgroundView.visibility = View.INVISIBLE
                }
            }
        })
        animatorSet.start()
    }

    fun showFloatingViews() {
        // This acts only during a scroll and only while the panel is hidden, so the many onScroll
        // calls of one drag start a single show.
        if (gestureListener.isScrolling) {
            if (floatingBackgroundView.visibility != View.VISIBLE) {
                // Resetting y first makes the slide begin from its start value wherever the last
                // hide left closeView.
                closeView.windowParamsY = -(AndroidUtilities.statusBarHeight + closeView.height).toFloat()
                floatingBackgroundView.visibility = View.VISIBLE
                animateFloatingViews(alphaRange[0], alphaRange[1], true)
            }
        }
    }

    /**
     * Returns the avatar view, while the background and close windows are added directly through
     * addView.
     */
    override fun createView(): View {
        floatingAvatarView = object : FloatingView(context, null) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                // The detector sees each event first, so on a move past the touch slop onScroll
                // clears isIdle before the check below, and that same move already drags the
                // avatar.
                val result = gestureDetector?.onTouchEvent(event) ?: super.onTouchEvent(event)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // This sets the baseline that the first moveWithTouch measures deltaY
                        // from.
                        gestureListener.recordDownPosition(event)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // follow finger
                        if (!gestureListener.isIdle) {
                            gestureListener.moveWithTouch(event)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Release order: end the scroll, cancel the pending HideRunnable,
                        // unshrink, snap if dragged, fade the panel, then reset. hideFloatingViews
                        // still sees pressDuration because reset leaves it untouched.
                        gestureListener.isScrolling = false
                        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
                        gestureListener.restoreScale()

                        // A tap leaves isIdle true, so no snap happens here; onSingleTapConfirmed
                        // moves the avatar to the corner instead.
                        if (!gestureListener.isIdle) {
                            gestureListener.snapToEdge()
                        }

                        hideFloatingViews()
                        gestureListener.reset()
                    }
                }
                return result
            }
        }
        gestureDetector = GestureDetector(context, gestureListener).apply {
            // With long press disabled, a held finger still yields onScroll and onFling rather
            // than ending in onLongPress.
            setIsLongpressEnabled(false)
        }

        // moveWithTouch writes x and y into this shared params object and passes it to updateView.
        floatingAvatarView.windowParams = layoutParams
        floatingAvatarView.layoutParams = LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        avatarImageView = BackupImageView(context).apply {
            setRoundRadius(AndroidUtilities.dp(avatarSize))
        }

        avatarImageLocation = AvatarDrawable()
        // The chat takes precedence, and the user is consulted only when chat is null.
        chat?.let {
            avatarPhotoSmall = it.photo?.photo_small
            avatarImageLocation?.setInfo(it)
        } ?: user?.let {
            avatarPhotoSmall = it.photo?.photo_small
            avatarImageLocation?.setInfo(it)
        }
        avatarImageView?.setImageWithThumb(avatarPhotoSmall, "50_50", avatarImageLocation)
        floatingAvatarView.addView(avatarImageView, LayoutHelper.createFrame(avatarSize.toInt(), avatarSize.toInt()))

        createBackgroundView()
        createCloseView()
        return this.floatingAvatarView
    }

    /**
     * This runs one long-press timeout after a down unless a fling or a release cancels it. It
     * shows the panel if a drag is under way and hides it otherwise.
     */
    inner class HideRunnable : Runnable {
        override fun run() {
            if (gestureListener.isScrolling) {
                showFloatingViews()
            } else {
                hideFloatingViews()
            }
        }
    }

    /**
     * One instance serves both the detector callbacks and the raw handler in createView, so both
     * read the same flags.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * After the first move these hold the previous touch point, not the original down point,
         * because moveWithTouch overwrites them.
         */
        private var downRawX = 0f
        private var downRawY = 0f
        private var lastRawX = 0f
        private var lastRawY = 0f
        private var deltaX = 0F
        private var deltaY = 0F

        /**
         * snapY survives reset, and flingY is half of the fling's absolute vertical velocity, or 0
         * when no fling happened.
         */
        private var snapX = 0
        private var snapY = 0
        private var flingY = 0

        /**
         * This becomes false once a scroll or fling starts, and true after a tap or reset; it
         * gates dragging and edge snapping.
         */
        var isIdle = true
            private set
        var isScrolling = false
        var isFlinging = false
            private set

        /**
         * scrolledRight and scrolledLeft come from onFling and choose the snap side; the Only
         * flags come from onScroll and decide whether flingY is subtracted or added.
         */
        private var scrolledRight = false
        private var scrolledLeft = false
        private var scrolledDown = false
        private var scrolledUp = false
        private var scrolledDownOnly = false
        private var scrolledUpOnly = false

        var downTime = 0L
            private set
        /**
         * This is the time from onDown to the latest onScroll; reset does not clear it.
         */
        var pressDuration = 0L
            private set

        private val scaleRange = arrayOf(1f, 0.9f)

        /**
         * Animates both window coordinates from their current values to dp(8) over 500 ms with
         * overshoot; a missing params object starts the animation from 0.
         */
        private fun animateToCorner() {
            val movingSet = AnimatorSet()
            movingSet.duration = 500
            movingSet.interpolator = OvershootInterpolator()

            val animX = ObjectAnimator.ofFloat(floatingAvatarView, "windowParamsX", floatingAvatarView.windowParams?.x?.toFloat()
                    ?: 0f, AndroidUtilities.dp(8f).toFloat())
            val animY = ObjectAnimator.ofFloat(floatingAvatarView, "windowParamsY", floatingAvatarView.windowParams?.y?.toFloat()
                    ?: 0f, AndroidUtilities.dp(8f).toFloat())
            movingSet.playTogether(animX, animY)
            movingSet.start()
        }

        private fun clampY(currentY: Int, roundRadius: Float): Int {
            val minY = 0
            // For example, with a 2000 px screen, a 60 px status bar and density 2, maxY = 2000 -
            // 60 - 128 = 1812.
            val maxY = (AndroidUtilities.displayMetrics.heightPixels - AndroidUtilities.statusBarHeight - AndroidUtilities.dp(roundRadius))
            return when {
                currentY < minY -> minY
                currentY > maxY -> maxY
                else -> currentY
            }
        }

        private fun animateScale(from: Float, to: Float) {
            val scaleSet = AnimatorSet()
            val scaleAnimX = ObjectAnimator.ofFloat(avatarImageView, "scaleX", from, to)
            val scaleAnimY = ObjectAnimator.ofFloat(avatarImageView, "scaleY", from, to)
            scaleSet.duration = 300
            scaleSet.playTogether(scaleAnimX, scaleAnimY)
            scaleSet.start()
        }

        fun snapToEdge() {
            val screenWidth = AndroidUtilities.displayMetrics.widthPixels
            // && binds tighter than ||, so scrolledLeft alone forces the left edge; otherwise the
            // left edge needs x below half the width and no scrolledRight.
            snapX = when {
                floatingAvatarView.windowParams!!.x < screenWidth / 2 && !scrolledRight || scrolledLeft -> -AndroidUtilities.dp(edgeMargin)
                else -> screenWidth - AndroidUtilities.dp(avatarSize - edgeMargin)
            }

            // Both Only flags can be true, and then the down case wins. With neither flag set,
            // snapY keeps the value from the previous snap before clamping.
            if (scrolledDownOnly) {
                snapY = floatingAvatarView.windowParams!!.y - flingY
            } else if (scrolledUpOnly) {
                snapY = floatingAvatarView.windowParams!!.y + flingY
            }
            snapY = clampY(snapY, avatarSize)

            val movingSet = AnimatorSet()
            val animX = ObjectAnimator.ofFloat(floatingAvatarView, "windowParamsX",
                    floatingAvatarView.windowParams?.x?.toFloat() ?: 0f, snapX.toFloat())
            movingSet.duration = 500
            movingSet.interpolator = OvershootInterpolator()

            val animY = ObjectAnimator.ofFloat(floatingAvatarView, "windowParamsY",
                    floatingAvatarView.windowParams?.y?.toFloat() ?: 0f, snapY.toFloat())
            movingSet.playTogether(animX, animY)
            movingSet.start()
        }

        fun recordDownPosition(event: MotionEvent?) {
            event?.let {
                // A null event is ignored and the previous baseline stays.
                downRawX = event.rawX.toFloat()
                downRawY = event.rawY.toFloat()
            }
        }

        fun moveWithTouch(event: MotionEvent?) {
            if (event == null) return
            lastRawX = event.rawX.toFloat()
            lastRawY = event.rawY.toFloat()
            // x is the screen width minus the finger's rawX, for example 1080 - 900 = 180. y
            // instead grows by the step since the last event, for example 500 to 520 adds 20.
            deltaX = AndroidUtilities.displayMetrics.widthPixels - lastRawX
            deltaY = lastRawY - downRawY
            if (floatingAvatarView.windowParams != null) {
                floatingAvatarView.windowParams!!.x = deltaX.toInt()
                floatingAvatarView.windowParams!!.y += deltaY.toInt()
                updateView(floatingAvatarView, floatingAvatarView.windowParams)
            }
            // Moving the baseline makes each deltaY an incremental step rather than the total
            // distance since the down.
            downRawX = lastRawX
            downRawY = lastRawY
        }

        /**
         * snapY, downTime, pressDuration and isFlinging are not cleared here.
         */
        fun reset() {
            scrolledRight = false
            scrolledLeft = false
            scrolledUp = false
            scrolledDown = false

            scrolledUpOnly = false
            scrolledDownOnly = false

            isIdle = true
            isScrolling = false

            flingY = 0

            downRawX = 0f
            downRawY = 0f
            lastRawX = 0f
            lastRawY = 0f
            deltaX = 0f
            deltaY = 0f
        }

        fun restoreScale() {
            // This always starts from 0.9, so a release without a show press also snaps the image
            // to 0.9 before growing back to 1.
            animateScale(scaleRange[1], scaleRange[0])
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // A confirmed tap moves the avatar to the corner rather than to a side edge.
            isIdle = true
            animateToCorner()
            return super.onSingleTapConfirmed(e)
        }

        override fun onDown(e: MotionEvent): Boolean {
            downTime = System.currentTimeMillis()
            if (hideRunnable == null) {
                hideRunnable = HideRunnable()
            }
            // Each down reposts the same runnable after the long-press timeout; a fling or release
            // cancels it first.
            AndroidUtilities.runOnUIThread(hideRunnable, ViewConfiguration.getLongPressTimeout().toLong())
            return super.onDown(e)
        }

        override fun onShowPress(e: MotionEvent) {
            super.onShowPress(e)
            isFlinging = false
            // This shrinks the image to 0.9 once the detector reports a steady press.
            animateScale(scaleRange[0], scaleRange[1])
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            AndroidUtilities.cancelRunOnUIThread(hideRunnable)
            isIdle = false
            isScrolling = false
            isFlinging = true

            FileLog.log("aa@ onFling")
            FileLog.log("onFling velocityX:$velocityX velocityY:$velocityY e1x:${e1?.rawX} e2x:${e2.rawX}" +
                    " e1y:${e1?.rawY} e2y:${e2.rawY}")

            e1?.let {
                // There is a 10 px horizontal dead zone: a start rawX more than 10 above the end
                // sets scrolledRight, more than 10 below sets scrolledLeft, and anything else
                // clears both.
                if (e1.rawX - e2.rawX > 10) {
                    scrolledRight = true
                    scrolledLeft = false
                } else if (e1.rawX - e2.rawX < -10) {
                    scrolledLeft = true
                    scrolledRight = false
                } else {
                    scrolledRight = false
                    scrolledLeft = false
                }

                // For example, a velocityY of -3000 gives a flingY of 1500 px.
                val finalY = abs(velocityY) / 2
                // A start rawY below the end rawY sets scrolledUp; an equal or higher start sets
                // scrolledDown.
                if (e1.rawY - e2.rawY < 0) {
                    scrolledUp = true
                    scrolledDown = false
                } else {
                    scrolledDown = true
                    scrolledUp = false
                }
                flingY = finalY.toInt()
                FileLog.log("finalY:$finalY")
            } ?: run {
                scrolledRight = false
                scrolledLeft = false
                scrolledUpOnly = false
                scrolledDownOnly = false
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            isScrolling = true
            isIdle = false

            e1?.let {
                // Each call only sets one flag, and both are cleared only when the Y values are
                // equal, so both flags can end up true during one drag.
                if (e1.rawY - e2.rawY < 0) {
                    scrolledUpOnly = true
                } else if (e1.rawY - e2.rawY > 0) {
                    scrolledDownOnly = true
                } else {
                    scrolledUpOnly = false
                    scrolledDownOnly = false
                }
            }
            // This shows the panel as soon as a drag starts, without waiting for HideRunnable.
            showFloatingViews()
            FileLog.log("aa@ onScroll")
            pressDuration = System.currentTimeMillis() - downTime
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }
}
