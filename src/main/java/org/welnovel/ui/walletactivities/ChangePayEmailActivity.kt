/*
 * Runs a wallet screen that binds or changes the account's payment email: the user asks for a
 * code, then confirms, and each step is a request to the wallet server. The "type" argument picks
 * bind mode (0) or change mode (1). The mode sets the labels, the code request that is built and
 * what confirm sends. In bind mode, once the server accepts the email and code, a new instance
 * opens in change mode with that email as the old one. Every reply comes back through a
 * walletRequestManager callback and is moved to the UI thread before it touches views or the
 * shared loadingDialog. A Timer counts down in countdownSeconds and locks the send-code button
 * after a successful code request; the seconds left are saved to mainSettings when the fragment is
 * destroyed.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.EmailSet
import org.welnovel.messenger.EmailRequest
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.WalletRequestModels
import org.welnovel.messenger.databinding.ChangePayEmailBinding
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme

class ChangePayEmailActivity(args: Bundle) : BaseFragment(args) {
    private var preferences: SharedPreferences? = null
    /**
     * The editor is created once in onFragmentCreate and committed only in onFragmentDestroy.
     */
    private var preferencesEditor: SharedPreferences.Editor? = null

    /**
     * Shared by the send-code and confirm flows; each response handler dismisses whichever dialog
     * is stored here at that moment.
     */
    private var loadingDialog: AlertDialog2? = null
    private var binding: ChangePayEmailBinding? = null
    private var currentEmail: String? = null
    private var countdownTimer: Timer? = null
    /**
     * Stays null when there are no arguments; then neither mode branch matches in createView,
     * onConfirmClick or requestVerifyCode.
     */
    private var type: Int? = null
    /**
     * 60 means no countdown is running, 1..59 means one is in progress, and values down to -1 mean
     * it has finished, because the timer decrements after its check.
     */
    private var countdownSeconds = 60
    /**
     * In change mode this is compared with the entered email, so the same address cannot be
     * requested twice, and it is sent as the old address in modifyemail.
     */
    private var oldEmail: String? = null
    override fun onFragmentCreate(): Boolean {
        preferences = messagesController.mainSettings
        preferencesEditor = preferences?.edit()
        // 获取数据
        arguments?.let {
            type = it.getInt("type")
        }
        oldEmail = arguments?.getString("oldEmail")
        return true
    }

    /**
     * The clamp matters because the timer's post-decrement can leave countdownSeconds at -1. For
     * example, -1 is stored as waitTime 0 and smsStartTime is reset as well, while 42 is stored
     * as-is and smsStartTime is kept.
     */
    override fun onFragmentDestroy() {
        preferencesEditor?.let {
            it.putInt("waitTime", if (countdownSeconds <= 0) 0 else countdownSeconds)
        }
        if (countdownSeconds <= 0) {
            preferencesEditor?.putLong("smsStartTime", 0)
        }
        // commit writes synchronously, so the values are on disk before the fragment is torn down.
        preferencesEditor?.commit()
        countdownTimer?.cancel()
        countdownTimer = null
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.title = LocaleController.getString("ChangePayEmail", R.string.ChangePayEmail)
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                                        finishFragment()
                }
            }
        })
        // Stops a timer left over from an earlier view, so it cannot write to views that are about
        // to be replaced.
        countdownTimer?.cancel()


        // 加载布局
        binding = ChangePayEmailBinding.inflate(LayoutInflater.from(context))
        binding?.root?.setBackgroundColor(Theme.getColor("key_walletBg"))


        binding?.let {
            // In bind mode e is shown as a field, and i offers a link that simply closes the
            // screen. In change mode e is hidden.
            if (type == MODE_BIND) {
                it.e.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
                it.i.visibility = View.VISIBLE
                it.i.text = LocaleController.getString("IntoEmail", R.string.IntoEmail)
                it.i.setTextColor(Theme.getColor(Theme.keyWalletAccentText))
                it.i.setOnClickListener { view ->
                    onIntoEmailClick(view)
                }
                it.f.text = LocaleController.getString("ChangePayEmailTip", R.string.ChangePayEmailTip)
                it.c.hint = LocaleController.getString("CompletionEmail", R.string.CompletionEmail)
                it.k.text = LocaleController.getString("OK", R.string.OK)
            } else if (type == MODE_CHANGE) {
                it.e.visibility = View.GONE
                it.f.text = LocaleController.getString("EmailRemark", R.string.EmailRemark)
                it.c.hint = LocaleController.getString("EnterValidEmail", R.string.EnterValidEmail)
                it.k.text = LocaleController.getString("ConfirmBind", R.string.ConfirmBind)
                it.g.isClickable = true
                it.g.setTextColor(AndroidUtilities.getColor(R.color.BaseColorGreenTheme))
            }
            it.g.text = LocaleController.getString("GetSMSCode", R.string.GetSMSCode)
            it.c.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
            it.b.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
            it.f.visibility = View.VISIBLE
            it.f.setTextColor(Theme.getColor(Theme.keyWalletSecondaryText))
            it.g.setTextColor(Theme.getColor(Theme.keyWalletAccentText))
            // The listener receives the binding captured here, not the field, so onSendCodeClick
            // reads this view's inputs.
            it.g.setOnClickListener { view ->
                onSendCodeClick(it,view)
            }

            // A countdown already in progress greys the button. requestVerifyCode then only
            // restarts the timer instead of sending a new request, because 1..59 is exactly its
            // countdown branch.
            if (countdownSeconds in 1..59) {
                it.g.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
                requestVerifyCode()
            }
            // The input text is white on dark themes and opaque dark grey (ARGB 0xff282828)
            // otherwise.
            it.c.setTextColor(if(Theme.isCurrentThemeDark())Color.WHITE else 0xff282828.toInt())
            // 验证码
            it.h.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
            it.h.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)
            it.h.setTextColor(if(Theme.isCurrentThemeDark()) Color.WHITE else 0xff282828.toInt())
            it.h.setHintTextColor(0xffababab.toInt())
            it.h.background = null
            it.h.maxLines = 1
            it.h.setLines(1)
            it.h.gravity = Gravity.CENTER_VERTICAL
            it.h.isSingleLine = true
            // 确认
            it.k.isEnabled = false
            it.k.setBackgroundResource(if(Theme.isCurrentThemeDark()) R.drawable.wallet_btn_bg_selector_night else R.drawable.wallet_btn_bg_selector)
            it.k.setOnClickListener { view ->
                onConfirmClick(view)
            }
            it.h.addTextChangedListener(CodeTextWatcher(it))
            it.c.addTextChangedListener(CodeTextWatcher(it))
        }
        fragmentView = binding?.root

        // 获取
        checkBindStatus()



        return fragmentView
    }

    /**
     * When oldEmail is null the let yields null, and Gson serializes that as the JSON literal
     * null, which is what gets sent.
     */
    private fun sendChangeEmailRequest(newEmail: String, emailCode: String) {
        val manager = walletRequestManager
        val body =  Gson().toJson(
            oldEmail?.let { EmailRequest(
                userConfig.clientUserId,
                "modifyemail",
                newEmail,
                it,
                code = emailCode
            ) }, EmailRequest::class.java)
        manager.sendJsonRequest(1, body) { os ->
            onChangeEmailResponse(os)
        }
    }

    private fun onChangeEmailResponse(os: Array<Any?>) {
        AndroidUtilities.runOnUiThread {
            handleChangeEmailResponse(os)
        }
    }

    /**
     * Runs on the UI thread. Success closes the screen, ERR_FREEZE_TIME formats remain and
     * freezetime into the FreezedEmail text, and any other errno is mapped by WalletUtils.
     */
    private fun handleChangeEmailResponse(os: Array<Any?>) {
        loadingDialog?.dismiss()
        val result = os[0] as EmailSet?
        val error = result?.errno
        if (error == "ERR_OK") {
          finishFragment()
        } else if(error == "ERR_FREEZE_TIME"){
            val freezeToast = String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail),result?.remain,result?.freezetime)
            showAlert(freezeToast)
        }else {
            showAlert(WalletUtils.getErrorMsgByText(result?.errno))
        }
    }

    private fun onIntoEmailClick(view: View) {
        finishFragment()
    }
    /**
     * The email must be non-empty and pass isValidEmail before a blocking, non-cancelable loading
     * dialog appears and the code is requested.
     */
    private fun onSendCodeClick(binding: ChangePayEmailBinding,view: View) {

        if(binding.c.text.isNullOrEmpty()){
            showAlert(LocaleController.getString("InputEmailFirst", R.string.InputEmailFirst))
            return
        }
        if(!AndroidUtilities.isValidEmail(binding.c.text.toString())){
            showAlert(LocaleController.getString("InvalidEmail", R.string.InvalidEmail))
            return
        }


        val builder = AlertDialog2.AlertDialogBuilder(parentActivity, 1)
        builder.setMessage(LocaleController.getString("Loading", R.string.Loading))
        loadingDialog = builder.create()
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
        requestVerifyCode()
    }

    /**
     * The request is sent first and the loading dialog is created afterwards. Its Cancel button
     * only clears the stored reference, so a later handler's loadingDialog?.dismiss() does
     * nothing.
     */
    private fun onConfirmClick(view: View) {
        if(type == MODE_BIND){
            checkEmailAvailable(binding?.c?.text.toString(),binding?.h?.text.toString())
        }else if(type == MODE_CHANGE){
            sendChangeEmailRequest(binding?.c?.text.toString(),binding?.h?.text.toString())

        }


        val builder = AlertDialog2.AlertDialogBuilder(parentActivity, 1)
        builder.setMessage(LocaleController.getString("Loading", R.string.Loading))
        builder.setNegativeButton(
            LocaleController.getString("Cancel", R.string.Cancel)
        ) { di, i ->
            onCancelLoading(
                di,
                i
            )
        }
        loadingDialog = builder.create()
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()

    }
    private fun onCancelLoading(di: DialogInterface, i: Int) {
        loadingDialog = null
    }

    /**
     * Request id 5 with action "check"; the reply is handled on the UI thread by
     * handleCheckBindResponse.
     */
    private fun checkBindStatus() {
        val request = WalletRequestModels.CheckRequest(
            userId = userConfig.clientUserId,
            action = "check"
        )
        val jsonBody = Gson().toJson(request)
        val manager = walletRequestManager
        manager.sendJsonRequest(5, jsonBody) { os ->
            onCheckBindResponse(os)
        }
    }

    private fun onCheckBindResponse(os: Array<Any?>) {
        AndroidUtilities.runOnUiThread {
            handleCheckBindResponse(os)
        }
    }

    private fun handleCheckBindResponse(os: Array<Any?>) {

        val result = os[0] as EmailSet?
        val error = result?.errno
        if (error == "ERR_OK") {
           currentEmail = result?.email
            // With no email on record, the user can open the binding page or cancel, and cancel
            // closes this screen.
            if(currentEmail.isNullOrEmpty()){
                showConfirmDialog(
                    LocaleController.getString("EmailNotSet",R.string.EmailNotSet),
                    LocaleController.getString("BindEmail",R.string.BindEmail),
                     {_,_->

                         openBindEmailPage()
                     },
                    LocaleController.getString("Cancel",R.string.Cancel)
                    ,{_,_->
                        onBindCancel()

                    })
            }else{
                // In change mode e is hidden, so the bound email is set here but not shown.
                binding?.e!!.setText(currentEmail)
            }

        } else {
            showAlert(WalletUtils.getErrorMsgByText(error))
        }
    }
    private fun openBindEmailPage(){
        val bundle = Bundle()
        // The type here is read by SetPasswordFragment, not by this screen's mode constants.
        bundle.putInt("type",2)
        bundle.putBoolean("isfromsend",true)
        presentFragment(SetPasswordFragment(bundle), true)
    }
    private fun onBindCancel(){
        finishFragment()
    }

    /**
     * A countdown value strictly between 0 and 60 restarts the timer without a request. Because
     * startCountdown resets to 60, a resumed countdown always begins again from 60 rather than
     * from the value left over.
     */
    private fun requestVerifyCode() {
        if (countdownSeconds > 0 && countdownSeconds != 60) {
            startCountdown()
        } else {
            // Bind mode sends ReqGetEmailCode with the typed email. Change mode sends EmailRequest
            // getcode with an empty oldemail and type 1, after rejecting an email equal to
            // oldEmail.
            if(type == MODE_BIND){
                val manager = walletRequestManager
                val body =  Gson().toJson( ModelReq.ReqGetEmailCode( userConfig.clientUserId,
                    "getcode",
                    binding!!.c.text.toString(),
                    4),ModelReq.ReqGetEmailCode::class.java)
                manager.sendJsonRequest(1, body) { os ->
                    onVerifyCodeResponse(os)
                }
            }else if(type == MODE_CHANGE){
                binding?.c!!.let {
                    // 新邮箱和原邮箱相同
                    if(it.text.toString() == oldEmail){
                        // This path must dismiss the dialog opened by onSendCodeClick itself,
                        // since no response will arrive to do it.
                        loadingDialog?.dismiss()
                        showAlert(LocaleController.getString("ChangeEmailError",R.string.ChangeEmailError))
                        return
                    }
                    val manager = walletRequestManager
                    val body =  Gson().toJson( EmailRequest( userConfig.clientUserId,
                        "getcode",
                        it.text.toString(),
                        oldemail = "",
                        type = 1),EmailRequest::class.java)
                    manager.sendJsonRequest(1, body) { os ->
                        onSendCodeResponse(os)
                    }
                }

            }

        }
    }
    private fun onVerifyCodeResponse(os: Array<Any?>) {
        AndroidUtilities.runOnUiThread {
            handleVerifyCodeResponse(os)
        }
    }
    /**
     * On success the send button is greyed and made unclickable before the countdown starts, so it
     * cannot be tapped again until the timer finishes.
     */
    private fun handleVerifyCodeResponse(os: Array<Any?>) {
        loadingDialog?.dismiss()
        val result = os[0] as EmailSet?
        val error = result?.errno
        if (error == "ERR_OK") {
            loadingDialog?.dismiss()
            loadingDialog = null
            binding?.g!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            binding?.g!!.isClickable = false
            startCountdown()
        }else if(error == "ERR_FREEZE_TIME"){
            val freezeToast = String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail),result?.remain,result?.freezetime)
            showAlert(freezeToast)
        } else {
            showAlert(WalletUtils.getErrorMsgByText(error))
        }
    }

    private fun onSendCodeResponse(os: Array<Any?>) {
        AndroidUtilities.runOnUiThread {
            handleSendCodeResponse(os)
        }
    }
    /**
     * Handles replies in change mode and mirrors handleVerifyCodeResponse branch for branch.
     */
    private fun handleSendCodeResponse(os: Array<Any?>) {
        loadingDialog?.dismiss()
        val result = os[0] as EmailSet?
        val error = result?.errno
        if (error == "ERR_OK") {
            loadingDialog?.dismiss()
            loadingDialog = null
            binding?.g!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
            binding?.g!!.isClickable = false
            startCountdown()
        }else if(error == "ERR_FREEZE_TIME"){
            val freezeToast = String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail),result?.remain,result?.freezetime)
            showAlert(freezeToast)
        } else {
            showAlert(WalletUtils.getErrorMsgByText(error))
        }
    }

    /**
     * Used by bind mode's confirm: the server checks the typed email together with the entered
     * code.
     */
    private fun checkEmailAvailable(email: String,code: String) {
        val manager = walletRequestManager
        val body = Gson().toJson(EmailRequest(userConfig.clientUserId,"checkemail",email,code = code), EmailRequest::class.java)
        manager.sendJsonRequest(1, body) { os ->
            onCheckEmailResponse(email,os)
        }
    }
    private fun onCheckEmailResponse(email: String,os: Array<Any?>) {
        AndroidUtilities.runOnUiThread {
            handleCheckEmailResponse(os,email)
        }
    }
    private fun handleCheckEmailResponse(os: Array<Any?>,email: String) {
        loadingDialog?.dismiss()
        val result = os[0] as EmailSet?
        val error = result?.errno
        // On success both inputs are cleared and a change-mode instance is opened with the checked
        // email as oldEmail.
        if(error == "ERR_OK"){
            // 邮件可以更换
            binding?.c?.setText(null)
            binding?.h?.setText(null)
            val bundle = Bundle()
            bundle.putInt("type",1)
            bundle.putString("oldEmail",email)
            oldEmail = email
           presentFragment(ChangePayEmailActivity(bundle), true)
        } else if(error == "ERR_VERIFY_CODE_WRONG"){
            // Only the remaining count is formatted into this message; freezetime is used only in
            // the freeze branch.
            showAlert(String.format(LocaleController.getString("WrongVeitifyCode", R.string.WrongVeitifyCode), result?.remain))
        } else if(error == "ERR_FREEZE_TIME"){
            val freezeToast = String.format(LocaleController.getString("FreezedEmail", R.string.FreezedEmail),result?.remain,result?.freezetime)
            showAlert(freezeToast)
        }else {
            showAlert(WalletUtils.getErrorMsgByText(error))
        }
    }

    /**
     * Mixes units: currentTime is multiplied by 1000 to compare with lastSendTime in milliseconds.
     * For example, 25,000 ms elapsed gives 60 - 25 = 35, and 61,000 ms gives 60. Exactly 60,000 ms
     * is not above the limit, so it gives 0.
     */
    private fun updateCountdown(lastSendTime: Long) {
        if (connectionsManager.currentTime * 1000L - lastSendTime > 60 * 1000) {
            countdownSeconds = 60
        } else {
            countdownSeconds = 60 - (((connectionsManager.currentTime * 1000L - lastSendTime) / 1000).toInt())
        }
    }

    /**
     * Cancelling and dropping the previous Timer first keeps two timers from decrementing the same
     * counter.
     */
    private fun startCountdown() {
        countdownSeconds = 60
        countdownTimer?.cancel()
        countdownTimer?.purge()
        countdownTimer = null
        countdownTimer = Timer()
        // The first tick runs immediately and then once per second. Ticks starting from 60 show
        // "59 s" down to "0 s". The next tick sees 0, leaves countdownSeconds at -1, stops the
        // timer and restores the resend button.
        countdownTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Each tick is posted to the UI thread, so the counter is read and written only
                // there.
                AndroidUtilities.runOnUiThread {
                    // the check uses the value from before the decrement
                    if (countdownSeconds-- <= 0) {
                        countdownTimer?.cancel()
                        binding?.g!!.isClickable = true
                        binding?.g!!.text = LocaleController.getString("resendVcode", R.string.resendVcode)
                        binding?.g!!.setTextColor(AndroidUtilities.getColor(R.color.BaseColorGreenTheme))
                    } else {
                        binding?.g!!.isClickable = false
                        binding?.g!!.text = String.format("%d s", countdownSeconds)
                        binding?.g!!.setTextColor(AndroidUtilities.getColor(R.color.CommonColorHint))
                    }
                }
            }

        }, 0, 1000)
    }
    /**
     * Recomputes the confirm button state on every edit of the verification code or email field.
     */
    class CodeTextWatcher(private val binding: ChangePayEmailBinding) : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Confirm is enabled only when the code is exactly 6 characters and an email is
            // entered. Edits to h and to c both trigger this check.
            if(binding.h.length() == 6 && !binding.c.text.isNullOrEmpty()){
                binding.k.isEnabled = true
                // Both branches set the same white text color, so only isEnabled actually changes.
                binding.k.setTextColor(Color.parseColor("#FFFFFF"))
            }else{
                binding.k.isEnabled = false
                binding.k.setTextColor(Color.parseColor("#FFFFFF"))
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    companion object {
        /**
         * These match the "type" integer read in onFragmentCreate.
         */
        private const val MODE_BIND = 0
        private const val MODE_CHANGE = 1

    }
}
