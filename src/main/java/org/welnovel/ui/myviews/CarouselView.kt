/*
 * Rotates through a list of items as a sliding avatar carousel. Two stacked image views show the
 * current and the next entry, and one ObjectAnimator slides the top view left by the view's width
 * to reveal the bottom one. Each animation start moves the index forward and rebinds both views.
 * Each animation end queues the next slide while the running flag is set, so the loop continues
 * until stopAutoScroll clears it. Only TLRPC.User items are drawn, and scrolling can also be
 * started or stopped by a NotificationCenter event that carries this view's token.
 */
package org.welnovel.ui.myviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import kotlin.math.max

class CarouselView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NotificationCenter.NotificationCenterDelegate {

    /**
     * Top layer and the only view the animator moves; it is added after downsideImageView so it
     * draws above it.
     */
    private val upsideImageView: BackupImageView by lazy { BackupImageView(context) }
    private val downsideImageView: BackupImageView by lazy { BackupImageView(context) }
    /**
     * One fallback drawable per image view (index 1 for the top view, 0 for the bottom), so
     * filling one view's fallback avatar does not change the other's.
     */
    private val imageViews: Array<AvatarDrawable> by lazy {
        Array<AvatarDrawable>(2) { AvatarDrawable() }.apply {
            for (i in 0 until 2) {
                get(i).setTextSize(AndroidUtilities.dp(10.0f))
            }
        }
    }
    private val currentAccount = UserConfig.selectedAccount

    val items = arrayListOf<TlObject>()
    private var currentIndex = -1
    /**
     * Width and height joined as "w_h", e.g. "120_80", recomputed on every measure and passed as
     * the image filter when loading.
     */
    private var measureKey = ""
    /**
     * Set by startAutoScroll and cleared by stopAutoScroll; scheduleNextSlide restarts the
     * animator only while it is true.
     */
    private var running = false
    var autoScrollEnabled = true
    /**
     * Compared by equality with args[0] of carouselStateChanged; the default is a fresh object
     * that no sender holds, so events reach this view only after a caller assigns a shared token.
     */
    var token = Any()

    /**
     * Created on first access, which captures the width at that moment; onMeasure later replaces
     * the target value so the slide distance follows the current width. The 2000 ms start delay is
     * how long each item stays before its 300 ms slide.
     */
    private val slideAnimator by lazy {
        ObjectAnimator.ofFloat(upsideImageView, "translationX", -measuredWidth.toFloat())
            .apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        FileLog.debug("CarouselView onAnimationEnd")
                        scheduleNextSlide()
                    }

