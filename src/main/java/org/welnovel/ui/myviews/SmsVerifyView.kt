/*
 * Runs an SMS verification step. setParams loads the phone number, push number, code, hash and
 * timeout from a Bundle, shows the code and a copyable push number, and starts a countdown. The
 * user can send the code by SMS through the quick-send link, then tap sendView, which sends
 * PhoneCodeRequest2 and switches to a waiting state. onCodeRequestDone passes success or selected
 * errors to the VerifyCallback, or shows an error and returns to code entry. Once the countdown
 * ends, canResend is set and sendView and timerTV both call onNextPressed. setParams must run
 * first, because the request fields start as empty strings.
 */
package org.welnovel.ui.myviews

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.BaseLoginView
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener
import org.welnovel.ui.moment.componets.spannable.SpanMovementMethod
import org.welnovel.tgnet.ApiTypes

open class SmsVerifyView(val account:Int,context: Context) : BaseLoginView(context) {

    private val layoutView: View
    private var phoneNumTextView:TextView
    private var codeTextView:TextView
    private var timerTV:TextView
    private var verifyingView:TextView
    private var quickSendView:TextView
    private var sendView:TextView
    private var codeView: View
    private var errorTextView:TextView

    private var listener:VerifyCallback? = null
    private var timer:CountDownTimer? = null
    /**
     * Countdown length in seconds. startCountdown multiplies it by 1000, so the default of 5 from
     * setParams gives a 5000 ms timer that ticks every second.
     */
    private var timeout = 0

    /**
     * Stays false while the countdown runs, is set true by onFinish and is reset by setParams. It
     * switches onSendClick from sending the request to calling onNextPressed.
     */
    private var canResend = false
    private var params = Bundle()
    private var phoneNumber = ""
    private var pushNumber = ""
    /**
     * The same value is shown in codeTextView, placed in the SMS body by openSmsApp and sent as
     * the captcha field by requestCode.
     */
    private var code = ""
    private var phoneHash = ""


    init {
        layoutView = LayoutInflater.from(context).inflate(R.layout.layout_sms_verification, this)
        // The top padding equals the action bar height plus the status bar height, so the content
        // starts below both.
        layoutView.setPadding(0, ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight, 0, 0)
        phoneNumTextView = layoutView.findViewById<TextView>(R.id.phoneNumTextView)!!
        codeTextView = layoutView.findViewById<TextView>(R.id.codeTextView)!!
        timerTV = layoutView.findViewById<TextView>(R.id.timerTV)!!
        verifyingView= layoutView.findViewById<TextView>(R.id.verifyingView)!!
        quickSendView = layoutView.findViewById<TextView>(R.id.quickSendView)!!
        sendView = layoutView.findViewById<TextView>(R.id.sendView)!!
        codeView = layoutView.findViewById<View>(R.id.codeView)!!
        errorTextView = layoutView.findViewById<TextView>(R.id.errorTextView)!!

        phoneNumTextView.setTextColor(Theme.getColor("key_sms_veri_phone_text"))
        codeTextView.setTextColor(Theme.getColor("key_sms_veri_code_text"))

        val selection = StateListDrawable()
        val disableBg = GradientDrawable().apply {
            setColor(Theme.getColor("key_sms_veri_timer_bg_disable"))
            cornerRadius = AndroidUtilities.dp(7f).toFloat()
        }
        val enableBg = GradientDrawable().apply {
            setColor(Theme.getColor("key_sms_veri_timer_bg_enable"))
            cornerRadius = AndroidUtilities.dp(7f).toFloat()
        }
        // A disabled timerTV matches the state_enabled-negated entry and gets disableBg, as during
        // the countdown. After onFinish enables it, it gets enableBg.
        selection.addState(intArrayOf(-android.R.attr.state_enabled), disableBg)
        selection.addState(intArrayOf(android.R.attr.state_enabled), enableBg)
        timerTV.background = selection
        verifyingView.text = LocaleController.getString("smsVerifying", R.string.smsVerifying)
        verifyingView.setTextColor(Theme.getColor("key_sms_veri_quick_send_text1"))
        verifyingView.background = Theme.createRoundRectDrawable(20, Theme.getColor("key_sms_veri_verifying_bg"))

        // Hint text followed by a link that opens the SMS app with the code already filled in.
        quickSendView.text =
            buildSpannable(LocaleController.getString("smsVeriQuickSendHint", R.string.smsVeriQuickSendHint),
                LocaleController.getString("smsVeriQuickSend", R.string.smsVeriQuickSend),
                object :ClickableSpanListener(Theme.getColor("key_linkColor")){
                    override fun onClick(widget: View) {
                        openSmsApp()
                    }
                })
        quickSendView.setTextColor(Theme.getColor("key_sms_veri_quick_send_text1"))
        // A movement method is set so that taps on the clickable span reach its onClick.
        quickSendView.setMovementMethod(SpanMovementMethod())

        sendView.setTextColor(Theme.getColor("key_sms_veri_send_text"))
        sendView.text = LocaleController.getString("smsVeriSent", R.string.smsVeriSent)
        sendView.background = Theme.createRoundSelectorDrawable(20, Theme.getColor("key_sms_veri_send_bg"))

        errorTextView.setTextColor(Theme.getColor("key_sms_veri_error_text"))

        setClickListeners()
    }

