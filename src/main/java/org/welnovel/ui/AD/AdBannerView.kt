/*
 * A banner that shows either an image ad or a text ad in an inflated layout, along with an ad mark
 * and a close button. loadImage and setAdText each switch which of the image and text views is
 * visible and move the shared mark view through one of the two style helpers, so whichever of them
 * runs last decides the look. Callers attach callbacks with setCloseClickListener and
 * setClickListener, and toggle the whole banner with show and hide. Colour strings go through
 * Color.parseColor, which throws IllegalArgumentException on formats it cannot parse.
 */
package org.welnovel.ui.AD

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.databinding.AdTextBinding
import org.welnovel.messenger.web.R

class AdBannerView : RelativeLayout {

    private var adStyle = 0
    /**
     * Assigned in the constructor, so it is non-null for the life of the view.
     */
    private var binding: AdTextBinding?=null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding =AdTextBinding.inflate(LayoutInflater.from(context),this,true)
        // Enlarges the close view's touch area by 30 so it is easier to hit than its drawn size.
        AndroidUtilities.expandViewTouchArea(binding?.closeView, 30)
    }

    /**
     * Glide.with throws on a destroyed activity, so loadImage checks this before it starts a
     * request.
     */
    private fun isActivityGone(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /**
     * Anchors the mark to the top with 4 dp top and start margins. It removes the vertical
     * centring that applyIconLargeStyle adds.
     */
    private fun applyIconSmallStyle() {
        binding?.adMarkView?.setImageResource(R.drawable.icon_ad_28)
        // The cast throws if the mark view is missing or its params are not RelativeLayout params.
        val adMarkViewLayout = binding?.adMarkView?.layoutParams as RelativeLayout.LayoutParams
        adMarkViewLayout.topMargin = AndroidUtilities.dp(4f)
        adMarkViewLayout.removeRule(CENTER_VERTICAL)
        adMarkViewLayout.setMarginStart(AndroidUtilities.dp(4f))
        // Setting the params again makes the edited margins and rules take effect in the next
        // layout.
        binding?.adMarkView?.setLayoutParams(adMarkViewLayout)
    }

    private fun applyIconLargeStyle() {
        binding?.adMarkView?.setImageResource(R.drawable.icon_ad_24)
        val adMarkViewLayout = binding?.adMarkView?.layoutParams as RelativeLayout.LayoutParams
        adMarkViewLayout.setMarginStart(AndroidUtilities.dp(10f))
        // Each style clears what the other sets on the shared params, so switching style leaves
        // no earlier top margin or centring rule behind.
        adMarkViewLayout.topMargin = 0
        adMarkViewLayout.addRule(CENTER_VERTICAL)
        binding?.adMarkView?.setLayoutParams(adMarkViewLayout)
    }

    /**
     * Each call replaces the previous close listener.
     */
    fun setCloseClickListener(callback: () -> Unit) {
        binding?.closeView?.setOnClickListener { view ->
            onCloseClick(callback, view)
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setClickListener(callback: () -> Unit) {
        setOnClickListener { view ->
            onTapClick(callback, view)
        }
    }

    fun setTitleColor(color: String) {
        binding?.adTextView?.setTextColor(Color.parseColor(color))
    }

    fun setBackgroundColorHex(color: String) {
        binding?.chatContainerView?.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * Returns with nothing changed if the activity is null or gone or the file does not exist.
     * Errors are logged, not thrown.
     */
    fun loadImage(image: File, activity: Activity?) {
        if (activity == null) {
            return
        }

        try {
            if (image.exists() && !isActivityGone(activity)) {
                applyIconSmallStyle()
                binding?.adImageView?.setVisibility(View.VISIBLE)
                binding?.adMarkView?.visibility = View.VISIBLE
                binding?.adTextView?.setVisibility(View.GONE)
                // Paints the banner itself white. setBackgroundColorHex colours only the inner
                // container.
                setBackgroundColor(Color.WHITE)
                val glide = Glide.with(activity)
                // With DiskCacheStrategy.NONE, Glide skips its disk cache and reads the file on
                // each load.
                val request = glide.load(image).diskCacheStrategy(DiskCacheStrategy.NONE)
                // If binding is null, this throws inside the try and is only logged.
                request.into(binding!!.adImageView)
            }
        } catch (e: Exception) {
            FileLog.w("load chat image ad error", e)
        }
    }

    /**
     * Switches to text mode. The white background that loadImage may have set is not reset here.
     */
    fun setAdText(text: String) {
        applyIconLargeStyle()
        binding?.adTextView?.setText(text)
        binding?.adImageView?.visibility = View.GONE
        binding?.adTextView?.setVisibility(View.VISIBLE)
        binding?.adMarkView?.visibility = View.VISIBLE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * Both helpers ignore the view and only run the callback.
     */
    companion object {
        private fun onCloseClick(callback: () -> Unit, view: View) {
            callback.invoke()
        }

        private fun onTapClick(callback: () -> Unit, view: View) {
            callback.invoke()
        }
    }
}
