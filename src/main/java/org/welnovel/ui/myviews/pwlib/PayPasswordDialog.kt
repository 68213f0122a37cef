/*
 * Builds a vertical dialog layout in the init block from a Builder's settings; the constructor is
 * private, so Builder.build is the way to get one. The password field's change listener drives the
 * dialog's two callbacks. Each change the field reports goes to the text-change listener, and
 * reaching the Builder's length also raises the editor action. The forgot-password link shows only
 * when a listener for it is set, and the keyboard is requested together with the window.
 */
package org.welnovel.ui.myviews.pwlib

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.PasswordInputView

/**
 * The pay password sheet: a close control, a message, the amount when asked for, the password boxes
 * and a "forgot password" link. When as many digits as the password has are typed, the editor action
 * (IME_ACTION_DONE) is reported with the text, as the keyboard's done key would.
 */
class PayPasswordDialog private constructor(context: Context, builder: Builder) : Dialog(context) {

    /**
     * Receives each change the field reports, with start 0 and count equal to the text's length.
     */
    fun interface OnTextChangeListener {
        fun onTextChanged(text: CharSequence, start: Int, count: Int)
    }

    /**
     * Receives the whole password as a String, with IME_ACTION_DONE, once it reaches the set
     * length.
     */
    fun interface OnEditorActionListener {
        fun onEditorAction(text: CharSequence, actionId: Int)
    }

    /**
     * Public so that callers can reach the field after build.
     */
    val passwordInput = PasswordInputView(context)

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("dialogBackground"))
        layout.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f))
        val closeView = TextView(context)
        closeView.id = R.id.closeTextView
        closeView.text = LocaleController.getString("Close", R.string.Close)
        closeView.gravity = Gravity.END
        closeView.setTextColor(Theme.getColor("dialogButton"))
        // Closing only dismisses; no listener hears it.
        closeView.setOnClickListener { dismiss() }
        layout.addView(closeView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        val messageView = TextView(context)
        messageView.text = builder.message
        messageView.gravity = Gravity.CENTER
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        messageView.setTextColor(Theme.getColor("dialogTextBlack"))
        layout.addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        // The amount view exists only after showAmountView; setAmount alone puts nothing on
        // screen.
        if (builder.amountShown) {
            val amountView = TextView(context)
            amountView.text = builder.amount
            amountView.gravity = Gravity.CENTER
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
            amountView.setTextColor(Theme.getColor("dialogTextBlack"))
            layout.addView(amountView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 8f, 0f, 8f))
        }
        passwordInput.setPasswordLength(builder.passwordLength)
        passwordInput.setOnPasswordChangedListener { password, length ->
            builder.textChangeListener?.onTextChanged(password, 0, length)
            // Compares with the length on the Builder, so the action fires again each time the
            // text returns to full length, e.g. after deleting one digit and typing it again.
            if (length == builder.passwordLength) {
                builder.editorActionListener?.onEditorAction(password.toString(), EditorInfo.IME_ACTION_DONE)
            }
        }
        layout.addView(passwordInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0f, 8f, 0f, 8f))
        val forgetView = TextView(context)
        forgetView.text = LocaleController.getString("ForgotPassword", R.string.ForgotPassword)
        forgetView.gravity = Gravity.END
        forgetView.setTextColor(Theme.getColor("dialogButton"))
        forgetView.setOnClickListener { builder.forgetPasswordListener?.invoke() }
        // GONE rather than INVISIBLE, so with no listener the link takes no space.
        forgetView.visibility = if (builder.forgetPasswordListener != null) View.VISIBLE else View.GONE
        layout.addView(forgetView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        setContentView(layout)
        // When false, neither Back nor a touch outside closes the dialog; only the close text
        // does.
        setCancelable(builder.cancelable)
        // Asks for the soft keyboard along with the window, and the focus request lets the field
        // take the typing.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        passwordInput.requestFocus()
    }

    class Builder(private val context: Context) {
        /**
         * Defaults are six digits, cancelable, an empty message and amount, the amount hidden, and
         * no listeners.
         */
        internal var passwordLength = PasswordInput.PASSWORD_LENGTH
        internal var cancelable = true
        internal var amount: CharSequence = ""
        internal var message: CharSequence = ""
        internal var amountShown = false
        internal var textChangeListener: OnTextChangeListener? = null
        internal var editorActionListener: OnEditorActionListener? = null
        internal var forgetPasswordListener: (() -> Unit)? = null

        /**
         * Each setter returns the Builder through apply, so the calls chain and end in build().
         */
        fun setPasswordLength(length: Int) = apply { passwordLength = length }
        fun setCancelable(value: Boolean) = apply { cancelable = value }
        fun setAmount(value: CharSequence) = apply { amount = value }
        fun setMessage(value: CharSequence) = apply { message = value }
        fun showAmountView() = apply { amountShown = true }
        fun setOnTextChangeListener(listener: OnTextChangeListener) = apply { textChangeListener = listener }
        fun setOnEditorActionListener(listener: OnEditorActionListener) = apply { editorActionListener = listener }
        fun setOnForgetPasswordListener(listener: () -> Unit) = apply { forgetPasswordListener = listener }
        fun build() = PayPasswordDialog(context, this)
    }
}
