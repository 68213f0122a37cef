/*
 * Collects a six-digit wallet payment password, or binds a payment email, and sends the result to
 * the wallet backend. The launch arguments pick a starting step. From there, currentStep moves
 * through the enter, confirm and old-password steps, while requestType keeps the launch type and
 * decides which request is finally sent. Each time the password box fills, the text watcher either
 * advances the step locally or, when changing a password, first exchanges an EC public key with
 * the server and asks it to check the old password. Server outcomes arrive as NotificationCenter
 * events handled in didReceivedNotification, while the email branch calls the request manager
 * directly and handles its replies on the UI thread.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Timer
import java.util.TimerTask

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.CheckCode
import org.welnovel.messenger.CheckUpdatePwd
import org.welnovel.messenger.EmailRequest
import org.welnovel.messenger.EmailSet
import org.welnovel.messenger.ErrorInfo
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.TokenWrapper
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlSchema
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.myviews.pwlib.PasswordInput
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

class SetPasswordFragment(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    /**
     * Assigned in createView; the notification handlers hide it, so they rely on the view having
     * been created first.
     */
    private lateinit var loadingView: ProgressBar
    /**
     * Only one progress dialog is tracked at a time; showProgressDialog dismisses the previous one
     * before storing the new one.
     */
    var progressDialog:AlertDialog2? = null
    private var titleView:TextView? = null
    private var infoView:TextView? = null
    private var passwordLayout:LinearLayout? = null
    private var emailLayout:LinearLayout? = null
    private var emailInputView:EditText? = null
    private var inputVertifyCode:EditText? = null
    private var getCodeView:TextView? = null
    private var codeContainer:FrameLayout? = null
    private var doneButton:TextView? = null
    private var emailInfoView:TextView? = null
    private var passwordInput:PasswordInput? = null
    /**
     * Holds the first entry of a new password so the confirm step can compare the second entry
     * against it.
     */
    private var firstPassword:String = ""
    /**
     * Set to the old password on the change path, and the set step refuses a new password equal to
     * it. On a plain set flow it stays empty, so a six-character entry can never match it.
     */
    private var savedPassword:String = ""
    /**
     * Last password text captured before the input is cleared; it is also the value posted with
     * walletNoSecretPayPasswordVerified.
     */
    private var rawPassword:String = ""
    /**
     * Starts as this device's compressed EC public key in hex; on the change path it is
     * overwritten with the server's key after the exchange.
     */
    private var publicKeyHex = ""
    /**
     * Server-issued id for the exchanged key, sent alongside aesPwd in every password request so
     * the server can pair them.
     */
    private var publicKeyId = 0
    /**
     * Derived from the local private key and the server key on the change path; buildAesPassword
     * reads its first and last 16 bytes.
     */
    private var sharedSecret:ByteArray? = null
    /**
     * Result of Utilities.getAesPwdKey; an empty string is treated everywhere as an encryption
     * failure and stops the request.
     */
    private var aesPwd:String = ""
    /**
     * Filled from a successful walletVerifyPasswordSuccess result; handlePubKeyResponse sends the
     * change request only while it is non-empty.
     */
    private var token = ""
    private var walletConfig: TokenWrapper? = null
    private var walletAccount:ErrorInfo? = null
    private var title:String = ""
    /**
     * The step the next six-digit entry belongs to. It changes as the flow proceeds and is reset
     * to requestType after failures.
     */
    private var currentStep = -1
    /**
     * Launch type, fixed after onFragmentCreate; it chooses the final request and the title
     * restored after an error.
     */
    private var requestType = -1
    /**
     * On a set-password launch, a non-empty captcha makes handlePubKeyResponse send the reset
     * request carrying captcha and email instead of a plain set.
     */
    private var captcha = ""
    private var isFromSend = false
    private var isResetEmail = false
    private var email = ""
    /**
     * When true, the password is only verified; the fragment then closes and posts
     * walletNoSecretPayPasswordVerified instead of changing anything.
     */
    private var isNosecretPay = false
    private var nosecretAmount = ""
    companion object{
        private const val MODE_SET_PWD = 0
        private const val MODE_RESET_PWD = 1
        /**
         * Shares the value 1 with MODE_RESET_PWD, so a when branch on either one matches both,
         * including requestType 1 in updateTitleForMode.
         */
        private const val MODE_CONFIRM_PWD = 1//确认第一次设置的密码
        private const val MODE_CHANGE_PWD = 2
        private const val MODE_SET_EMAIL = 3//设置Email
    }

    /**
     * Ticks once a second on a Timer thread and posts each update to the UI thread, because
     * getCodeView may only be touched there.
     */
    private class CountdownTask(private val fragment:SetPasswordFragment) : TimerTask() {
        /**
         * Seconds left; starting at 60 gives about a minute before the resend label comes back.
         */
        var time = 60
        var timer: Timer? = null

        private fun updateCountdown() {
            // Compares before decrementing. From 60, the first tick shows "59 s" and the sixtieth
            // shows "0 s". The sixty-first finds 0, cancels the timer and restores the clickable
            // resend label.
            if(time-- <= 0){
                timer?.cancel()
                timer = null
                fragment.getCodeView!!.setText(LocaleController.getString("resendVcode", R.string.resendVcode))
                fragment.getCodeView!!.isClickable = true
                fragment.getCodeView!!.setTextColor(Theme.getColor("dialogButton"))
            } else {
                // Stays unclickable while counting, so no second code request can be sent during
                // the countdown.
                fragment.getCodeView!!.isClickable = false
                fragment.getCodeView!!.setTextColor(Theme.getColor("dialogTextHint"))
                fragment.getCodeView!!.text = String.format("%d s", time)
            }
        }

        override fun run() {
            // An exception escaping run would end the Timer thread, so it is caught and printed
            // here.
            try {
                AndroidUtilities.runOnUIThread(Runnable{ updateCountdown() })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFragmentCreate(): Boolean {
        arguments?.let {
            // A missing "type" reads as 0, which is MODE_SET_PWD.
            currentStep = it.getInt("type")
            requestType = currentStep
            isFromSend = it.getBoolean("isfromsend")
            captcha = it.getString("captcha", "")
            email = it.getString("email","")
            // Only a type 2 launch that came from sending is treated as an email reset. For it, a
            // verified password leads to the email step instead of a new password.
            if(requestType == 2 && isFromSend)
                isResetEmail = true
            title = it.getString("title", "")
            isNosecretPay = it.getBoolean("isNosecretPay", false)
            nosecretAmount = it.getString("nosecretamout", "")
        }
        // Each observer added here is removed again in onFragmentDestroy, so the fragment stops
        // receiving wallet events once it closes.
        notificationCenter.addObserver(this, NotificationCenter.walletVerifyPasswordFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletVerifyPasswordSuccess)
        notificationCenter.addObserver(this, NotificationCenter.walletSetPasswordSuccess)
        notificationCenter.addObserver(this, NotificationCenter.walletSetPasswordFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletCheckOldPasswordResult)
        notificationCenter.addObserver(this, NotificationCenter.walletResetPasswordSuccess)
        notificationCenter.addObserver(this, NotificationCenter.walletResetPasswordFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletPasswordStatus)
        notificationCenter.addObserver(this, NotificationCenter.walletPasswordStatusError)
        notificationCenter.addObserver(this, NotificationCenter.walletEmailCodeSent)
        notificationCenter.addObserver(this, NotificationCenter.walletEmailCodeFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletChangePasswordSuccess)
        notificationCenter.addObserver(this, NotificationCenter.walletChangePasswordFailed)
        notificationCenter.addObserver(this,NotificationCenter.walletInfoUpdated)
        walletRequestManager.refreshWalletInfo()
        return true
    }

    override fun onFragmentDestroy() {
        // Outstanding server requests, both the list and the single pending id, are cancelled
        // before the observers are removed.
        pendingRequestIds.forEach { connectionsManager.cancelRequest(it,true) }
        if (pendingRequestId != 0) connectionsManager.cancelRequest(pendingRequestId, true)
        notificationCenter.removeObserver(this, NotificationCenter.walletSetPasswordSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.walletSetPasswordFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletCheckOldPasswordResult)
        notificationCenter.removeObserver(this, NotificationCenter.walletResetPasswordSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.walletResetPasswordFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletVerifyPasswordFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletVerifyPasswordSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.walletPasswordStatus)
        notificationCenter.removeObserver(this, NotificationCenter.walletPasswordStatusError)
        notificationCenter.removeObserver(this, NotificationCenter.walletEmailCodeSent)
        notificationCenter.removeObserver(this, NotificationCenter.walletEmailCodeFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletChangePasswordSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.walletChangePasswordFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoUpdated)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(true)
        // A non-empty title argument overrides the title derived from the step.
        if(title.isEmpty()){
            actionBar.setTitle(resolveTitle())
        } else {
            actionBar.setTitle(title)
        }
        actionBar.applyWalletStyle()
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setActionBarMenuOnItemClick(object:ActionBar.ActionBarMenuListener(){
            override fun onItemClick(id: Int) {
                // Id -1 is the action bar's back item.
                if(id == -1)
                    finishFragment()
            }
        })
        actionBar.getBackButton()?.run { setOnClickListener(::onBackClick) }
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_set_passwrod_layout,null,false)
        loadingView = fragmentView.findViewById(R.id.loadingView)!!

        // consumeTouch returns true for every event, so touches on the root view never reach
        // whatever lies behind it.
        fragmentView.setOnTouchListener(::consumeTouch)
        fragmentView.setBackgroundColor(Theme.getColor("key_walletBg"))
        titleView = fragmentView.findViewById(R.id.paypasswordPromt)
        titleView?.setTextColor(Theme.getColor("key_walletSettingTextHint"))
        infoView = fragmentView.findViewById(R.id.infoAboutPaypassword)
        infoView?.text = LocaleController.getString("PwdRemark", R.string.PwdRemark)
        passwordInput = fragmentView.findViewById(R.id.inputPassword)
        passwordInput?.requestFocus()
        passwordInput?.setDotColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput?.setBorderColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput?.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Six characters is the full password; shorter text does nothing. The set step's
                // dialog is created without a cancel button because isCancelable is false, so it
                // cannot be cancelled mid-check.
                if(s?.length == 6){
                    if(currentStep == MODE_CHANGE_PWD){
                        showProgressDialog(LocaleController.getString("Checking",R.string.Checking))
                    } else if(currentStep == MODE_SET_PWD){
                        showProgressDialog(LocaleController.getString("Checking",R.string.Checking), 0, isCancelable = false)
                    } else if(currentStep == MODE_CONFIRM_PWD){
                        showProgressDialog(LocaleController.getString("Loading",R.string.Loading))
                    }

                    // The change path uses this pair for the key exchange below; the confirm step
                    // generates its own pair in advanceStep.
                    var keygen:KeyPair? = null
                    try {
                        keygen = Utilities.generateKeyPair() ?: run{
                            FileLog.v("Wallet-> generate pubkey error 01")
                            // A null pair ends the listener here, before any step changes.
                            return
                        }
                    } catch (e: Exception) {
                        FileLog.v("Wallet-> generate pubkey error 02$e")
                        e.printStackTrace()
                    }

                    // The public point is encoded in compressed form and hex-encoded; this is the
                    // key sent to the server on the change path.
                    publicKeyHex = Utilities.bytesToHex((keygen?.public as BCECPublicKey).q.getEncoded(true))

                    // Polls on a background thread until PasswordInput.isReady() is true or the
                    // input is gone, so the UI thread is not blocked; the rest then runs back on
                    // the UI thread.
                    Thread(Runnable {
                        do {
                            //密码框未准备好时延迟
                            if(passwordInput != null && !passwordInput!!.isReady()){
                                continue
                            } else {
                                break
                            }
                        } while (true)
                        AndroidUtilities.runOnUIThread {
                            // Checked again on the UI thread, since the text may have changed
                            // while the thread was waiting.
                            if (passwordInput?.length() == 6) {
                                if(currentStep == MODE_CHANGE_PWD){
                                    // The old password is captured here because the input is
                                    // cleared below, before the exchange callback runs.
                                    rawPassword = passwordInput!!.text.toString()
                                    savedPassword = rawPassword
                                    walletRequestManager.exchangePublicKey(publicKeyHex) { os ->
                                        AndroidUtilities.runOnUIThread {
                                            // The first callback element is cast to ExchgPubKey;
                                            // only errno "ERR_OK" continues.
                                            val exchange = os[0] as ExchgPubKey
                                            if (exchange.errno == "ERR_OK") {
                                                FileLog.o("wallet--exchange pubkey success")
                                                publicKeyId = exchange.data.pubkeyid
                                                sharedSecret = Utilities.computeSharedKey(keygen?.private, exchange.data.publickey)
                                                publicKeyHex = exchange.data.publickey
                                                // Encrypts with the server key just received, not
                                                // with the local hex set before the exchange.
                                                aesPwd = Utilities.getAesPwdKey(rawPassword, publicKeyHex, keygen)
                                                if (aesPwd == "") {
                                                    Toast.makeText(parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
                                                    return@runOnUIThread
                                                }
                                                // For no-secret pay, the old password is never sent
                                                // for checking. Once exchange and encryption
                                                // succeed, the screen closes and the raw password is
                                                // posted to whoever listens.
                                                if (isNosecretPay) {
                                                    progressDialog?.dismiss()
                                                    finishFragment()
                                                    notificationCenter.postNotificationName(NotificationCenter.walletNoSecretPayPasswordVerified, rawPassword)
                                                    return@runOnUIThread
                                                }
                                                // The id is kept so onProgressCancel and
                                                // onFragmentDestroy can cancel this check.
                                                pendingRequestId = sendCheckUpdatePwd()
                                            } else {
                                                Toast.makeText(parentActivity, exchange.errno, Toast.LENGTH_LONG).show()
                                            }
                                        }
                                    }
                                    // Cleared right after the exchange is issued, so the box is
                                    // empty while the server checks the old password.
                                    passwordInput?.clear()
                                } else {
                                    if(currentStep == MODE_SET_PWD) {
                                        progressDialog?.dismiss()
                                        // For example, after an old password of 123456 has been
                                        // verified, typing 123456 again as the new one matches
                                        // savedPassword. That shows the SamePwd notice with an OK
                                        // button instead of moving to the confirm step.
                                        if(savedPassword == passwordInput?.text.toString()){
                                            showProgressDialog(LocaleController.getString("SamePwd",R.string.SamePwd), 0, LocaleController.getString("OK", R.string.OK))
                                            passwordInput?.clear()
                                            return@runOnUIThread
                                        }
                                    }
                                    // Set and confirm entries, and any other step, are handled by
                                    // advanceStep.
                                    advanceStep()
                                }
                            }
                        }
                    }).start()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // 开通免密支付时的验证提示
        if (isNosecretPay) {
            // No-secret pay replaces the title and prompt with a verification tip and the amount
            // text from the arguments.
            actionBar.setTitle(LocaleController.getString("openNosecretPay", R.string.openNosecretPay))
            titleView?.visibility = View.GONE
            val verifyPwdTip1 = fragmentView.findViewById<TextView>(R.id.verifyPwdTip1)!!
            verifyPwdTip1.visibility = View.VISIBLE
            verifyPwdTip1.text = LocaleController.getString("verifyPwd", R.string.verifyPwd)
            verifyPwdTip1.setTextColor(Theme.getColor("key_day323232_nightffffff"))

            val verifyPwdTip2 = fragmentView.findViewById<TextView>(R.id.verifyPwdTip2)!!
            verifyPwdTip2.text = nosecretAmount
            verifyPwdTip2.visibility = View.VISIBLE
            verifyPwdTip2.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
            val linearLayoutparams = passwordInput!!.layoutParams as LinearLayout.LayoutParams
            // Pulls the box up to sit under the two tip lines.
            linearLayoutparams.topMargin = AndroidUtilities.dp(11F)
            passwordInput!!.layoutParams = linearLayoutparams
        }

        passwordLayout = fragmentView.findViewById(R.id.passwordLayout)
        emailLayout = fragmentView.findViewById(R.id.emailLayout)
        emailInputView = fragmentView.findViewById(R.id.emailInput)
        inputVertifyCode = fragmentView.findViewById(R.id.inputVertifyCode)
        getCodeView = fragmentView.findViewById(R.id.getCode)
        codeContainer = fragmentView.findViewById(R.id.codeContainer)
        doneButton = fragmentView.findViewById(R.id.doneButton)
        doneButton?.setBackgroundResource(if (Theme.isDarkTheme()) R.drawable.wallet_btn_bg_selector_night else R.drawable.wallet_btn_bg_selector)
        emailInfoView = fragmentView.findViewById(R.id.infoAboutEmail)

        getCodeView!!.text = LocaleController.getString("SentCode",R.string.SentCode)
        emailInputView?.hint = LocaleController.getString("EnterValidEmail", R.string.EnterValidEmail)
        doneButton?.text = LocaleController.getString("ConfirmBind", R.string.ConfirmBind)
        inputVertifyCode!!.hint = LocaleController.getString("EnterVertifyCode",R.string.EnterVertifyCode)
        inputVertifyCode!!.setHintTextColor(Theme.getColor("dialogTextHint"))
        inputVertifyCode?.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Enabled only when the code is exactly 6 characters and the email is non-empty. This
            // check runs only when the code text changes, not when the email changes.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                doneButton?.apply {
                    isEnabled = (inputVertifyCode!!.length() == 6 && emailInputView!!.text.isNotEmpty())
                }
            }
        })

        codeContainer!!.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        emailInputView!!.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        emailInputView!!.setTextColor(Theme.getColor("key_walletSettingText"))
        inputVertifyCode!!.setTextColor(Theme.getColor("key_walletSettingText"))
        emailInfoView!!.text = LocaleController.getString("EmailRemark", R.string.EmailRemark)
        emailInfoView!!.setTextColor(Theme.getColor("key_walletSettingTextHint"))
        doneButton!!.setOnClickListener(::onSubmitEmailClick)

        // Sets the first prompt by step. MODE_CONFIRM_PWD has no branch, so a type 1 launch keeps
        // the layout's own prompt text.
        if(currentStep == MODE_CHANGE_PWD){
            if(isResetEmail)
                titleView!!.text = LocaleController.getString("VertifyPwd", R.string.VertifyPwd)
            else
                titleView!!.text = LocaleController.getString("VertifyOldPwd", R.string.VertifyOldPwd)
            infoView?.visibility = if (isNosecretPay) View.GONE else View.VISIBLE
        } else if(currentStep == MODE_SET_PWD){
            titleView!!.text = LocaleController.getString("SetPwd", R.string.SetPwd)
            infoView!!.visibility = View.VISIBLE
        } else if(currentStep == MODE_SET_EMAIL){
            showEmailStep()
        }

        // Opens the keyboard on the password box 500 ms after the view is returned.
        AndroidUtilities.runOnUIThreadDelayed(::showKeyboard, 500)
        return fragmentView
    }

    /**
     * Used only when no title argument is given. Type 2 from sending gives SetEmail, other type 2
     * launches give ChangePwd, type 3 gives SetEmail, and types 0 and 1 give SetPwd.
     */
    private fun resolveTitle():CharSequence{
        if(currentStep == MODE_CHANGE_PWD){
            if(isResetEmail)
                return LocaleController.getString("SetEmail",R.string.SetEmail)
            else
                return LocaleController.getString("ChangePwd",R.string.ChangePwd)
        } else if(currentStep == MODE_SET_EMAIL){
            return LocaleController.getString("SetEmail",R.string.SetEmail)
        } else {
            return LocaleController.getString("SetPwd",R.string.SetPwd)
        }
    }

    private fun onBackClick(view: View) {
        finishFragment()
    }

    private fun consumeTouch(view:View, event:MotionEvent): Boolean {
        return true
    }

    /**
     * Swaps the password layout for the email layout and wires the get-code tap; currentStep is
     * left unchanged.
     */
    private fun showEmailStep() {
        actionBar.setTitle(LocaleController.getString("SetEmail",R.string.SetEmail))
        emailLayout!!.visibility = View.VISIBLE
        passwordLayout!!.visibility = View.GONE
        emailInputView!!.requestFocus()
        getCodeView!!.setOnClickListener(::onGetCodeClick)
    }

    private fun requestEmailCode(email:String){
        // Sends a JSON body with the current user id, the action "getcode", the address and the
        // value 1, using request kind 1.
        walletRequestManager.sendJsonRequest(1, Gson().toJson(ModelReq.ReqGetEmailCode(connectionsManager.getCurrentUserId(), "getcode", email, 1), ModelReq.ReqGetEmailCode::class.java)) {
                os -> onEmailCodeResponse(os)
        }
    }

    private fun onEmailCodeResponse(os: Array<Any?>) {
        // The reply callback may arrive off the UI thread, so handling is posted to it.
        AndroidUtilities.runOnUIThread(Runnable { handleEmailCodeResult(os) })
    }

    /**
     * ERR_OK starts the resend countdown. ERR_FREEZE_TIME formats the remain and freezetime
     * fields. Anything else, including a null result, is shown through
     * WalletUtils.getErrorMsgByText.
     */
    private fun handleEmailCodeResult(os: Array<Any?>) {
        progressDialog?.dismiss()
        val result = os[0] as EmailSet?
        when (result?.errno){
            "ERR_OK" -> { startCountdown() }
            "ERR_FREEZE_TIME" -> {
                showAlert(String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail), result?.remain, result?.freezetime))
            }
            else -> {
                showAlert(WalletUtils.getErrorMsgByText(result?.errno))
            }
        }
    }

    /**
     * An empty field is ignored silently, an invalid address shows an alert, and a valid one shows
     * Loading and requests a code.
     */
    private fun onGetCodeClick(view:View) {
        emailInputView!!.text.apply {
            if(this.isEmpty())
                return
            val regex = emailInputView!!.text.toString()
            if(AndroidUtilities.isValidEmail(regex)){
                showProgressDialog(LocaleController.getString("Loading",R.string.Loading))
                requestEmailCode(regex)
            } else {
                showAlert(LocaleController.getString("InvalidEmail", R.string.InvalidEmail))
            }
        }
    }

    /**
     * Sends only when the email is non-empty and the code is exactly 6 characters; otherwise the
     * tap does nothing and shows no message.
     */
    private fun onSubmitEmailClick(view: View) {
        emailInputView!!.text.apply {
            if (length > 0) {
                inputVertifyCode!!.text.apply {
                    if (this.length > 0) {
                        if (inputVertifyCode!!.text.length == 6) {
                            sendSetEmailRequest(emailInputView?.text.toString(),inputVertifyCode?.text.toString())
                        }
                    }
                }
            }
        }
    }

    private fun showKeyboard() {
        AndroidUtilities.showKeyboard(passwordInput)
    }

    private fun onPwdDialogCancel(dialog:DialogInterface, which:Int){
        finishFragment()
    }

    /**
     * Offered after a password is set with no email bound; it opens the email step as a new type 3
     * fragment.
     */
    private fun onSetupEmailClick(dialog:DialogInterface, which:Int){
        presentFragment(
            SetPasswordFragment(Bundle().apply {
                putInt("type",3)
            }),
            true
        )
    }

    private fun onWrongPwdDismiss(dialog: DialogInterface, which: Int) {
        visibleDialog.dismiss()
    }

    /**
     * Forgot-password opens email verification; the locked-account handlers below do the same.
     */
    private fun onWrongPwdForgot(dialog: DialogInterface, which: Int) {
        presentFragment(
            WalletEmailVerifyFragment(),
            true
        )
    }

    private fun onLockedDismiss(dialog: DialogInterface, which: Int) {
        visibleDialog.dismiss()
    }

    private fun onLockedForgot(dialog: DialogInterface, which: Int) {
        presentFragment(
            WalletEmailVerifyFragment(),
            true
        )
    }

    private fun onLockedRetryDismiss(dialog: DialogInterface, which: Int) {
        visibleDialog.dismiss()
    }

    private fun onLockedRetryForgot(dialog: DialogInterface, which: Int) {
        presentFragment(
            WalletEmailVerifyFragment(),
            true
        )
    }

    /**
     * Hashes the raw password with Utilities.hashBytes, applies SHA-256 again with a fixed suffix,
     * and then AES-CBC encrypts it with parts of sharedSecret before hex-encoding the result.
     */
    private fun buildAesPassword(): String {
        val p_1 = Utilities.hashBytes(rawPassword.toByteArray())

        var p_2_bytes:ByteArray? = p_1
        try {
            val digestor = MessageDigest.getInstance("SHA-256")
            digestor.update(p_1)
            // digest(input) feeds the input and then finishes, so this is SHA-256 over p_1
            // followed by the suffix bytes.
            p_2_bytes = digestor.digest("PCPAY".toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.v("RPM-> SHA256 error")
        }
        val p_3_iv = ByteArray(16)
        val p_3_key = ByteArray(16)
        // 取共享密钥的前16字节和后16字节
        sharedSecret?.let {
            System.arraycopy(it, 0, p_3_iv, 0, 16)
            System.arraycopy(it, it.size - 16, p_3_key, 0, 16)
        }

        return Utilities.bytesToHex(Utilities.aesCbcEncrypt(p_2_bytes, p_3_iv, p_3_key))
    }

    /**
     * Id of the latest payment request; 0 means none. Only this id can be cancelled from the
     * progress dialog.
     */
    private var pendingRequestId = 0

    private fun onChangePwdSuccess(dialog: DialogInterface) {
        finishFragment()
    }

    private fun onPwdErrorDismiss(dialog: DialogInterface) {
        finishFragment()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // With two or fewer args this is 0; with three or more it is args[1] as an Int, or null if
        // it is not one. onSetEmailDone posts with no args, which gives 0, so the success branch
        // runs. Args like [msg, 1, x] give 1, which the set, reset and check branches ignore.
        val extras1 = if(args.size > 2) args[1] as? Int else 0
        if (id == NotificationCenter.walletSetPasswordFailed) {
            if (extras1 == 0) {
                var errorMessage = args[0] as String
                loadingView.visibility = View.GONE
                progressDialog?.dismiss()

                // Returns to the launch step so the next entry starts the flow over.
                currentStep = requestType
                passwordInput?.clear()
                updateTitleForMode()

                showAlert(WalletUtils.getErrorMsgByText(errorMessage))
            }
        } else if (id == NotificationCenter.walletSetPasswordSuccess) {
            if (extras1 == 0) {
                progressDialog?.dismiss()
                loadingView.visibility = View.GONE
                // With no email bound, the user is asked to set one up; with one bound, the screen
                // simply closes.
                if(currentWalletInfo.email_state.isEmpty()){ //绑定支付邮箱
                    val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
                    builder.setMessage(LocaleController.getString("PayEmailHint",R.string.PayEmailHint))
                    builder.setNegativeButton(LocaleController.getString("cancel", R.string.cancel), ::onPwdDialogCancel)
                    builder.setPositiveButton(LocaleController.getString("SetUpPayEmail",R.string.SetUpPayEmail), ::onSetupEmailClick)
                    showDialog(builder.create())
                } else {
                    finishFragment()
                }
            }
        } else if (id == NotificationCenter.walletCheckOldPasswordResult) {
            if (extras1 == 0) {
                // A value of 2 keeps the change step and asks for the old password again. Any
                // other value, or a missing one, returns to requestType and shows
                // WalletUtils.getErrorMsg, with -100 standing for absent.
                val extras2 = args[2] as? Int
                if (extras2 == null || extras2 != 2) {
                    this.currentStep = requestType
                    passwordInput?.clear()
                    val toast = Toast.makeText(parentActivity, WalletUtils.getErrorMsg(
                        extras2 ?: -100
                    ) , Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    this.currentStep = MODE_CHANGE_PWD
                    this.titleView?.text = "请输入旧的支付密码"
                    passwordInput?.clear()
                    val toast = Toast.makeText(parentActivity, "旧密码错误,请重新输入", Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
                loadingView.visibility = View.GONE
                progressDialog?.dismiss()
            }
        } else if (id == NotificationCenter.walletResetPasswordFailed) {
            if (extras1 == 0) {
                var errorMessage = args[0] as String
                loadingView.visibility = View.GONE
                progressDialog?.dismiss()
                showAlert(WalletUtils.getErrorMsgByText(errorMessage))
                // Closes right after showing the alert, so the flow is not retried on this screen.
                finishFragment()
            }
        } else if (id == NotificationCenter.walletResetPasswordSuccess) {
            if (extras1 == 0) {
                ToastUtils2.showToast("wallet_reset_pwd_success", R.string.wallet_reset_pwd_success, parentActivity, 0)
                progressDialog?.dismiss()
                loadingView.visibility = View.GONE
                finishFragment()
            }
        } else if (id == NotificationCenter.walletVerifyPasswordSuccess) {
            progressDialog?.dismiss()
            val checkCode = args[0] as CheckCode
            // Only ERR_OK stores the token and moves on; any other errno here just closes the
            // dialog.
            if (checkCode.errno == "ERR_OK") {
                token = checkCode.token
                if(isNosecretPay) {
                    finishFragment()
                    notificationCenter.postNotificationName(NotificationCenter.walletNoSecretPayPasswordVerified, rawPassword)
                } else {
                    advanceStep()
                }
            }
        } else if (id == NotificationCenter.walletVerifyPasswordFailed) {
            progressDialog?.dismiss()
            val result = args[0] as CheckCode
            if (result.errno == "ERR_WRONG_PASSWORD") {
                // The message is formatted with remain, and Forgot opens email verification.
                showConfirmDialog(String.format(LocaleController.getString("WrongPwdTriesLeft",R.string.WrongPwdTriesLeft),result.remain), LocaleController.getString("RetryLater",R.string.RetryLater), this::onWrongPwdDismiss, LocaleController.getString("ForgotPassword",R.string.ForgotPassword), this::onWrongPwdForgot)
            } else if (result.errno == "ERR_ACCOUNT_LOCKED") {
                // A locked account shows remain and freezetime. Send-flow launches and others use
                // separate handler pairs that take the same actions.
                if(requestType == 2 && isFromSend){
                    showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint",R.string.CantEnterPasswordHint),result.remain, result.freezetime), LocaleController.getString("RetryLater",R.string.RetryLater), this::onLockedDismiss, LocaleController.getString("ForgotPassword",R.string.ForgotPassword), this::onLockedForgot)
                } else {
                    showConfirmDialog(String.format(LocaleController.getString("CantEnterPasswordHint",R.string.CantEnterPasswordHint),result.remain, result.freezetime), LocaleController.getString("RetryLater",R.string.RetryLater), this::onLockedRetryDismiss, LocaleController.getString("ForgotPassword",R.string.ForgotPassword), this::onLockedRetryForgot)
                }
            } else {
                showAlert(WalletUtils.getErrorMsgByText(result?.errno))
            }
        } else if(id == NotificationCenter.walletEmailCodeSent){
            progressDialog?.dismiss()
            val result = args[0] as EmailSet
            var toast = Toast.makeText(parentActivity, LocaleController.getString("GetSuccessful",R.string.GetSuccessful), Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } else if(id == NotificationCenter.walletEmailCodeFailed){
            progressDialog?.dismiss()
            showAlert(WalletUtils.getErrorMsgByText(args[0] as String))
        } else if (id == NotificationCenter.walletChangePasswordSuccess) {
            progressDialog?.dismiss()
            // Closing the success alert also closes the fragment.
            showAlertWithDismiss(LocaleController.getString("changePwdSuccess",R.string.changePwdSuccess), this::onChangePwdSuccess)
        } else if (id == NotificationCenter.walletChangePasswordFailed) {
            val error = args[0] as String
            progressDialog?.dismiss()
            showAlertWithDismiss(WalletUtils.getErrorMsgByText(error), this::onPwdErrorDismiss)
        }
    }

    /**
     * Each call creates a new task with its own Timer, starting immediately and repeating every
     * 1000 ms.
     */
    private fun startCountdown() {
        val task = CountdownTask(this@SetPasswordFragment)
        task.timer = Timer()
        task.timer!!.schedule(task,0, 1000)
    }

    fun advanceStep() {
        when(currentStep){
            MODE_SET_PWD -> {
                // Stores the first entry, then clears the box for the confirmation.
                firstPassword = passwordInput!!.text.toString()
                titleView!!.text = LocaleController.getString("PleaseReEnterPassword", R.string.PleaseReEnterPassword)
                currentStep = MODE_CONFIRM_PWD
                passwordInput?.clear()
            }
            MODE_CONFIRM_PWD -> {
                // A mismatch vibrates, shakes the box, shows a toast and drops back to
                // MODE_SET_PWD, so both entries must be typed again.
                if (firstPassword != passwordInput!!.text.toString()) {
                    var vibrator = parentActivity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(200)
                    AndroidUtilities.shakeView(passwordInput, 2.0f, 0)
                    var toast = Toast.makeText(
                        parentActivity,
                        LocaleController.getString("PasswordDoNotMatch", R.string.PasswordDoNotMatch),
                        Toast.LENGTH_LONG
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    titleView!!.text = LocaleController.getString("SetPwd", R.string.SetPwd)
                    passwordInput?.clear()
                    progressDialog?.dismiss()
                    currentStep = MODE_SET_PWD
                } else {
                    AndroidUtilities.hideKeyboard(passwordInput)
                    // A fresh key pair is generated for the set or change request. keygen is
                    // passed into the callback so its private half is used with the server's
                    // reply.
                    var keygen:KeyPair? = null
                    try {
                        keygen = Utilities.generateKeyPair() ?: run{
                            FileLog.v("Wallet-> generate pubkey error 01")
                            return
                        }
                    } catch (e: Exception) {
                        FileLog.v("Wallet-> generate pubkey error 02$e")
                        e.printStackTrace()
                    }

                    val publicKey = Utilities.bytesToHex((keygen?.public as BCECPublicKey).q.getEncoded(true))

                    walletRequestManager.exchangePublicKey(publicKey) { os -> onPubKeyResponse(os, keygen) }
                }
            }
            // Reached after the old password is verified. An email reset shows the email step.
            // Otherwise the next entry is a new password under MODE_SET_PWD, while requestType
            // stays 2, so handlePubKeyResponse later sends the change request with the token.
            MODE_CHANGE_PWD -> {
                if(isResetEmail){
                    showEmailStep()
                } else {
                    currentStep = MODE_SET_PWD
                }
                titleView!!.text = LocaleController.getString("SetPwd", R.string.SetPwd)
                infoView!!.visibility = View.VISIBLE
                passwordInput?.clear()
            }
            MODE_SET_EMAIL -> {
                showEmailStep()
            }
        }
    }

    private fun sendCheckUpdatePwd(): Int {
        // Returns the request id so the caller can store it for cancellation.
        return walletRequestManager.sendPaymentRequest(WalletRequestFactory.create(886373698L), Gson().toJson(CheckUpdatePwd(connectionsManager.getCurrentUserId(), aesPwd, publicKeyId), CheckUpdatePwd::class.java))
    }

    /**
     * The dialog itself can never be dismissed by back or an outside tap. It gets a negative
     * button only when isCancelable is true.
     */
    private fun showProgressDialog(text: String, progressType: Int = 1,btnName:String = LocaleController.getString("Cancel", R.string.Cancel), isCancelable: Boolean = true) {
        progressDialog?.dismiss()

        progressDialog = AlertDialog2(parentActivity, progressType).apply {
            setMessage(text)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            if(isCancelable)
                setButton(DialogInterface.BUTTON_NEGATIVE, btnName) { _, _ -> onProgressCancel(btnName) }
            show()
        }
    }

    private fun onProgressCancel(btnName: String) {
        if(pendingRequestId != 0){
            // Cancels the request only when the button is labelled with the localized Cancel; the
            // SamePwd notice, labelled OK, only closes the dialog.
            if(btnName == LocaleController.getString("Cancel", R.string.Cancel)){
                connectionsManager.cancelRequest(pendingRequestId, true)
            }
        }
        progressDialog?.dismiss()
    }

    /**
     * Ids in this list are cancelled in onFragmentDestroy.
     */
    private val pendingRequestIds = ArrayList<Int>()
    private fun sendSetEmailRequest(email: String, code: String) {
        showProgressDialog(LocaleController.getString("Loading",R.string.Loading))
        // Sends the "setemail" action with the user id, the address and the entered code, using
        // request kind 1.
        walletRequestManager.sendJsonRequest(1, Gson().toJson(EmailRequest(connectionsManager.getCurrentUserId(),"setemail",email, code = code), EmailRequest::class.java)) { os -> onSetEmailResponse(email,os) }
    }

    private fun onSetEmailResponse(email:String,os: Array<Any?>) {
        AndroidUtilities.runOnUIThread(Runnable { handleSetEmailResult(os,email) })
    }

    /**
     * ERR_OK shows a confirmation whose dismissal runs onSetEmailDone. A wrong code reports the
     * remaining attempts from remain, and freezing reports remain and freezetime.
     */
    private fun handleSetEmailResult(os: Array<Any?>,email:String) {
        progressDialog?.dismiss()
        val result = os[0] as EmailSet?
        when (result?.errno) {
            "ERR_OK" -> {
                showAlertWithDismiss(LocaleController.getString("PayEmailBound",R.string.PayEmailBound)) {
                    onSetEmailDone(email, it)
                }
            }
            "ERR_VERIFY_CODE_WRONG" -> {
                var toast = String.format(LocaleController.getString("WrongVeitifyCode",R.string.WrongVeitifyCode),result?.remain)
                showAlert(toast)
            }
            "ERR_FREEZE_TIME" -> {
                showAlert(String.format(LocaleController.getString("FreezedEmail",R.string.FreezedEmail),result?.remain,result?.freezetime))
            }
            else -> {
                showAlert(WalletUtils.getErrorMsgByText(result?.errno))
            }
        }
    }

    private fun onSetEmailDone(email: String, dialog:DialogInterface) {
        // The wallet info is updated before the notifications are posted. The
        // success handler here then sees an email bound, and it finishes rather than offering
        // email setup again.
        currentWalletInfo.email_state = email
        currentWalletInfo.password_state = 1
        notificationCenter.postNotificationName(NotificationCenter.walletSetPasswordSuccess)
        notificationCenter.postNotificationName(NotificationCenter.walletInfoUpdated)
        finishFragment()
    }

    private fun updateTitleForMode() {
        // Keyed on requestType rather than currentStep, matching the reset of currentStep to
        // requestType in the failure handler that calls this.
        when (requestType) {
            MODE_SET_PWD -> titleView?.text = "设置支付密码"
            MODE_CONFIRM_PWD -> titleView?.text = "请再次输入"
            MODE_CHANGE_PWD -> titleView?.text = "请输入旧的支付密码"
        }
    }

    private fun onPubKeyResponse(os: Array<Any?>, keygen: KeyPair?) {
        // The exchange callback may arrive off the UI thread, so handling is posted to it.
        AndroidUtilities.runOnUIThread(Runnable { handlePubKeyResponse(os, keygen) })
    }

    private fun handlePubKeyResponse(os: Array<Any?>, keygen: KeyPair?) {
        val exchange = os[0] as ExchgPubKey
        if (exchange.errno == "ERR_OK") {
            FileLog.o("wallet--exchange pubkey success")
            publicKeyId = exchange.data.pubkeyid
            val serverPub = exchange.data.publickey
            // Read directly from the input, which the confirm step leaves filled until this reply
            // arrives.
            rawPassword = passwordInput!!.text.toString()
            aesPwd = Utilities.getAesPwdKey(rawPassword, serverPub, keygen)
            if (aesPwd == "") {
                Toast.makeText(parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
                return
            }

            // The header value selects the server operation, and the JSON body carries the
            // encrypted password and key id.
            val request = TlSchema.PrefixedDataHolder()
            if(requestType == MODE_SET_PWD){//设置支付密码
                // An empty captcha sends a plain set request; otherwise the reset request adds the
                // captcha, the value 2 and the email argument.
                if(captcha.isEmpty()) {
                    request.header = 3177503579L
                    pendingRequestId = walletRequestManager.sendPaymentRequest(request, Gson().toJson(ModelReq.ReqSetPayPwd(connectionsManager.getCurrentUserId(), aesPwd, publicKeyId)))
                } else {
                    request.header = 1611069616L
                    pendingRequestId = walletRequestManager.sendPaymentRequest(request, Gson().toJson(ModelReq.ReqResetPayPwd(connectionsManager.getCurrentUserId(), captcha, aesPwd, publicKeyId, 2, email)))
                }
            } else if(requestType == MODE_CHANGE_PWD){//更改支付密码
                // The change request is sent only once a token exists. A type 1 launch matches
                // neither branch, so nothing is sent for it here.
                if(token.isNotEmpty()){
                    request.header = 2204888006L
                    pendingRequestId = walletRequestManager.sendPaymentRequest(request, Gson().toJson(ModelReq.ReqChangePayPwd(connectionsManager.getCurrentUserId(), token, aesPwd, publicKeyId)))
                }
            }
        } else {
            // Exchange failures are logged with errno and des, and the raw errno is shown in a
            // toast.
            FileLog.v("wallet-req exchangePublicKey failed-- ${exchange.errno} ${exchange.des}")
            progressDialog?.dismiss()
            Toast.makeText(parentActivity, exchange.errno, Toast.LENGTH_LONG).show()
        }
    }
}
