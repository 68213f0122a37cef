/*
 * A slide-up notice bar that shows a message with an optional Undo action and one of three leading
 * visuals: a Lottie animation, a document image, or a countdown progress ring. show() finishes any
 * active notice and runs its done callback, stores new done and cancel callbacks, and rebuilds the
 * children through prepare, applyContent and setContent. It then computes an offset that lifts the
 * bar above an anchor view and runs animateIn. The State enum gates undo, dismiss and completion
 * through isActive. A notice ends through the 5-second timer, the progress ring finishing,
 * dismiss(), detach (these run the done callback) or Undo (runs the cancel callback); each path
 * calls animateOut.
 */
package org.welnovel.ui.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import kotlin.jvm.JvmOverloads
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController.getString
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper.createFrame
import org.welnovel.ui.components.LayoutHelper.createLinear

/**
 * The constructor's dismissAction parameter is kept as a property but is not read by any method
 * shown here.
 */
class SnackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val dismissAction: () -> Unit = {}
) : LinearLayout(context, attrs, defStyleAttr) {

    // Chooses which Lottie composition showAnimation loads into animationView.
    enum class SnackIcon {
        MSG_PIN, COPY_LINK, COPY_TEXT, SAVE_IMAGE, ARCHIVE
    }

    // Left and right inset of the rounded background inside the view's bounds; used only by draw.
    private val horizontalInset = AndroidUtilities.dp(12.5f)
    // Bottom gap below the background, matching the bottom padding set in init so the children
    // stay within the drawn rectangle.
    private val verticalInset = AndroidUtilities.dp(16f)
    private val undoBackground: Drawable

    // Fires onFinish once, 5000 ms after start(), whatever timeout is passed to show, because the
    // tick interval equals the total time. It only runs when autoDismiss is set, and prepare
    // cancels it before every new show.
    private var autoDismissTimer = object : CountDownTimer(5000, 5000) {
        override fun onFinish() {
            onAutoDismiss()
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    // The three overlapping views in the icon slot; hideViews hides them all and setContent makes
    // at most one visible again.
    private val iconView: BackupImageView
    private val progressView: CountdownProgressView
    private val animationView: LottieAnimationView

    private val messageView: TextView
    private val actionView: TextView
    // Drives the show/hide flow: isActive is true only for SHOWING and SHOWED, so Undo, dismiss
    // and completeIfActive do nothing once hiding has begun.
    private var state: State
    // Both callbacks are swapped for no-ops after they run, so a later dismissal path does not
    // fire them again for the same notice.
    private var doneAction: () -> Unit = {}
    private var cancelAction: () -> Unit = {}
    // Replaced on every animateIn and animateOut; the old set is cancelled first, which fires its
    // own end listener.
    private var animatorSet = AnimatorSet()
    /**
     * the offset to be moved up to avoid anchor view
     */
    private var anchorOffset = 0f
    // True for the centered, icon and document modes, which use the fixed timer; false for the
    // progress mode, where the progress view ends the notice after its timeout.
    private var autoDismiss = false

    private enum class State {
        SHOWING, SHOWED, HIDING, HIDDEN
    }

    init {
        alpha = 0f
        // INVISIBLE rather than GONE keeps the view measured, so show can read measuredHeight to
        // compute offsets before the first animation.
        visibility = View.INVISIBLE
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = null
        isFocusable = true
        undoBackground = Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor(Theme.key_undo_background))
        setWillNotDraw(false)
        // The bottom padding equals verticalInset, the strip that draw leaves uncovered below the
        // background.
        setPadding(AndroidUtilities.dp(19.5f), 0, AndroidUtilities.dp(19.5f), verticalInset)

        // Three containers side by side: the icon slot, a message slot weighted 1 that takes the
        // remaining width, and the action slot.
        val iconContainer = FrameLayout(context)
        addView(
            iconContainer, createLinear(
                WRAP_CONTENT,
                WRAP_CONTENT, 0f, Gravity.CENTER_VERTICAL, 7.5f, 14f, 7.5f, 14f
            )
        )

        val messageContainer = FrameLayout(context)
        addView(
            messageContainer, createLinear(
                0,
                WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 7.5f, 14f, 7.5f, 14f
            )
        )

        val actionContainer = FrameLayout(context)
        addView(
            actionContainer, createLinear(
                WRAP_CONTENT,
                WRAP_CONTENT, 7.5f, 0f, 7.5f, 0f
            )
        )

        iconView = BackupImageView(context)
        iconView.visibility = View.GONE
        iconContainer.addView(iconView, createFrame(25, 25, Gravity.CENTER))
        progressView = CountdownProgressView(context)
        progressView.visibility = View.GONE
        iconContainer.addView(progressView, createFrame(23, 23, Gravity.CENTER))
        animationView = LottieAnimationView(context)
        animationView.visibility = View.GONE
        iconContainer.addView(animationView, createFrame(24, 24, Gravity.CENTER))


        messageView = TextView(context)
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        messageView.setTextColor(-0x1)
        messageContainer.addView(messageView, createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL))

        actionView = TextView(context)
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        actionView.setMaxLines(1)
        // updateAction sets this text again on every show.
        actionView.setText(getString("Undo", R.string.Undo))
        actionView.setTextColor(-0xb75201)
        actionView.setPadding(
            AndroidUtilities.dp2(7f), AndroidUtilities.dp2(7f),
            AndroidUtilities.dp2(7f), AndroidUtilities.dp2(7f)
        )
        actionView.isClickable = true
        // The click only acts while the notice is active, because undo checks isActive.
        actionView.setOnClickListener { undo() }
        actionContainer.addView(actionView, createLinear(WRAP_CONTENT, WRAP_CONTENT, 0f, Gravity.CENTER_VERTICAL))

        state = State.HIDDEN
    }

    // Loads the composition synchronously on the calling thread. If loading fails, res.value is
    // null and the previously set composition stays. Playback starts later, in animateIn's end
    // listener.
    private fun showAnimation(icon: SnackIcon) {
        animationView.visibility = View.VISIBLE
        when (icon) {
            SnackIcon.MSG_PIN -> {
                val res = LottieCompositionFactory.fromAssetSync(context, "json/anim/ZD.json")
                res.value?.let { animationView.setComposition(it) }
            }
            SnackIcon.COPY_LINK -> {
                val res = LottieCompositionFactory.fromAssetSync(context, "json/anim/LJ.json")
                res.value?.let { animationView.setComposition(it) }
            }
            SnackIcon.COPY_TEXT -> {
                val res = LottieCompositionFactory.fromAssetSync(context, "json/anim/FZ.json")
                res.value?.let { animationView.setComposition(it) }
            }
            SnackIcon.SAVE_IMAGE -> {
                val res = LottieCompositionFactory.fromAssetSync(context, "json/anim/CZFK.json")
                res.value?.let { animationView.setComposition(it) }
            }
            SnackIcon.ARCHIVE -> {
                val res = LottieCompositionFactory.fromRawResSync(context, R.raw.chats_archived)
                res.value?.let { animationView.setComposition(it) }
            }
        }
    }

    // Picks one mode in priority order: centered, then icon, then document, then progress. For
    // example, centered=true with an icon shows no icon, and timeout is used only in the last
    // branch, so showCentered's timeout of 2 still dismisses after the 5-second timer.
    private fun setContent(icon: SnackIcon?, document: TLRPC.Document?, timeout: Long, centered: Boolean) {
        if (centered) {
            autoDismiss = true
        } else if (icon != null) {
            autoDismiss = true
            showAnimation(icon)
        } else if (document != null) {
            autoDismiss = true
            setImage(document)
        } else {
            autoDismiss = false
            startProgress(timeout)
        }
    }

    private fun showIcon(icon: SnackIcon) {
        when (icon) {
            SnackIcon.SAVE_IMAGE -> {
                iconView.visibility = View.VISIBLE
                iconView.setImageDrawable2(ContextCompat.getDrawable(context, R.drawable.icon_toast_photo_saved))
            }
            else -> {}
        }
    }

    // Slides the bar down by its own height from its raised position while fading out, over 150
    // ms. When the set ends or is cancelled, it resets to HIDDEN, INVISIBLE and zero offsets.
    private fun animateOut() {
        // Cancelling first lets a running animateIn's listener set SHOWED before this method
        // overwrites the state with HIDING.
        animatorSet.cancel()
        state = State.HIDING
        alpha = 1f
        translationY = -anchorOffset
        animatorSet = AnimatorSet()
        animatorSet.setDuration(150)
        animatorSet.setInterpolator(AccelerateInterpolator())
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                onAnimationEnd(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                state = State.HIDDEN
                visibility = View.INVISIBLE
                translationY = 0f
                anchorOffset = 0f
            }
        })
        // For example, with anchorOffset 50 and height 100, translationY moves from -50 to 50, so
        // the bar finishes just below its resting position.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(this, "translationY", (measuredHeight - anchorOffset)),
            ObjectAnimator.ofFloat(this, "alpha", 0f)
        )
        animatorSet.start()
    }

    // Starts one full height below rest and at zero alpha, then rises to -anchorOffset while
    // fading in.
    private fun animateIn() {
        // Saved because cancelling a running animateOut fires its end listener, which resets
        // anchorOffset to 0.
        val offset = anchorOffset
        animatorSet.cancel()
        anchorOffset = offset
        state = State.SHOWING
        visibility = View.VISIBLE
        alpha = 0f
        translationY = measuredHeight.toFloat()
        animatorSet = AnimatorSet()
        animatorSet.setDuration(150)
        animatorSet.setInterpolator(AccelerateInterpolator())
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd(animation)
            }

            // Only the auto-dismiss modes play the Lottie view; in the progress mode animationView
            // is hidden anyway.
            override fun onAnimationEnd(animation: Animator) {
                state = State.SHOWED
                if (autoDismiss) {
                    animationView.playAnimation()
                }
            }
        })
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", -anchorOffset),
            ObjectAnimator.ofFloat(this, "alpha", 1f))
        animatorSet.start()
    }

    // Runs the cancel callback instead of the done callback, and leaves doneAction set until the
    // next show replaces it.
    private fun undo() {
        if (!isActive()) {
            return
        }

        animateOut()
        cancelAction()
        cancelAction = {}
        // Resets the progress ring so its finish callback does not run the done action after Undo.
        progressView.reset()

        if (autoDismiss) {
            autoDismissTimer.cancel()
        }
    }

    // Cancels the timer before new content so a previous notice's timer cannot end the new one.
    private fun prepare(text: CharSequence, icon: SnackIcon?, document: TLRPC.Document?,
                        action: Boolean, timeout: Long, centered: Boolean) {
        autoDismissTimer.cancel()
        hideViews()
        applyContent(text, icon, document, action, timeout, centered)
    }

    // Called by the timer with no isActive check. The timer is cancelled on undo, dismiss and
    // each new show.
    private fun onAutoDismiss() {
        doneAction()
        doneAction = {}
        animateOut()
    }

    // Used by show to finish a notice that is still on screen, running its done action before the
    // callbacks are replaced.
    private fun completeIfActive() {
        if (isActive()) {
            doneAction()
            doneAction = {}
            animateOut()
        }
    }

    // Public dismissal: it runs the done action, not the cancel action, and does nothing unless
    // the notice is showing.
    fun dismiss() {
        if (isActive()) {
            autoDismissTimer.cancel()
            doneAction()
            doneAction = {}
            progressView.reset()
            animateOut()
        }
    }

    fun isActive(): Boolean {
        return state == State.SHOWING || state == State.SHOWED
    }

    // Every child is hidden first so only the views chosen for the new content become visible.
    private fun hideViews() {
        iconView.visibility = View.GONE
        progressView.visibility = View.GONE
        animationView.visibility = View.GONE
        messageView.visibility = View.GONE
        actionView.visibility = View.GONE
    }

    private fun updateAction(action: Boolean) {
        actionView.setText(getString("Undo", R.string.Undo))
        actionView.visibility = if (action) View.VISIBLE else View.GONE
    }

    // When the timeout finishes, the ring's callback runs the done action and hides the bar. Here
    // autoDismiss is false, so the fixed timer is not started.
    private fun startProgress(timeout: Long) {
        progressView.visibility = View.VISIBLE
        progressView.start(timeout) {
            doneAction()
            doneAction = {}
            animateOut()
        }
    }

    // If the thumbnail or its location is null, iconView is made visible with no image set.
    private fun setImage(document: TLRPC.Document) {
        iconView.visibility = View.VISIBLE
        if (MessageObject.isStickerDocument(document)) {
            if (AppConfig.isAnimatedStickers()) {
                // Animated stickers load the full file. Otherwise the thumbnail's location is used
                // when present.
                iconView.setImageWithLocation(document, "60_60", MessageObject.getFileLocation(document), document.size)
            } else {
                document.thumb?.location?.let { iconView.setImageWithExtension(it, "60_60", "webp", null) }
            }
        } else {
            document.thumb?.location?.let { iconView.setImageWithExtension(it, "60_60", "webp", null) }
        }
    }

    // The gravity is changed in place on the existing layout params; centered messages sit in the
    // middle of the weighted message slot.
    fun setMessage(message: CharSequence, centered: Boolean) {
        (messageView.layoutParams as FrameLayout.LayoutParams).gravity = if (centered) Gravity.CENTER else Gravity.CENTER_VERTICAL
        messageView.visibility = View.VISIBLE
        messageView.text = message
    }

    private fun applyContent(text: CharSequence, icon: SnackIcon?, document: TLRPC.Document?,
                             action: Boolean, timeout: Long, centered: Boolean) {
        setContent(icon, document, timeout, centered)
        setMessage(text, centered)
        updateAction(action)
        // The timer starts after setContent has decided autoDismiss for this notice.
        if (autoDismiss) {
            autoDismissTimer.start()
        }
    }

    // Order matters here: the old notice completes before its callbacks are overwritten, and
    // prepare runs before the offset is computed.
    @JvmOverloads
    fun show(anchor: View?, text: CharSequence, icon: SnackIcon? = null,
             document: TLRPC.Document? = null, action: Boolean = false,
             doneAction: () -> Unit = {}, cancelAction: () -> Unit = {},
             timeout: Long = 5, centered: Boolean = false) {
        completeIfActive()

        this.doneAction = doneAction
        this.cancelAction = cancelAction

        prepare(text, icon, document, action, timeout, centered)

        // For example, with height 100, our top at 1800 and the anchor's top at 1850, the offset
        // is 50. translationY -50 puts our bottom at 1850, the anchor's top. With no anchor, the
        // bar rests at its laid-out position.
        val offset = if (anchor == null) {
            0f
        } else {
            val location = IntArray(2)
            anchor.getLocationInWindow(location)

            // moves our bottom up to the top of the anchor view
            val anchorTop = location[1]
            getLocationInWindow(location)

            val ourTop = location[1]
            (measuredHeight + ourTop - anchorTop).toFloat()
        }
        anchorOffset = offset
        animateIn()
    }

    /**
     * the snack will be guaranteed to show
     */
    @JvmOverloads
    fun showWithoutView(text: CharSequence, icon: SnackIcon? = null,
                        document: TLRPC.Document? = null, action: Boolean = false,
                        doneAction: () -> Unit = {}, cancelAction: () -> Unit = {},
                        timeout: Long = 5
    ) {
        // Passes no anchor, so the offset is 0 and the bar rests where the layout places it.
        show(null, text, icon, document, action, doneAction, cancelAction, timeout)
    }

    // Message-only mode: no icon, progress or action, and the 5-second timer dismisses it.
    fun showCentered(text: CharSequence) {
        show(null, text, timeout = 2, centered = true)
    }

    // Draws the rounded background before the children so they appear on top; its bottom stops
    // verticalInset above the view's bottom.
    override fun draw(canvas: Canvas) {
        undoBackground.setBounds(horizontalInset, 0, measuredWidth - horizontalInset, measuredHeight - verticalInset)
        undoBackground.draw(canvas)
        super.draw(canvas)
    }

    // Ending a notice on detach runs its done action rather than dropping it.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismiss()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        elevation = AndroidUtilities.dpF(2f)
    }

    // Static helpers that accept a nullable view and do nothing when it is null.
    companion object {

        @JvmOverloads
        fun showWithView(snackView: SnackView?, anchor: View?, text: CharSequence, icon: SnackIcon? = null,
                         document: TLRPC.Document? = null, action: Boolean = false,
                         doneAction: () -> Unit = {}, cancelAction: () -> Unit = {},
                         timeout: Long = 5
        ) {
            // Leaves centered at its default of false.
            snackView?.show(anchor, text, icon, document, action, doneAction, cancelAction, timeout)
        }

        @JvmOverloads
        fun showTextOnlyWithDuration(snackView: SnackView?, text: CharSequence, icon: SnackIcon? = null,
                                     document: TLRPC.Document? = null, action: Boolean = false,
                                     doneAction: () -> Unit = {}, cancelAction: () -> Unit = {},
                                     timeout: Long = 5
        ) {
            snackView?.showWithoutView(text, icon, document, action, doneAction, cancelAction, timeout)
        }

        fun showCentered(snackView: SnackView?, text: CharSequence) {
            snackView?.showCentered(text)
        }
    }

}
