/*
 * Collects a new password twice, checks it locally and submits it either as a password reset or as
 * the final sign-up step, then reports the outcome to a PasswordListener. setParams must run first
 * with the Bundle that carries what the submit paths read, such as resetPwd, account, code,
 * phoneHash and the sign-up fields. Both text fields share one set of input filters and one rule
 * for enabling the next button, which is reported to the listener on every edit and in onShow.
 * Pressing next hides the keyboard and runs validatePassword; only if that passes is a request
 * sent through MessagesController, with replies handled by onSubmitResult or
 * onResetPasswordResult.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.welnovel.logstatistic.StatEvent
import org.welnovel.logstatistic.TimeLogger
import org.welnovel.logstatistic.UserStatEvent
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.SetPasswordBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.LoginActivity
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.BaseLoginView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.FloatingHintView
import org.welnovel.tgnet.ApiTypes

class SetPasswordView(private val accountId: Int, context: Context, var loginActivity: LoginActivity) : BaseLoginView(context) {

    private var listener: PasswordListener? = null
    private var arguments: Bundle? = null
    private var pendingResult: ApiTypes.PasswordSettings? = null
    /**
     * Filled only when an account check reply's first element is a PasswordSaltInfo; otherwise it
     * keeps its previous value.
     */
    private var accountResult: ApiTypes.PasswordSaltInfo? = null
    private val binding: SetPasswordBinding

    /**
     * Matches only whole strings made of latin letters and digits, and also the empty string.
     */
    private val passwordFilterRegex = Regex("[A-Za-z0-9]*")
    // At most 20 characters, only latin letters and digits are accepted
    private val inputFilters = arrayOf<InputFilter>(
        InputFilter.LengthFilter(20),
        object : InputFilter {
            // Android filters each insertion on its own, so source holds only the newly typed or
            // pasted text. Pasting "abc1" is kept, but "ab!1" is dropped whole rather than trimmed
            // to "ab1", because returning an empty string rejects the insertion. Deletions arrive
            // as an empty source, which matches and passes. The LengthFilter runs first, so an
            // insertion that would exceed 20 characters is trimmed before this check.
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
                return if (source != null && passwordFilterRegex.matches(source)) source else ""
            }
        }
    )

    fun setListener(listener: PasswordListener?) {
        this.listener = listener
    }

    init {
        // Inflates into this view and then binds the same root, so the binding fields refer to
        // views that are already attached here.
        val root = View.inflate(context, R.layout.layout_set_password, this)
        binding = SetPasswordBinding.bind(root)
        binding.tvAppName.setText(LocaleController.getString("AppName", R.string.AppName))
        binding.tvAppName.setTextColor(Theme.getColor(Theme.KEY_TEXT_PRIMARY))

        val textColor = Theme.getColor(Theme.KEY_TEXT_PRIMARY)
        val grayTextColor = Theme.getColor("key_dayb2b2b2_night777777")
        binding.root.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        binding.etOldPwd.setCursorColor(grayTextColor)
        binding.etOldPwd.setTextColor(textColor)
        binding.etOldPwd.setHintTextColor(grayTextColor)
        // The password variation masks the typed characters. setTypeface afterwards keeps the
        // default font, because a password input type can switch the field to a monospace font.
        binding.etOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
        binding.etOldPwd.setTypeface(Typeface.DEFAULT)
        binding.etOldPwd.setFilters(inputFilters)
        binding.etOldPwd.setBackground(null)
        binding.etConfirm.setCursorColor(grayTextColor)
        binding.etConfirm.setTextColor(textColor)
        binding.etConfirm.setHintTextColor(grayTextColor)
        binding.etConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
        binding.etConfirm.setTypeface(Typeface.DEFAULT)
        binding.etConfirm.setFilters(inputFilters)
        binding.etConfirm.setBackground(null)
        binding.tvPrompt.setTextColor(Theme.getColor(Theme.KEY_TEXT_PROMPT))
        binding.tvPrompt.setText(LocaleController.getString("SetPasswordPrompt", R.string.SetPasswordPrompt))
        binding.tvPasswordLabel.setTextColor(Theme.getColor(Theme.KEY_TEXT_PRIMARY))
        binding.tvPasswordLabel.setText(LocaleController.getString("YourPassword", R.string.YourPassword))
        binding.tvSubtitle.setTextColor(Theme.getColor(Theme.KEY_TEXT_SUBTITLE))

        arguments?.getBoolean("resetPwd", false)
        // arguments is still null during init, so this default subtitle is replaced only later, in
        // setParams, and only when resetPwd is true.
        binding.tvSubtitle.setText(LocaleController.getString("setYourLoginPassword", R.string.setYourLoginPassword))
        binding.etOldPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The next button is reported as enabled only when both fields hold text. A null
                // Editable counts as non-empty here, so only a length of zero disables the button.
                listener?.onNextEnabledChanged(!(s != null && s.length == 0) && binding.etConfirm.length() != 0, binding.tvNext)
            }
        })
        binding.etConfirm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Mirrors the first watcher with the two fields' roles swapped.
                listener?.onNextEnabledChanged(binding.etOldPwd.length() != 0 && !(s != null && s.length == 0), binding.tvNext)
            }
        })
        binding.tvNext.setOnClickListener(::onNextClick)
        // Each field gets its own floating hint in a frame laid over it, and bindFocusAnimation
        // ties that hint to the field's focus.
        val password = FloatingHintView(context, null).apply {
            setHint(LocaleController.getString("PleaseEnterPasswords", R.string.PleaseEnterPasswords))
            setAnimatedHint(true)
        }
        binding.flOldPwdHint.addView(password, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        bindFocusAnimation(password, binding.etOldPwd)
        val password2 = FloatingHintView(context, null).apply {
            setHint(LocaleController.getString("PleaseEnterPasswordAgains", R.string.PleaseEnterPasswordAgains))
            setAnimatedHint(true)
        }
        binding.flConfirmHint.addView(password2, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        bindFocusAnimation(password2, binding.etConfirm)
    }

    fun getAccount(): Int {
        return accountId
    }

    private fun checkAccount() {
        val controller = MessagesController.getInstance(accountId)
        val guid = loginActivity.getGuid()
        var pnone = arguments?.getString("account") ?: ""
        // Strips plus signs and spaces from the account before the check request; for example,
        // "+12 345" becomes "12345". The reply goes to onCheckAccountResult.
        pnone = pnone.replace("+", "").replace(" ", "")
        controller.requestAccountCheck(guid, pnone, 1) { response -> onCheckAccountResult(response) }
    }

    private fun onCheckAccountResult(response: Array<Any?>?) {
        if (response != null && response.size > 0 && response[0] is ApiTypes.PasswordSaltInfo) {
            accountResult = response[0] as ApiTypes.PasswordSaltInfo
        }
    }

    override fun isSmall(): Boolean {
        return true
    }

    private fun resetPassword() {
        val email = arguments?.getString("email")
        val phoneHash = arguments?.getString("phoneHash")
        val emailCode = arguments?.getString("emailCode")
        val firstName = arguments?.getString("firstName")
        val lastName = arguments?.getString("lastName")
        // Sends the sign-up values stored by setParams, with any missing key sent as null,
        // together with the first password field's text. The reply goes to onResetPasswordResult.
        MessagesController.getInstance(accountId).signUp(email, phoneHash, emailCode, firstName, lastName, binding.etOldPwd.text.toString()) { response -> onResetPasswordResult(response) }
    }

    /**
     * Reads only the first element, so the reply array must not be empty. An AuthResult logs a
     * stat event with the new user's id and then notifies onRegistered. Any other reply goes to
     * the shared error dialog; a TL_error is logged and passed along, and any other reply type
     * passes null.
     */
    private fun onResetPasswordResult(response: Array<Any>) {
        when (response[0]) {
            is TLRPC.AuthResult -> {
                TimeLogger.log(UserStatEvent(loginActivity.getPageInfo().getPageId(), (response[0] as TLRPC.AuthResult).user.id))
                listener?.onRegistered(response[0] as TLRPC.AuthResult)
            }
            else -> {
                val isError = response[0] is TLRPC.TL_error
                if (isError) {
                    TimeLogger.log(StatEvent(loginActivity.getPageInfo().getPageId(), "309120757 " + (response[0] as TLRPC.TL_error).text))
                }
                AlertDialogHelper.processError(accountId, if (isError) response[0] as TLRPC.TL_error else null, loginActivity, null)
            }
        }
    }

    override fun onNextPressed() {
        AndroidUtilities.hideKeyboard(binding.etOldPwd)
        // Each validation failure has already posted its own tip, so the press ends here without a
        // request.
        if (!validatePassword()) {
            return
        }
        val updateUserWallet = arguments?.getBoolean("resetPwd", false)
        val isPhone = arguments?.getBoolean("resetPhonePwd", false)

        // Only an explicit true for resetPwd takes the reset path; false, a missing key or a
        // missing Bundle all fall through to sign-up.
        if (updateUserWallet == true) {
            val phoneHash = arguments?.getString("phoneHash")

            val code = arguments?.getString("code") ?: ""
            var pnone = arguments?.getString("account") ?: ""
            pnone = pnone.replace("+", "").replace(" ", "")
            // phoneHash travels in the phone parameter of submitNewPassword, which forwards it as
            // the third argument of resetPassword.
            submitNewPassword(phoneHash, code, pnone)
        } else {
            resetPassword()
        }
    }

    override fun onShow() {
        // Because both fields are cleared first, the state reported next is always disabled: both
        // lengths are then zero.
        clearInputs()
        listener?.let { it.onNextEnabledChanged(binding.etOldPwd.length() != 0 && binding.etConfirm.length() != 0, binding.tvNext) }
    }

    /**
     * Keeps the Bundle for later reads by onNextPressed and resetPassword. The subtitle switches
     * to the reset wording only when resetPwd is true.
     */
    override fun setParams(params: Bundle?, restore: Boolean) {
        arguments = params
        var isResetPwd = arguments?.getBoolean("resetPwd", false) == true
        if (isResetPwd) {
            binding.tvSubtitle.setText(LocaleController.getString("setYourLoginPasswords", R.string.setYourLoginPasswords))
        }
    }

    private fun bindFocusAnimation(hintView: FloatingHintView, text: EditText) {
        text.setOnFocusChangeListener { view, hasFocus -> onFocusChanged(text, hintView, view, hasFocus) }
    }

    /**
     * Raises the hint when an empty field gains focus and lowers it when an empty field loses
     * focus. When the field holds text, nothing changes, so a hint raised on focus stays up while
     * text is present.
     */
    private fun onFocusChanged(editText: EditText, hintView: FloatingHintView, view: View?, hasFocus: Boolean) {
        when {
            hasFocus && editText.length() == 0 -> {
                hintView.setHintProgress(1.0f)
                hintView.setHintRaised(true)
            }
            editText.length() == 0 -> {
                hintView.setHintRaised(false)
                hintView.setHintProgress(0.0f)
            }
        }
    }

    private fun onPause() {

    }

    private fun onNextClick(view: View) {
        onNextPressed()
    }

  /**
   * Checks run in a fixed order, and only the first failure posts its tip: empty first field,
   * empty second field, mismatch, missing letter or digit, then length under 8. For example,
   * "abc1" fails on length, "abcdefgh" fails the digit check, and "abcdefg1" passes. Since the
   * mismatch check comes earlier, testing letters in one field and digits in the other covers both
   * fields.
   */
  private fun validatePassword(): Boolean {
      var showTipsToast = -1
        when {
            binding.etOldPwd.length() == 0 -> {
                NotificationCenter.getInstance().postNotification(NotificationCenter.showTips,showTipsToast,
                    LocaleController.getString("PleaseEnterPassword", R.string.PleaseEnterPassword)
                )
            }
            binding.etConfirm.length() == 0 -> {
                NotificationCenter.getInstance().postNotification(NotificationCenter.showTips,showTipsToast,
                    LocaleController.getString("PleaseEnterPasswordAgain", R.string.PleaseEnterPasswordAgain)
                )
            }
            binding.etOldPwd.text.toString() != binding.etConfirm.text.toString() -> {
                NotificationCenter.getInstance().postNotification(NotificationCenter.showTips,showTipsToast,
                    LocaleController.getString("InconsistentPasswords", R.string.InconsistentPasswords)
                )
            }
            // The password needs at least one letter and at least one digit
            !Regex("[a-z,A-Z]+").containsMatchIn(binding.etOldPwd.text) || !Regex("[0-9]+").containsMatchIn(binding.etConfirm.text) -> {
                NotificationCenter.getInstance().postNotification(NotificationCenter.showTips,showTipsToast,
                    LocaleController.getString("InvalidPasswordPrompt", R.string.InvalidPasswordPrompt)
                )
            }
            // Combined with the 20-character LengthFilter, accepted passwords are 8 to 20
            // characters long.
            binding.etOldPwd.text.length < 8 || binding.etConfirm.text.length < 8 -> {
                NotificationCenter.getInstance().postNotification(NotificationCenter.showTips,showTipsToast,
                    LocaleController.getString("Password8digits", R.string.Password8digits)
                )
            }
            else -> return true
        }
        return false
    }

    /**
     * Sends the confirmation field's text, which validatePassword has already checked is equal to
     * the first field's text.
     */
    private fun submitNewPassword(phone: String?, code: String?, pnone: String?) {
        MessagesController.getInstance(accountId).resetPassword(pnone, code, phone, binding.etConfirm.text.toString()) { response -> onSubmitResult(response) }
    }

    /**
     * Only the first element is read. OkResult tells the listener the reset succeeded, a TL_error
     * is shown through the error dialog, and any other reply shows the dialog with no error
     * object.
     */
    private fun onSubmitResult(response: Array<Any>) {
        when (response[0]) {
            is TLRPC.OkResult -> {
                listener?.onPasswordReset()
            }
            is TLRPC.TL_error -> {
                AlertDialogHelper.processError(accountId, response[0] as TLRPC.TL_error, loginActivity, null)
            }
            else -> AlertDialogHelper.processError(accountId, null, loginActivity, null)
        }
    }

    private fun clearInputs() {
        binding.etOldPwd.setText("")
        binding.etConfirm.setText("")
    }

    /**
     * Callbacks from this view: changes in the next button's state (passed together with the
     * button itself), a completed sign-up, and a completed reset.
     */
    interface PasswordListener {

        fun onNextEnabledChanged(nextButtonVisible: Boolean, visibleView: TextView)

        fun onRegistered(registeredUser: TLRPC.AuthResult)

        fun onPasswordReset()

    }
}
