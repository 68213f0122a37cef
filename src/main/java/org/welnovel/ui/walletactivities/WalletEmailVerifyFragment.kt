/*
 * Runs a screen where the user enters an email address, asks for a verification code, types a
 * six-digit code and submits it. A 60-second resend countdown is kept in waitTime and
 * smsStartTime, restored from the main settings in onFragmentCreate and written back in
 * onFragmentDestroy, so it carries across reopenings of the screen. The status check and the code
 * request are JSON requests whose callbacks are moved to the UI thread before they touch views.
 * The code submission is a payment request with no callback; its outcome and other send results
 * come back as NotificationCenter events handled in didReceivedNotification. A loading dialog in
 * progressDialog is shown before a request, and whichever handler runs next dismisses it and
 * clears the field.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.EmailSet
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.WalletRequestModels
import org.welnovel.messenger.web.R
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.components.EditTextBoldCursor

/**
 * 邮箱验证界面
 * */
class WalletEmailVerifyFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /** 发送、绑定邮箱的请求 */
    private val requestIds = ArrayList<Int>()

    /**
     * Editor over the main settings; writes under "waitTime" and "smsStartTime" only persist once
     * commit() runs, in startCountdown and onFragmentDestroy.
     */
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var preferences: SharedPreferences
    /** 单位为秒 */
    private var waitTime: Int = 60
    /**  SMS_START_TIME  毫秒值，单次向服务器请求发送短信验证码  */
    private var smsStartTime: Long = 0
    /** 记录返回的邮箱 */
    private var email: String? = null
    /** 记录验证码 */
    private var captcha: String? = null

    /**
     * Timer with one repeating task that ticks the countdown; startCountdown cancels any earlier
     * one first, so at most one is scheduled.
     */
    private var countdownTimer: Timer? = null

    /** 验证码输入框，展示邮箱的TextView */
    private var codeInput: EditTextBoldCursor? = null  //验证码
    private var verifyButton: TextView? = null //验证按钮
    private var getCodeButton: TextView? = null //获取验证按钮
    private var emailPrompt: TextView? = null  //注册后的邮箱
    private var emailInput: EditTextBoldCursor? = null  //用户输入的邮箱
    /** 点击验证码输入框控件layout的容器 */
    private var codeContainer: FrameLayout? = null

    private lateinit var timeView: TextView

    /**  loding框  */
    private var progressDialog: AlertDialog2? = null

    /** 提交验证码 */
    private fun submitVerify() {
        // The server request is built from a numeric type; the result is reported only through the
        // observed notifications, because sendPaymentRequest gets no callback here.
        val safeCheckRequest = WalletRequestFactory.create(3904923758L)
        // Email and code are kept in fields so the tokenLoaded handler can pass them on to
        // SetPasswordFragment.
        this.email = emailInput?.text.toString()
        // Reads the code straight from the field and does not check its length; the verify button
        // only becomes enabled at six characters.
        this.captcha = codeInput?.text.toString()
        getWalletRequestManager().sendPaymentRequest(safeCheckRequest,
                Gson().toJson(WalletRequestModels.VerifyCodeRequest(userConfig.clientUserId, captcha!!, 2, emailInput!!.text.toString())))
    }

    /** 查询邮箱状态 */
    private fun checkEmailStatus() {
        // Asks the server for the email state of this client; the reply feeds handleCheckResponse,
        // which fills emailPrompt.
        val checkRequest = WalletRequestModels.CheckRequest(userConfig.clientUserId, "check")
        getWalletRequestManager().sendJsonRequest(5, Gson().toJson(checkRequest)) { objects -> this@WalletEmailVerifyFragment.onCheckResponse(objects) }
    }

    private fun onCheckResponse(objects: Array<Any>) {
        // The request callback may run off the main thread, so view updates are posted to the UI
        // thread.
        AndroidUtilities.runOnUIThread { handleCheckResponse(objects) }
    }

    private fun handleCheckResponse(objects: Array<Any>) {
        // The reply is cast to a nullable EmailSet; a null reply has a null errno and falls to the
        // generic error message.
        val emailFreeze = objects[0] as EmailSet?
        if (emailFreeze?.errno == "ERR_OK") {
            email = emailFreeze.email
            emailPrompt!!.setText(email)
        } else {
            showAlert(WalletUtils.getErrorMsgByText(emailFreeze?.errno))
        }

    }

    /** 请求验证码 */
    private fun requestEmailCode() {
        // Resends are blocked while a countdown is under way. Fresh state (60) or a finished one
        // (0 or negative) sends a new request. For example waitTime 35 just restarts the ticking
        // display and returns without any network call.
        if (waitTime > 0 && waitTime != 60) {
            startCountdown()
            return
        }
        val request = getWalletRequestManager()
        // Sends the client id, the action "getcode", the typed email and the constant 2,
        // serialised as ModelReq.ReqGetEmailCode.
        request.sendJsonRequest(3, Gson().toJson(ModelReq.ReqGetEmailCode(userConfig.clientUserId, "getcode", emailInput!!.text.toString(), 2),
                ModelReq.ReqGetEmailCode::class.java)
        ) { objects -> this@WalletEmailVerifyFragment.onCodeResponse(objects) }
    }

    private fun onCodeResponse(objects: Array<Any>) {
        AndroidUtilities.runOnUIThread { handleCodeResponse(objects) }
    }

    private fun handleCodeResponse(objects: Array<Any>) {
        progressDialog?.dismiss()
        val emailFreeze = objects[0] as EmailSet?
        if (emailFreeze?.errno == "ERR_OK") {
            progressDialog?.dismiss()
            progressDialog = null
            getCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            getCodeButton!!.setClickable(false)
            // Marks the send time in milliseconds, using the connection's clock multiplied by
            // 1000. Right after the send the elapsed time is 0, so restoreWaitTime gives 60 - 0 =
            // 60, and the first tick shows "59 s".
            smsStartTime = connectionsManager.currentTime * 1000L
            editor.putLong("smsStartTime", smsStartTime)
            restoreWaitTime(this.smsStartTime)
            startCountdown()
        } else if (emailFreeze?.errno == "ERR_FREEZE_TIME") {
            // The freeze reply carries remain and freezetime, which fill the two placeholders of
            // FreezedEmail.
            val str = String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail), emailFreeze.remain, emailFreeze.freezetime)
            showAlert(str)
        } else {
            showAlert(WalletUtils.getErrorMsgByText(emailFreeze?.errno))
        }
    }

    /**
     * 恢复等待时间
     * @param parseLong 请求验证码的起始时间（毫秒）
     */
    private fun restoreWaitTime(parseLong: Long) {
        // Elapsed time is measured against the same clock used when the start time was saved. A
        // start time of 0 always counts as long past, which gives a full 60.
        if ((connectionsManager.currentTime * 1000L - parseLong) > 60 * 1000L) {
            waitTime = 60
        } else {
            // Seconds left, truncated. A send 25.4 s ago gives 60 - 25 = 35, and exactly 60 s ago
            // gives 0.
            waitTime = 60 - ((connectionsManager.currentTime * 1000L - parseLong) / 1000L).toInt()
        }
    }

    private fun startCountdown() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer!!.purge()
            countdownTimer = null
        }
        countdownTimer = Timer()
        // When no start time is known, only the stored key gets the current time; the field itself
        // stays at 0.
        if (smsStartTime <= 0) {
            editor.putLong("smsStartTime", connectionsManager.currentTime * 1000L)
        }
        editor.commit()
        // The first tick runs at once, then once per second. After the end the task keeps firing,
        // repeats the resend state each second and pushes waitTime below zero, which
        // onFragmentDestroy clamps to 0 before saving.
        countdownTimer?.schedule(object : TimerTask() {
            override fun run() {
                AndroidUtilities.runOnUIThread {
                    // 以递减前的值判断倒计时是否结束
                    if (waitTime-- <= 0) {
                        getCodeButton!!.setClickable(true)
                        getCodeButton!!.setText(LocaleController.getString("resendVcode", R.string.resendVcode))
                        getCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.BaseColorGreenTheme))
                    } else {
                        getCodeButton!!.setClickable(false)
                        getCodeButton!!.setText(String.format("%d s", waitTime))
                        getCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onFragmentCreate(): Boolean {
        // The same six notifications are removed in onFragmentDestroy; without that removal the
        // destroyed fragment would still receive them.
        notificationCenter.addObserver(this, NotificationCenter.SMS_SEND_SUCCESS)
        notificationCenter.addObserver(this, NotificationCenter.SMS_SEND_REPEAT)
        notificationCenter.addObserver(this, NotificationCenter.WALLET_ERROR)
        notificationCenter.addObserver(this, NotificationCenter.tokenLoaded)
        notificationCenter.addObserver(this, NotificationCenter.tokenLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.SMS_CODE_SENT)
        preferences = messagesController.mainSettings
        editor = preferences.edit()
        // A saved waitTime of 0 or less means the last countdown had finished, so the saved start
        // time is ignored. restoreWaitTime(0) then yields 60.
        if (preferences.getInt("waitTime", 0) <= 0) {
            smsStartTime = 0L
        } else {
            smsStartTime = preferences.getLong("smsStartTime", 0L)
        }
        restoreWaitTime(smsStartTime)
        return true
    }

    override fun onFragmentDestroy() {
        // Cancels whatever ids are in requestIds before the timer and observers are torn down.
        walletRequestManager.cancelRequests(requestIds)
        countdownTimer?.cancel()
        countdownTimer = null

        notificationCenter.removeObserver(this, NotificationCenter.SMS_SEND_SUCCESS)
        notificationCenter.removeObserver(this, NotificationCenter.SMS_SEND_REPEAT)
        notificationCenter.removeObserver(this, NotificationCenter.tokenLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.tokenLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.WALLET_ERROR)
        notificationCenter.removeObserver(this, NotificationCenter.SMS_CODE_SENT)
        if (progressDialog != null) {
            progressDialog?.cancel()
        }
        // Saves the remaining seconds, never negative. A finished countdown also clears the start
        // time, so the next onFragmentCreate starts fresh.
        editor.putInt("waitTime", if (waitTime <= 0) 0 else waitTime)
        if (waitTime <= 0) {
            editor.putLong("smsStartTime", 0L)
        }
        editor.commit()
        progressDialog = null
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.addToContainer = true
        actionBar.setTitle(LocaleController.getString("Verification", R.string.Verification))
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // Inflated without a parent; the view is kept in fragmentView and returned at the end.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_payment_code_vertify_layout, null, false)
        fragmentView.setBackgroundColor(Theme.getColor("key_walletBg"))
        // Returning true consumes every touch on the background, so touches do not pass through to
        // whatever lies beneath.
        fragmentView.setOnTouchListener { _, _ -> true }
        codeInput = fragmentView.findViewById(R.id.inputVertifyCode) as EditTextBoldCursor?
        verifyButton = fragmentView.findViewById(R.id.vertifyCode) as TextView?
        timeView = fragmentView.findViewById<View>(R.id.timeView) as TextView
        getCodeButton = fragmentView.findViewById(R.id.getCode) as TextView?
        emailPrompt = fragmentView.findViewById(R.id.emailPrompt) as TextView?
        emailInput = fragmentView.findViewById(R.id.emailInput) as EditTextBoldCursor?
        codeContainer = fragmentView.findViewById(R.id.codeContainer) as FrameLayout?
        emailPrompt?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        emailInput?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        codeContainer?.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        getCodeButton?.setText(LocaleController.getString("SentCode", R.string.SentCode))
        getCodeButton?.setTextColor(Theme.getColor("key_walletAssetDetailValue"))
        // Fills the prompt only when email is not the empty string; the server reply from
        // checkEmailStatus sets it again later.
        if ("" != email) {
            emailPrompt!!.setText(email)
        }
        verifyButton?.setText(LocaleController.getString("OK", R.string.OK))
        // Stays disabled until the code watcher sees six characters and a non-empty email.
        verifyButton?.setEnabled(false)
        verifyButton?.setBackgroundResource(if (Theme.isCurrentThemeNight()) R.drawable.wallet_btn_bg_selector_night else R.drawable.wallet_btn_bg_selector)

        emailInput!!.hint = LocaleController.getString("CompletionEmail", R.string.CompletionEmail)
        emailInput?.setTextColor(if (Theme.isCurrentThemeNight()) Color.WHITE else -0xd7d7d8)
        codeInput!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

        codeInput!!.setHint(LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode))
        codeInput!!.setTextColor(if (Theme.isCurrentThemeNight()) Color.WHITE else -0xd7d7d8)
        codeInput!!.setHintTextColor(-0x545455)
        codeInput!!.setBackground(null)
        codeInput!!.setMaxLines(1)
        codeInput!!.setLines(1)
        codeInput!!.setGravity(Gravity.CENTER_VERTICAL)
        codeInput!!.setSingleLine(true)

        codeInput?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Recomputed on every change to the code. Editing only the email field does not
                // run this check, so clearing the email after typing six digits leaves the button
                // state as it was.
                if (codeInput!!.length() == 6 && !(emailInput?.text.isNullOrEmpty())) {
                    verifyButton?.setEnabled(true)
                    verifyButton?.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    verifyButton?.setEnabled(false)
                    verifyButton?.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        // Numeric keyboard only; length is not capped here, so the six-character rule lives in the
        // watcher.
        codeInput!!.setInputType(InputType.TYPE_CLASS_NUMBER)
        codeInput!!.setTypeface(Typeface.DEFAULT)
        codeInput!!.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        codeInput!!.setCursorWidth(AndroidUtilities.dp(20f).toFloat())
        codeInput!!.setLineSpacing(0f, 1.5f)
        verifyButton!!.setOnClickListener { view -> onVerifyClick(view) }
        getCodeButton!!.setOnClickListener { view -> onGetCodeClick(view) }
        // A countdown that was cut short by leaving the screen is resumed. For waitTime in this
        // range, requestEmailCode takes its early return and only restarts the timer.
        if (waitTime in 1..59) {
            getCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            requestEmailCode()
        }
        // Runs on every view creation, independent of the countdown branch above.
        checkEmailStatus()
        emailInput?.requestFocus()
        AndroidUtilities.showKeyboard(emailInput)
        return fragmentView
    }

    /** 点击验证 */
    private fun onVerifyClick(view: View) {
        // The request is sent before the dialog exists. Because the dialog is not cancelable, only
        // its Cancel button or a result notification closes it.
        submitVerify()
        val alertDialogBuilder = AlertDialog2.AlertDialogBuilder(parentActivity, 1)
        alertDialogBuilder.setMessage(LocaleController.getString("Loading", R.string.Loading))
        alertDialogBuilder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { di, i -> onLoadingCancel(di, i) }
        progressDialog = alertDialogBuilder.create()
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * Only drops the reference, so later dismiss calls in the handlers find null and do nothing.
     */
    private fun onLoadingCancel(di: DialogInterface, i: Int) {
        progressDialog = null
    }

    /** 点击获取验证码 */
    private fun onGetCodeClick(view: View) {
        // An empty field is reported before format validation, and neither case shows a dialog or
        // sends anything.
        if (emailInput!!.text.isNullOrEmpty()) {
            showAlert(LocaleController.getString("InputEmailFirst", R.string.InputEmailFirst))
            return
        }
        if (!AndroidUtilities.isValidEmail(emailInput!!.text.toString())) {
            showAlert(LocaleController.getString("InvalidEmail", R.string.InvalidEmail))
            return
        }

        // Unlike the verify dialog this one has no Cancel button; handleCodeResponse or a send
        // notification has to dismiss it.
        val alertDialogBuilder = AlertDialog2.AlertDialogBuilder(parentActivity, 1)
        alertDialogBuilder.setMessage(LocaleController.getString("Loading", R.string.Loading))
        progressDialog = alertDialogBuilder.create()
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
        requestEmailCode()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.SMS_SEND_REPEAT) {
            progressDialog?.dismiss()
            progressDialog = null
            // Only error types 0 and 19 get a toast; any other type just closes the dialog
            // silently.
            val errType = args[0] as? Int
            if (errType == 0 || errType == 19) {
                ToastUtils2.showToast("SmsSendRepeat", R.string.SmsSendRepeat, parentActivity, Toast.LENGTH_LONG)
            }
        } else if (id == NotificationCenter.SMS_SEND_SUCCESS) {
            ToastUtils2.showToast("SmsSendSuccess", R.string.SmsSendSuccess, parentActivity, Toast.LENGTH_LONG)
            getCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            getCodeButton!!.setClickable(false)
            progressDialog?.dismiss()
            progressDialog = null
            // Restarts the ticking display from whatever waitTime currently holds; waitTime itself
            // is not reset here.
            startCountdown()
        } else if (id == NotificationCenter.WALLET_ERROR) {

            // args[3] carries the request type and args[2] the error code, with -100 used when the
            // code is not an Int. Only two request types are handled, and only the second closes
            // the loading dialog.
            val requestType = args[3] as? Long
            if (requestType != null) {
                if (requestType == 2755849856L) {
                    Toast.makeText(parentActivity, WalletUtils.getErrorMsg(args[2] as? Int ?: -100), Toast.LENGTH_LONG).show()
                } else if (requestType == 3685500194L) {
                    progressDialog?.dismiss()
                    progressDialog = null

                    WalletUtils.showAlert(parentActivity, null, WalletUtils.getErrorMsg(args[2] as? Int ?: -100))
                }

            }
        } else if (id == NotificationCenter.tokenLoadFailed) {
            // the code sent to the pay e-mail is refused
            val emailFreeze = args[0] as EmailSet
            progressDialog?.dismiss()
            progressDialog = null

            // remain fills the placeholder in WrongVeitifyCode; the freeze case uses both remain
            // and freezetime.
            if (emailFreeze.errno == "ERR_VERIFY_CODE_WRONG") {
                showAlert(String.format(LocaleController.getString("WrongVeitifyCode", R.string.WrongVeitifyCode), emailFreeze.remain))
            } else if (emailFreeze.errno == "ERR_FREEZE_TIME") {
                showAlert(String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail), emailFreeze.remain, emailFreeze.freezetime))
            } else {
                showAlert(WalletUtils.getErrorMsgByText(emailFreeze.errno))
            }
        } else if (id == NotificationCenter.tokenLoaded) {
            // the code sent to the pay e-mail is verified
            progressDialog?.dismiss()
            progressDialog = null
            val args = Bundle()
            args.putInt("type", 0)
            args.putString("captcha", captcha)
            args.putString("email", email)
            // The email and code saved in submitVerify are handed on with type 0. The email is the
            // typed one, overwriting any value from the status check.
            presentFragment(SetPasswordFragment(args), true)
        } else if (id == NotificationCenter.SMS_CODE_SENT) {
            progressDialog?.dismiss()
            progressDialog = null
            getCodeButton!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            getCodeButton!!.setClickable(false)
            // Also makes the email field unclickable after a successful send, unlike the
            // SMS_SEND_SUCCESS branch.
            emailInput!!.setClickable(false)
            startCountdown()
            AndroidUtilities.showSimpleToast(LocaleController.getString("SmsSendSuccess", R.string.SmsSendSuccess))
        }
    }
}