    private fun hideError() {
        errorTextView.visibility = View.GONE
    }

    /**
     * Failures are logged, not thrown. The toast appears only after the clip has been set.
     */
    private fun copyToClipboard(text: String) {
        try {
            val clipboard = ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", text)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(context, LocaleController.getString("CopySuccess", R.string.CopySuccess), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Joins the hint, a space and the link text. For example, hint "Send" and link "1234" give
     * "Send 1234", with the span covering characters 5 to 9.
     */
    private fun buildSpannable(hint: String, linkText: String, span: ClickableSpanListener): SpannableStringBuilder {
        val ret = SpannableStringBuilder()
        ret.append(hint)
        ret.append(" ")
        val linkSpan = SpannableString(linkText)
        // Only linkText is clickable. The exclusive flags keep the span from spreading onto text
        // appended later.
        linkSpan.setSpan(span, 0, linkSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ret.append(linkSpan)
        return ret
    }

    private fun setClickListeners() {
        timerTV.setOnClickListener { onTimerClick(it) }

        sendView.setOnClickListener { onSendClick(it) }

        codeTextView.setOnClickListener { onPhoneCopyClick(it) }

    }

    /**
     * timerTV is disabled by setParams and enabled only in onFinish, so this runs only after the
     * countdown has ended.
     */
    private fun onTimerClick(view: View) {
        onNextPressed()
    }

    /**
     * Before the timeout, it sends the code request and shows the waiting state. After the
     * timeout, canResend is true and it moves on through onNextPressed.
     */
    private fun onSendClick(view: View) {
        if(!canResend) {
            hideError()
            requestCode()
            showWaitingState()
        } else {
            onNextPressed()
        }
    }

    private fun onPhoneCopyClick(view: View) {
        // Copies only when AndroidUtilities.isClickAllowed() returns true.
        if(AndroidUtilities.isClickAllowed()) copyToClipboard(code)
    }

    /**
     * The displayed code goes out as captcha and the stored phoneHash as captcha_hash. The result
     * arrives in onCodeRequestDone.
     */
    private fun requestCode() {
        val req = ApiTypes.PhoneCodeRequest2()
        req.phone_number = phoneNumber
        req.captcha = code
        req.captcha_hash = phoneHash
        ConnectionsManager.getInstance(account).sendRequest(req, { response, error ->
            onCodeRequestDone(response, error)
        }, 10)
    }

    /**
     * Handling is posted to the UI thread with a 1000 ms delay. With no error, the response must
     * be a TL_auth_authorization for the cast to succeed. PHONE_NUMBER_UNOCCUPIED and
     * SESSION_PASSWORD_NEEDED go to onAuthError with the current params. Any other error text only
     * shows a message.
     */
    private fun onCodeRequestDone(response: TlObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread({
            if(error == null) {
                listener?.onAuthSuccess(response as TLRPC.TL_auth_authorization)
            } else if(error.text == "PHONE_NUMBER_UNOCCUPIED" || error.text == "SESSION_PASSWORD_NEEDED") {
                listener?.onAuthError(error, params)
                showCodeEntry()
            } else if(error.text == "PHONE_CODE_EXPIRED") {
                showError(LocaleController.getString("smsVeriCodeExpired", R.string.smsVeriCodeExpired))
            } else {
                showError(LocaleController.getString("smsVeriNotReceive", R.string.smsVeriNotReceive))
            }
        }, 1000L)
    }

    /**
     * Besides showing the message, it calls showCodeEntry, so the send button is enabled again and
     * the user can retry.
     */
    private fun showError(hint: String) {
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = hint
        showCodeEntry()
    }

    /**
     * Cancelling the previous timer first stops repeated setParams calls from leaving two timers
     * writing to the same views.
     */
    private fun startCountdown() {
        timer?.cancel()
        timer = object : CountDownTimer(timeout * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                updateTimerText(millisUntilFinished)
                FileLog.d("Push SMS timer")
            }
            // After the timeout, timerTV becomes clickable, and sendView shows the timeout text
            // while still acting as a button through canResend.
            override fun onFinish() {
                timerTV.isEnabled  = true
                timerTV.text = LocaleController.getString("Reacquire", R.string.Reacquire)
                sendView.text = LocaleController.getString("VerifyTimeOut", R.string.VerifyTimeOut)
                canResend = true
            }
        }.apply { start() }
    }

    /**
     * Opens an SMS composer addressed to pushNumber, with the code as the message body.
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an Activity.
     */
    private fun openSmsApp() {
        val uri = Uri.parse("smsto:$pushNumber")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", code)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun updateTimerText(millisUntilFinished: Long) {
        // Integer division drops the fraction, so 4300 ms left shows "4 s".
        timerTV.text = "${millisUntilFinished / 1000} s"
    }

    /**
     * Restores the normal send background, enables sendView and swaps the verifying label back to
     * the code area.
     */
    private fun showCodeEntry() {
        sendView.background = Theme.createRoundSelectorDrawable(20, Theme.getColor("key_sms_veri_send_bg"))
        sendView.isEnabled = true
        verifyingView.visibility = View.GONE
        codeView.visibility = View.VISIBLE
    }

    /**
     * The opposite of showCodeEntry: it uses the sent background, disables sendView so the request
     * cannot be sent twice, and shows the verifying label.
     */
    private fun showWaitingState() {
        sendView.background = Theme.createRoundSelectorDrawable(20, Theme.getColor("key_sms_veri_sent_bg"))
        sendView.isEnabled = false
        codeView.visibility = View.GONE
        verifyingView.visibility = View.VISIBLE
    }

    override fun getTitle() = LocaleController.getString("smsVerification", R.string.smsVerification)

    override fun isSwipeBackEnabled() = true

    /**
     * Resetting with an empty Bundle clears every field to its default and starts a new countdown.
     * The cancel on the next line then stops that countdown. Returning false leaves back handling
     * to the caller.
     */
    override fun onBackPressed(): Boolean {
        setParams(Bundle(), false)
        timer?.cancel()
        return false
    }

    override fun showCodeEntryOnResume() {
        showCodeEntry()
    }

    /**
     * Replaces all state from the bundle and restarts the countdown. Missing keys fall back to
     * empty strings, or to a timeout of 5.
     */
    override fun setParams(params: Bundle, restore: Boolean) {
        this.params = params
        sendView.text = LocaleController.getString("smsVeriSent", R.string.smsVeriSent)
        phoneNumber = params.getString("phoneFormated", "")
        pushNumber = params.getString("push_number", "")
        code = params.getString("code", "")
        phoneHash = params.getString("phoneHash", "")
        timeout = params.getInt("timeout", 5)


        // The push number is the clickable part of this text, and tapping it copies the number.
        phoneNumTextView.setText(buildSpannable(
                LocaleController.getString("smsVeriEditHint", R.string.smsVeriEditHint),
                pushNumber,
                object : ClickableSpanListener(Theme.getColor("key_sms_veri_phone_num_text")) {
                    override fun onClick(widget: View) {
                        if(AndroidUtilities.isClickAllowed()) copyToClipboard(pushNumber)
                    }
                }
        ))
        phoneNumTextView.setMovementMethod(SpanMovementMethod())
        errorTextView.text = ""
        codeTextView.text = code
        // Disabled until onFinish, which keeps onTimerClick from firing during the countdown.
        timerTV.isEnabled  = false
        canResend = false
        startCountdown()
    }

    fun setListener(listener: VerifyCallback?) {
        this.listener = listener
    }

    /**
     * Implemented by the owner of this view to receive the outcome of the code request.
     * onAuthError also receives the Bundle last passed to setParams.
     */
    interface VerifyCallback {
        fun onAuthSuccess(result: TLRPC.TL_auth_authorization)
        fun onAuthError(error: TLRPC.TL_error, params: Bundle)
    }
}
