/*
 * Shows a rounded notice with a small avatar, a formatted count and an arrow, and pops it in or
 * hides it as the count changes. updateCount is the entry point: a positive count fills the text
 * and loads the avatar through loadAvatar. Only when the view was GONE does it also play a scale
 * animation from 0 through 1.2 to 1 over 300 ms. The AnimatorSet is built on the first show and
 * reused, and the view's visibility serves as the shown-or-hidden state.
 */
package org.welnovel.ui.nearby.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NearbyNotifyData
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper

class GreetNotifyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var avatarView: BackupImageView? = null
    var countView: TextView? = null
    /**
     * Stays null until the first show builds it, then is kept and reused for every later show.
     */
    var animatorSet: AnimatorSet? = null

    init {
        background = GradientDrawable().also {
            it.cornerRadius = AndroidUtilities.dp(15f).toFloat()
            it.setColor(Theme.getColor("key_greeter_notifybg"))
        }
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        avatarView = BackupImageView(context).also {
            it.setRoundRadius(AndroidUtilities.dp(10f))
            addView(it, LayoutHelper.createLinear(20, 20, 5f, 0f, 0f, 0f))
        }
        countView = TextView(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
            it.setTextColor(Theme.getColor("key_shareGameTitle"))
            addView(it, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5f, 0f, 0f, 0f))
        }
        ImageView(context).also {
            it.setImageResource(R.drawable.btn_newchat_arrow_r)
            addView(it, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, 10, 5f, 0f, 5f, 0f))
        }
    }

    /**
     * The AvatarDrawable is the placeholder for the image load; with null data it gets no user
     * info and the image source is null as well.
     */
    private fun loadAvatar(notifyData: NearbyNotifyData?) {
        val avatarDrawable = AvatarDrawable()
        avatarDrawable.setTextSize(AndroidUtilities.dp(8f))
        if (notifyData != null) {
            avatarDrawable.setInfo(notifyData.uid, notifyData.first_name, notifyData.last_name, false)
        }
        avatarView?.setImageWithThumb(notifyData?.fileLocation, "20_20", avatarDrawable)
    }

    fun updateCount(notifyData: NearbyNotifyData?) {
        // Null data or a count of 0 or less falls to the else branch and hides the view; for
        // example, a count of 3 formats the greetNotifyCount string with 3.
        if (notifyData != null && notifyData.count > 0) {
            countView?.let {
                it.text = String.format(
                        LocaleController.getString("greetNotifyCount", R.string.greetNotifyCount), notifyData.count)
            }
            loadAvatar(notifyData)
            // A view that is already visible only gets its text and avatar refreshed, with no
            // animation.
            if (visibility == View.GONE) {
                scaleY = 0f
                scaleY = 0f
                visibility = View.VISIBLE
                if (animatorSet == null) {
                    val scalebyx = ObjectAnimator.ofFloat(this, "scaleY", *floatArrayOf(0f, 1.2f, 1f))
                    val scaleby = ObjectAnimator.ofFloat(this, "scaleX", *floatArrayOf(0f, 1.2f, 1f))
                    animatorSet = AnimatorSet().also {
                        it.playTogether(scaleby, scalebyx)
                        it.setDuration(300)
                    }
                }
                // Skips start while an earlier pop is still running.
                if (animatorSet!!.isRunning.not()){
                    animatorSet!!.start()
                }
            }
        } else {
            // Cancelling mid-pop leaves the partly animated scale behind, so it is reset before
            // the view is hidden.
            if(animatorSet!=null && animatorSet!!.isRunning ){
                animatorSet!!.cancel()
                scaleY = 1f
                scaleY = 1f
            }
            visibility = View.GONE
        }
    }
}