                    override fun onAnimationStart(animation: Animator) {
                        FileLog.debug("CarouselView onAnimationStart")
                        prepareNextSlide()
                    }
                })
                duration = 300
                interpolator = DecelerateInterpolator()
                startDelay = 2000
            }
    }

    init {
        addView(downsideImageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        addView(upsideImageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
    }

    companion object {
        const val STATE_IDLE = 0
        val ACTION_START = 1
    }

    /**
     * Called at each animation start. It moves one item forward, snaps the top view back in place,
     * then puts the new current item on top and the following item underneath, so the slide
     * reveals the next item.
     */
    private fun prepareNextSlide() {
        currentIndex++
        upsideImageView.translationX = 0f
        bindItem(getCurrentItem(), upsideImageView)
        bindItem(getNextItem(), downsideImageView)
    }

    /**
     * Wraps an index that has run past the end back to 0 and stores it, e.g. with 3 items an index
     * of 3 becomes 0.
     */
    private fun getCurrentItem(): TlObject {
        if (currentIndex < 0 || currentIndex >= items.size) {
            currentIndex = 0
        }
        return getItemAt(currentIndex)
    }

    /**
     * Never indexes out of range: an empty list yields a new blank TlObject, which bindItem
     * ignores, and any out-of-range index falls back to the first item, so the item after the last
     * is items[0].
     */
    private fun getItemAt(index: Int): TlObject {
        return if (items.isEmpty()) {
            TlObject()
        } else {
            if (index < 0 || index >= items.size) {
                items[0]
            } else {
                items[index]
            }
        }
    }

    private fun getNextItem(): TlObject {
        return getItemAt(currentIndex + 1)
    }

    /**
     * Only TLRPC.User is handled; for other item types the view keeps whatever image it had.
     */
    private fun bindItem(item: TlObject, view: BackupImageView) {
        when (item) {
            is TLRPC.User -> bindPhoto(item, view, imageViews[if (view == upsideImageView) 1 else 0])
        }
    }

    private fun bindPhoto(
        user: TLRPC.User,
        view: BackupImageView,
        avatarDrawable: AvatarDrawable
    ) {
        val userPhoto = user.photo
        // Loads the large photo when the user has one and is not TL_userEmpty; otherwise fills the
        // avatar drawable from the user and shows it with no image location.
        if (userPhoto != null && user !is TLRPC.TL_userEmpty) {
            view.setImageWithExtension(userPhoto.photo_big, measureKey, null, null)
        } else {
            avatarDrawable.setInfo(user)
            view.setImageWithThumbSize(null, measureKey, avatarDrawable, 0)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the loop so the animator's end callback does not keep restarting it while the view
        // is detached.
        stopAutoScroll()
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.carouselStateChanged)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureKey = "${measuredWidth}_${measuredHeight}"
        // Keeps the slide distance equal to the new width, e.g. a 120 px wide view slides to -120.
        slideAnimator.setFloatValues(-measuredWidth.toFloat())
        if (visibility != View.GONE) {
            // Radius is the larger side, e.g. 120x80 gives 120; because this runs on every
            // measure, it overrides any value set through setImageSize.
            upsideImageView.setRoundRadius(max(measuredWidth, measuredHeight))
            downsideImageView.setRoundRadius(max(measuredWidth, measuredHeight))
        }
    }

    /**
     * Stops scrolling and shows the first item, but does not restart; callers must call
     * startAutoScroll again afterwards.
     */
    fun setItems(data: Collection<TlObject>) {
        stopAutoScroll()
        items.clear()
        items.addAll(data)
        resetSlides()
    }

    fun setImageSize(size: Int) {
        upsideImageView.setRoundRadius(size)
        downsideImageView.setRoundRadius(size)
    }

    /**
     * Subscribes to carouselStateChanged on every call, but starts the animator only when it is
     * not already running and there are at least two items, since a single item has nothing to
     * slide to.
     */
    fun startAutoScroll() {
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.carouselStateChanged)
        if (!running && items.size > 1) {
            running = true
            if (slideAnimator.isRunning) {
                slideAnimator.cancel()
            }
            slideAnimator.start()
        }
    }

    // args[0] is the token of the target carousel, args[1] tells whether to stop (0) or start scrolling
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.carouselStateChanged && args.size >= 2 && args[0] == token) {
            when (args[1]) {
                0 -> stopAutoScroll()
                ACTION_START -> startAutoScroll()
            }
        }
    }

    /**
     * running is cleared before cancel because cancelling a started animator delivers
     * onAnimationEnd, which would otherwise call scheduleNextSlide and start it again. Since the
     * observer is removed too, a later start notification no longer reaches this view;
     * startAutoScroll must be called directly.
     */
    fun stopAutoScroll() {
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.carouselStateChanged)
        running = false
        slideAnimator.cancel()
        upsideImageView.translationX = 0f
    }

    private fun scheduleNextSlide() {
        if (running) {
            if (items.isEmpty()) return
            slideAnimator.start()
        }
    }

    /**
     * Puts items[0] on the top view only; the bottom view is bound when the first slide starts.
     */
    private fun resetSlides() {
        currentIndex = 0
        upsideImageView.translationX = 0f
        bindItem(getCurrentItem(), upsideImageView)
    }
}
