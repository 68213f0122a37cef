/*
 * Shows an image captcha and passes the typed answer back through a listener. The fragment keeps
 * the current captcha: its token goes with each answer and its parameters hold the image.
 * updateCaptcha swaps in a new one, clears the field and redraws. Views exist only after
 * createView, so updateCaptcha and handleError called earlier change nothing on screen.
 * setVerifyListener must be called for Next or the refresh item to have any effect.
 */
package org.welnovel.ui.verification

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

/**
 * The image captcha a request was answered with: the image, the field for its characters and
 * Next. The answer and the captcha's token go to the listener, which repeats the request with
 * them; the refresh item asks the listener for a new captcha.
 */
class CaptchaFragment(private var captcha: TlTypes.SentCodeWithCaptcha) : BaseFragment() {

    /**
     * onSubmit receives the shown captcha's token with the trimmed answer, and onReset is called
     * from the refresh item.
     */
    interface VerifyListener {
        fun onSubmit(token: String, answer: String)
        fun onReset()
    }

    private var listener: VerifyListener? = null
    private var imageView: ImageView? = null
    private var answerField: EditText? = null
    private var errorView: TextView? = null

    fun setVerifyListener(listener: VerifyListener) {
        this.listener = listener
    }

    /** A new captcha from the server replaces the one shown. */
    fun updateCaptcha(captcha: TlTypes.SentCodeWithCaptcha) {
        this.captcha = captcha
        // The old answer is cleared because it belongs to the replaced image.
        answerField?.setText("")
        showImage()
    }

    /** Shows a captcha error under the field; false when the error is not about the captcha. */
    fun handleError(error: TLRPC.TL_error): Boolean {
        // Each known error code maps to a localized message. Any other text returns false at once
        // and leaves the error view untouched.
        val text = when (error.text) {
            "CAPTCHA_ERR_ANSWER" -> LocaleController.getString("ImageVerifyCodeError", R.string.ImageVerifyCodeError)
            "CAPTCHA_ERR_EXPIRED" -> LocaleController.getString("verifyCodeExpired", R.string.verifyCodeExpired)
            "CAPTCHA_ERR_BAD_TOKEN" -> LocaleController.getString("reTryLater", R.string.reTryLater)
            else -> return false
        }
        errorView?.text = text
        errorView?.visibility = View.VISIBLE
        return true
    }

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("EnterImageCode", R.string.EnterImageCode))
        actionBar.createMenu().addItem(1, R.drawable.btn_verification_refresh)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    // The fragment does not change the captcha itself here; it only notifies the
                    // listener.
                    1 -> listener?.onReset()
                }
            }
        })
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        layout.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), 0)
        imageView = ImageView(context).also {
            layout.addView(it, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 80, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
        }
        answerField = EditText(context).also {
            it.setSingleLine(true)
            it.hint = LocaleController.getString("ImageVerifyTitle", R.string.ImageVerifyTitle)
            layout.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0f, 20f, 0f, 0f))
        }
        errorView = TextView(context).also {
            it.setTextColor(-0xc1c2)
            it.visibility = View.GONE
            layout.addView(it)
        }
        TextView(context).also {
            it.gravity = Gravity.CENTER
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            it.text = LocaleController.getString("Next", R.string.Next)
            it.setTextColor(Theme.getColor(Theme.key_buttonText))
            it.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(22f), Theme.getColor(Theme.key_accent))
            it.setOnClickListener { onNextClick() }
            layout.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 0f, 20f, 0f, 0f))
        }
        fragmentView = layout
        // Drawn here because imageView now exists; before this, showImage returns early.
        showImage()
        return layout
    }

    private fun onNextClick() {
        // Surrounding spaces are dropped. An empty or blank answer sends nothing and leaves any
        // shown error in place.
        val answer = answerField?.text?.toString()?.trim() ?: ""
        if (answer.isNotEmpty()) {
            errorView?.visibility = View.GONE
            // The previous error is hidden before each submission.
            listener?.onSubmit(captcha.captcha_token, answer)
        }
    }

    /** The captcha's parameters are JSON whose "data" is the image as a data URI. */
    private fun showImage() {
        val view = imageView ?: return
        // runCatching turns any failure into a null bitmap: unparsable JSON, a missing or
        // non-string data entry, or bad Base64.
        val bitmap = runCatching {
            val data = AndroidUtilities.gson.fromJson(captcha.captcha_para.data, HashMap::class.java)["data"] as String
            // Only the text after the base64, marker is decoded. If the marker is missing,
            // substringAfter returns the whole string.
            val bytes = Base64.decode(data.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
        // A null bitmap clears the image instead of leaving the previous captcha's picture.
        view.setImageBitmap(bitmap)
    }
}
