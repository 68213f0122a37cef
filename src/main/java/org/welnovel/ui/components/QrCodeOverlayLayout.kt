/*
 * Overlays a QR scanner's camera preview. A QrCoverView fills the layout and marks the scan box;
 * below it sit a tip label and, under that, a "self QR" label. A flash toggle is placed against
 * the box's bottom edge. Taps on the self label and the flash toggle go to listener.
 * setFlashVisible shows or hides the toggle, and after each hide the next show blinks it once.
 * onLayout then lifts the toggle by its own height, so it rests above the box's bottom edge rather
 * than below it.
 */
package org.welnovel.ui.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.qrcode.view.QrCoverView
import org.welnovel.messenger.web.R

/**
 * 二维码预览层
 */
class QrCodeOverlayLayout @JvmOverloads @SuppressLint("ResourceType") constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    val qrCoverView: QrCoverView
    private lateinit var topLabel: TextView
    private lateinit var flashContainer: LinearLayout
    private lateinit var selfQrLabel: TextView
    private var flashAnimator: ObjectAnimator? = null
    var primaryValue: Int? = 0
    var secondaryValue: Int? = 0

    private lateinit var flashIcon: ImageView
    private lateinit var flashLabel: TextView
    var listener: QrActionListener? = null
    private var needsAnimation = false

    interface QrActionListener {
        fun onSelfQrClick()
        fun onFlashClick()
    }

    init {
        qrCoverView = QrCoverView(context, attrs)
        qrCoverView.setColorRes(R.color.colorPrimary)
        qrCoverView.setColor(resources.getColor(R.color.colorPrimary))
        qrCoverView.setBorderVisible(false)
        qrCoverView.setInsets(AndroidUtilities.dp(16f), AndroidUtilities.dp(3f))
        addView(qrCoverView, LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 0, 0, 0, 0, CENTER_IN_PARENT))

        topLabel = TextView(context)
        // The ids 1–3 let RelativeLayout rules refer to these children; selfQrLabel is placed
        // BELOW id 1.
        topLabel.setId(1)
        topLabel.setText(LocaleController.getString("QrCodeInBox", R.string.QrCodeInBox))
        topLabel.setBackgroundColor(Color.parseColor("#66000000"))
        topLabel.setTextColor(resources.getColor(R.color.divider))
        // Top margin is the box's bottom edge converted to dp plus 16, so the tip starts 16dp
        // under the box.
        addView(topLabel, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, ((qrCoverView.getOffsetY() + qrCoverView.getSize()) / AndroidUtilities.density + 16).toInt(), 0, 0, CENTER_HORIZONTAL))

        selfQrLabel = TextView(context)
        selfQrLabel.setId(2)
        selfQrLabel.setText(LocaleController.getString("SelfQRCode", R.string.SelfQRCode))
        selfQrLabel.setTextSize(18.0f)
        selfQrLabel.setTextColor(getResources().getColor(R.color.wave_color_2))
        addView(selfQrLabel, LayoutHelper.createRelative(-2.0f, -2.0f, 0, 16, 0, 0, CENTER_HORIZONTAL, RelativeLayout.BELOW, 1))
        selfQrLabel.setOnClickListener { listener?.onSelfQrClick() }

        flashContainer = LinearLayout(context)
        flashContainer.setVisibility(View.INVISIBLE)
        flashContainer.setOrientation(LinearLayout.VERTICAL)
        flashContainer.setGravity(Gravity.CENTER_HORIZONTAL)
        flashContainer.setId(3)
        addView(flashContainer, LayoutHelper.createRelative(
                LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                (-qrCoverView.getOffsetX().toInt() / AndroidUtilities.density).toInt(),
                ((qrCoverView.getOffsetY() + qrCoverView.getSize()) / AndroidUtilities.density - 16).toInt(),
                0, 0,
                CENTER_HORIZONTAL))
        flashContainer.setOnClickListener { listener?.onFlashClick() }

        flashIcon = ImageView(context)
        flashIcon.setBackground(null)
        flashIcon.setImageResource(R.drawable.flash_off)
        flashContainer.addView(flashIcon, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))

        flashLabel = TextView(context)
        flashLabel.setTextColor(Color.WHITE)
        flashLabel.setText(LocaleController.getString("TouchLightUp", R.string.TouchLightUp))
        flashContainer.addView(flashLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 8f, 0f, 0f))
    }

    /** Where the bottom of the scan box is, in dp from the top. */
    val topOffset: Float
        get() = (qrCoverView.getOffsetY() + qrCoverView.getSize()) / AndroidUtilities.density

    /** The "my QR code" label opens the user's own code. */
    fun setOnManualClickListener(onClick: () -> Unit) {
        // Replaces any existing listener, so after this call flash taps do nothing.
        listener = object : QrActionListener {
            override fun onSelfQrClick() = onClick()
            override fun onFlashClick() {}
        }
    }

    fun setTips(tips: String?) {
        // A null tip leaves the current label text unchanged.
        if (tips != null) setTopLabelText(tips)
    }

    /** Starts the scan line. */
    fun start() {
        qrCoverView.startScan()
    }

    fun hideSelfQrLabel() {
        selfQrLabel.setVisibility(View.GONE)
    }

    fun setTopLabelText(text: CharSequence) {
        topLabel.setText(text)
    }

    fun setFlashVisible(visible: Boolean) {
        if (visible) {
            flashContainer.setVisibility(View.VISIBLE)
            // While a blink is running, showing again leaves it to finish.
            if (flashAnimator?.isRunning == true) {
                return
            }
            flashAnimator?.cancel()
            // The animator is created once and reused. Its end listener puts alpha back to 1, so
            // the toggle stays visible after a blink ends or is cancelled.
            if(flashAnimator==null) flashAnimator=ObjectAnimator.ofFloat(flashContainer, "alpha", 1.0f, 0.0f).setDuration(300).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        flashContainer.alpha=1f
                    }
                })
            }
            // needsAnimation starts false, so the first show does not blink; only a show that
            // follows a hide does.
            if (!needsAnimation) {
                return
            }
            needsAnimation = false
            flashAnimator?.run {
                // Two reverse repeats run three passes, 1→0, 0→1, 1→0, and the end listener then
                // restores alpha 1.
                repeatCount = 2
                repeatMode = ValueAnimator.REVERSE
                start()
            }
        } else {
            flashContainer.setVisibility(View.INVISIBLE)
            flashAnimator?.cancel()
            // Flags the next show to blink.
            needsAnimation = true
        }
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Shift the first visible LinearLayout (the flash toggle) up by its own height
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Only GONE children are skipped, so a hidden flash toggle, which is INVISIBLE, is
            // still moved.
            if (child == null || child.visibility == View.GONE) {
                continue
            }
            if (child is LinearLayout) {
                val top = child.getTop() - child.measuredHeight
                // Both edges move up by the measured height. Because super.onLayout has just
                // placed the child again, the shift does not build up across layout passes.
                child.layout(child.left, top, child.right, child.bottom - child.measuredHeight)
                break
            }
        }
    }

    fun setFlashOn(on: Boolean) {
        // The icon and label switch together: when off, the label invites a tap to turn the light
        // on; when on, it offers to turn it off.
        if (!on) {
            flashIcon.setImageResource(R.drawable.flash_off)
            flashLabel.setText(LocaleController.getString("TouchLightUp", R.string.TouchLightUp))
        } else {
            flashIcon.setImageResource(R.drawable.flash_on)
            flashLabel.setText(LocaleController.getString("TouchOff", R.string.TouchOff))
        }
    }
}
