/*
 * Lets the user set or replace an account login password (MODE_SET) or reset it with a
 * verification code (MODE_CHANGE). In MODE_SET, every resume reloads the password settings. If a
 * password already exists, the old-password row is shown and salt info is fetched before the
 * loading dialog closes, and both go to setLoginPassword. In MODE_CHANGE, the account, code and
 * codeHash read from the arguments go to resetPassword with only the new password. Text watchers
 * enable the submit button only while each needed field holds at least 8 characters, and submit
 * then checks that the passwords match and contain a letter and a digit.
 */
package org.welnovel.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.EditTextBoldCursor
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.tgnet.ApiTypes

class PasswordSettingsFragment @JvmOverloads constructor(
  accountNumbver: Int = UserConfig.selectedAccount,
  val mode: Int = MODE_SET,
  arguments: Bundle = Bundle()
) : BaseFragment(
  accountNumbver,
  arguments
) {
  
  /**
   * Created in initViews, so it stays null until createView runs; each result handler dismisses
   * it.
   */
  private var progressDialog: LottieLoadingDialog? = null
  
  /**
   * Public, so a caller can preset it. It is replaced when loadBindInfo returns PasswordSettings,
   * and its hasLoginPassword flag decides the old-password row, the title, the button text and
   * whether salt info is loaded.
   */
  var userInfo: ApiTypes.PasswordSettings? = null
  
  private var oldPasswordLabel: TextView? = null
  private var oldPasswordField: EditTextBoldCursor? = null
  /**
   * Kept as a field, unlike divider1, because updateFieldsForMode hides it together with the
   * old-password row.
   */
  private var divider: View? = null
  private var passwordLabel: TextView? = null
  private var newPasswordField: EditTextBoldCursor? = null
  private var confirmLabel: TextView? = null
  private var confirmPasswordField: EditTextBoldCursor? = null
  private var forgotButton: TextView? = null
  private var nextButton: TextView? = null
  
  /**
   * Salt info from loadPasswordSalt, passed to setLoginPassword. It stays null when no password
   * exists or when the salt response had no PasswordSaltInfo.
   */
  private var requestInfo: ApiTypes.PasswordSaltInfo? = null
  /**
   * These three come from the arguments and are used only by resetPassword on the reset path;
   * missing keys leave them empty.
   */
  private var account: String = ""
  private var verificationCode: String = ""
  private var codeHash: String = ""
  
  companion object {
    const val MODE_SET = 0
    const val MODE_CHANGE = 1
  }
  
  override fun readArguments(): Boolean {
    account = arguments.getString("account", "")
    verificationCode = arguments.getString("code", "")
    codeHash = arguments.getString("codeHash", "")
    return true
  }
  
  /**
   * Order matters: initViews assigns fragmentView, which is returned here, and updateFieldsForMode
   * needs the views it looks up. userInfo is usually still null here, so the old-password row
   * starts hidden unless a caller preset it.
   */
  override fun createView(context: Context): View {
    setupActionBar()
    initViews(context)
    updateFieldsForMode()
    return fragmentView
  }
  
  override fun onResume() {
    super.onResume()
    // Runs on every resume, so coming back to this screen reloads the settings and salt in
    // MODE_SET.
    requestUserInfo()
  }
  
  private fun setupActionBar() {
    actionBar.showBackButton()
    // The title is chosen once, from userInfo as it stands at creation; a later load of userInfo
    // does not change it.
    actionBar.setTitle(
      if (isPasswordSet()) LocaleController.getString(
        "ChangePassword1",
        R.string.ChangePassword1
      ) else LocaleController.getString("PotatoPassword", R.string.PotatoPassword)
    )
    actionBar.applyDefaultStyle()
    
    actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
      override fun onItemClick(id: Int) {
        // Only item id -1 is handled here, and it closes the fragment.
        if (id == -1) {
          finishFragment()
        }
      }
    })
  }
  
  private fun initViews(context: Context) {
    val view = LayoutInflater.from(context).inflate(R.layout.activity_set_password, null)
    fragmentView = view
    view.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
    
    // 获取主题颜色
    val textColor = Theme.getColor("key_global_general_text_color")
    val hintColor = Theme.getColor("key_search_view_hint_text_color")
    
    // 初始化视图引用
    oldPasswordLabel = view.findViewById(R.id.tvOldPwdLabel)
    oldPasswordField = view.findViewById(R.id.etOldPwd)
    passwordLabel = view.findViewById(R.id.tvPwdLabel)
    newPasswordField = view.findViewById(R.id.etPwd)
    confirmLabel = view.findViewById(R.id.tvConfirmlabel)
    confirmPasswordField = view.findViewById(R.id.etConfirm)
    forgotButton = view.findViewById(R.id.btnForgot)
    nextButton = view.findViewById(R.id.btnNext)
    
    // 设置主题背景颜色
    val layoutInput = view.findViewById<View>(R.id.layoutInput)
    layoutInput.setBackgroundColor(Theme.getColor("key_global_item_bg"))
    
    val dividerView = view.findViewById<View>(R.id.divider)
    divider = dividerView
    dividerView?.setBackgroundColor(Theme.getColor("key_group_label_divider"))
    
    val divider1 = view.findViewById<View>(R.id.divider1)
    divider1.setBackgroundColor(Theme.getColor("key_group_label_divider"))
    
    // 设置文字颜色和提示
    oldPasswordLabel?.apply {
      setTextColor(textColor)
      text = LocaleController.getString("OldPwd", R.string.OldPwd)
    }
    
    oldPasswordField?.apply {
      setTextColor(textColor)
      setHintTextColor(hintColor)
      inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
      typeface = Typeface.DEFAULT
      // All three fields share inputFilters: at most 20 characters, and any insertion containing a
      // character other than an ASCII letter or digit is dropped.
      filters = inputFilters
      background = null
      hint = LocaleController.getString("EnterOldPassword", R.string.EnterOldPassword)
      addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
          // Each edit re-checks the minimum length of every required field, not only this one.
          updateNextButtonState()
        }
      })
    }
    
    passwordLabel?.apply {
      setTextColor(textColor)
      text = LocaleController.getString("YourPassword", R.string.YourPassword)
    }
    
    confirmLabel?.apply {
      setTextColor(textColor)
      text = LocaleController.getString("ConfirmPassword", R.string.ConfirmPassword)
    }
    
    newPasswordField?.apply {
      setTextColor(textColor)
      background = null
      setHintTextColor(hintColor)
      hint = LocaleController.getString("PleaseEnterPassword", R.string.PleaseEnterPassword)
      inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
      typeface = Typeface.DEFAULT
      filters = inputFilters
      addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
          updateNextButtonState()
        }
      })
    }
    
    confirmPasswordField?.apply {
      setTextColor(textColor)
      setHintTextColor(hintColor)
      background = null
      filters = inputFilters
      inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
      typeface = Typeface.DEFAULT
      addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
          updateNextButtonState()
        }
      })
    }
    
    // 设置提示文本
    val promptView = view.findViewById<TextView>(R.id.tvPrompt)
    promptView.apply {
      setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
      text = LocaleController.getString("SetPasswordPrompt", R.string.SetPasswordPrompt)
    }
    
    // 设置"忘记密码"按钮
    forgotButton?.apply {
      setTextColor(Theme.getColor("key_global_theme_color"))
      text = LocaleController.getString("ForgotPassword", R.string.ForgotPassword)
      setOnClickListener { onForgotClick(it) }
    }
    
    // 设置"下一步/确认"按钮
    nextButton?.apply {
      setTextColor(Color.WHITE)
      // Starts disabled; only updateNextButtonState, run from the text watchers, enables it.
      isEnabled = false
      background = Theme.getRoundButtonDrawable()
      // Like the title, this text is fixed at creation from the userInfo of that moment.
      text = if (isPasswordSet()) LocaleController.getString(
        "Confirm",
        R.string.Confirm
      ) else LocaleController.getString("Next", R.string.Next)
      setOnClickListener { onNextClick(it) }
    }
    
    progressDialog = LottieLoadingDialog(context)
  }
  
  private fun onForgotClick(v: View) {
    openAccountInfo()
  }
  
  private fun onNextClick(v: View) {
    submit()
  }
  
  private fun shouldVerifyOldPassword(): Boolean {
    // True only in MODE_SET with loaded settings that report an existing password. A null
    // userInfo, whether not yet loaded or failed to load, counts as no password, so the old field
    // is neither shown nor required.
    return mode == MODE_SET && userInfo?.hasLoginPassword == true
  }
  
  private fun submit() {
    if (!validatePasswords()) {
      return
    }
    // Validation runs first for every mode. MODE_SET also refuses an unchanged password, and every
    // other mode value takes the reset path.
    if (mode == MODE_SET) {
      if (shouldVerifyOldPassword()) {
        val oldPwd = oldPasswordField?.text.toString()
        val newPwd = newPasswordField?.text.toString()
        // Checked only when the old field is in use; with no existing password, the hidden old
        // field is not compared.
        if (oldPwd == newPwd) {
          AndroidUtilities.showToast(LocaleController.getString("SamePwd", R.string.SamePwd))
          return
        }
      }
      submitNewPassword()
    } else {
      submitChangedPassword()
    }
  }
  
  private fun submitNewPassword() {
    progressDialog?.show()
    // info may still be null if the salt request has not returned or returned no salt info. The
    // old field's text is sent even when that field is hidden.
    val info = requestInfo
    val oldPwd = oldPasswordField?.text.toString()
    val finalPwd = newPasswordField?.text.toString()
    getMessagesController().setLoginPassword(info,
        oldPwd,
        finalPwd
    ) { response ->
      onSetPasswordResult(response)
    }
  }
  
  private fun onSetPasswordResult(response: Array<out Any?>) {
    progressDialog?.dismiss()
    // Reads the first element without a bounds check, so the callback must supply at least one
    // element.
    val result = response[0]
    if (result is TLRPC.TL_boolTrue) {
      // Updates the shared settings object before posting it, so ACCOUNT_INFO_UPDATED listeners
      // see the new flag. The same object is posted even when it is null.
      userInfo?.hasLoginPassword = true
      getNotificationCenter().postNotificationName(NotificationCenter.ACCOUNT_INFO_UPDATED, userInfo)
      showAlert(
        LocaleController.getString("SetSuccessful", R.string.SetSuccessful)) { _ ->
          onSetSuccessDismissed()
        }
    } else if (result is TLRPC.TL_error) {
      AlertDialogHelper.processError(currentAccount, result, this, null)
    } else {
      AlertDialogHelper.showSimpleAlert(this, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred))
    }
  }
  
  private fun onSetSuccessDismissed() {
    // Finishing is posted to the UI thread rather than done directly in the dialog callback.
    AndroidUtilities.runOnUIThread {
      finishFragment()
    }
  }
  
  private fun submitChangedPassword() {
    progressDialog?.show()
    val finalPwd = newPasswordField?.text.toString()
    // Only the new password is sent. The reset relies on the account, code and hash from the
    // arguments, not on the old password.
    getMessagesController().resetPassword(account,
        verificationCode,
        codeHash,
        finalPwd
    ) { response ->
      onChangePasswordResult(response)
    }
  }
  
  private fun onChangePasswordResult(response: Array<out Any?>) {
    progressDialog?.dismiss()
    val result = response[0]
    // TL_boolTrue means success, TL_error shows that error, and anything else shows a generic error.
    if (result is TLRPC.TL_boolTrue) {
      showAlert(
        LocaleController.getString("SetSuccessful", R.string.SetSuccessful)) { _ ->
          onChangeSuccessDismissed()
        }
    } else if (result is TLRPC.TL_error) {
      AlertDialogHelper.processError(currentAccount, result, this, null)
    } else {
      AlertDialogHelper.showSimpleAlert(this, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred))
    }
  }
  
  private fun onChangeSuccessDismissed() {
    if (mode == MODE_CHANGE) {
      // Closes the last two fragments in one call instead of only this one.
      parentLayout.closeLastFragments(2)
    } else {
      finishFragment()
    }
  }
  
  private fun updateNextButtonState() {
    // Example: with the old field required, lengths 10, 8 and 7 leave the button disabled, while
    // 10, 8 and 8 enable it. With the 20-character length filter, each field ends up needing 8 to
    // 20 characters.
    val next = nextButton ?: return
    val oldFilled = !shouldVerifyOldPassword() || (oldPasswordField?.text?.length
        ?: 0) >= 8
    val newFilled = (newPasswordField?.text?.length ?: 0) >= 8
    val confirmFilled = (confirmPasswordField?.text?.length ?: 0) >= 8
    next.isEnabled = oldFilled && newFilled && confirmFilled
  }
  
  private fun validatePasswords(): Boolean {
    val initial = newPasswordField?.text?.toString()
    val confirm = confirmPasswordField?.text?.toString()
    // Compared before the character rule, so a mismatch is reported even when both entries would
    // also fail that rule.
    if (initial != confirm) {
      AndroidUtilities.showToast(
        LocaleController.getString("InconsistentPasswords", R.string.InconsistentPasswords)
      )
      return false
    }
    
    // The password has to contain at least one letter and one digit
    if (newPasswordField?.text?.let { Regex("[a-z,A-Z]+").containsMatchIn(it) } != true
        || newPasswordField?.text?.let {
          Regex("[0-9]+").containsMatchIn(it)
      } != true
    ) {
      // Unlike the mismatch toast above, this message goes through the global notification center.
      getGlobalNotificationCenter().postNotificationName(
        NotificationCenter.showToastMessage,
        -1,
        LocaleController.getString("InvalidPasswordPrompt", R.string.InvalidPasswordPrompt)
      )
      return false
    }
    return true
  }
  
  private fun requestUserInfo() {
    if (mode != MODE_SET) {
      return
    }
    // The dialog stays up until onUserInfoLoaded runs and, when a password exists, until the salt
    // request also returns.
    showDialog(progressDialog)
    getMessagesController().loadBindInfo(classGuid) { response ->
      onUserInfoLoaded(response)
    }
  }
  
  private fun onUserInfoLoaded(response: Array<out Any?>?) {
    // A null or empty response, or a first element of another type, takes the else branch and
    // leaves userInfo unchanged.
    val info = response?.getOrNull(0) as? ApiTypes.PasswordSettings
    if (response != null && response.isNotEmpty() && info != null) {
      userInfo = info
      // Refreshing here reveals the old-password row once the loaded settings say a password
      // exists.
      updateFieldsForMode()
      runWithPasswordCheck {
        progressDialog?.dismiss()
      }
    } else {
      progressDialog?.dismiss()
    }
  }
  
  private fun runWithPasswordCheck(call: () -> Unit) {
    // Without an existing password no salt is fetched, so the callback runs at once.
    if (userInfo?.hasLoginPassword == true) {
      getMessagesController().loadPasswordSalt(classGuid) { response ->
        onPasswordCheckResult(call, response)
      }
    } else {
      call()
    }
  }
  
  private fun onPasswordCheckResult(call: () -> Unit, response: Array<out Any?>?) {
    // The callback runs before the response is checked, so the dialog closes even when no salt
    // info arrived; requestInfo then keeps its earlier value.
    call()
    val result = response?.getOrNull(0)
    if (response != null && response.isNotEmpty() && result != null && result is ApiTypes.PasswordSaltInfo) {
      requestInfo = result
    }
  }
  
  private fun isPasswordSet(): Boolean {
    // Same result as checking hasLoginPassword alone; it stays false until settings load.
    return userInfo != null && userInfo?.hasLoginPassword == true
  }
  
  private fun openAccountInfo() {
    val email = userInfo?.email
    val type: Int
    // A non-empty email wins over a bound phone. With neither, a toast is shown and nothing opens;
    // otherwise the chosen type and userInfo go to AccountInfoActivity.
    if (!email.isNullOrEmpty()) {
      type = 7
    } else if (getUserConfig().isPhoneBound()) {
      type = 2
    } else {
      getGlobalNotificationCenter().postNotificationName(
        NotificationCenter.showToastMessage,
        -1,
        LocaleController.getString("NoInfoAboutPhoneOrEmail", R.string.NoInfoAboutPhoneOrEmail)
      )
      return
    }
    val fragment = AccountInfoActivity(type)
    fragment.bindInfo = userInfo
    presentFragment(
      fragment,
      true
    )
  }
  
  private fun updateFieldsForMode() {
    // Called from createView and again after settings load. Each branch sets visibility, labels
    // and hints, then moves focus and the keyboard to the first visible field.
    if (shouldVerifyOldPassword()) {
      oldPasswordLabel?.visibility = View.VISIBLE
      oldPasswordField?.visibility = View.VISIBLE
      divider?.visibility = View.VISIBLE
      passwordLabel?.text = LocaleController.getString("NewPassword", R.string.NewPassword)
      confirmLabel?.text = LocaleController.getString("ConfirmPassword", R.string.ConfirmPassword)
      forgotButton?.visibility = View.VISIBLE
      newPasswordField?.hint =
          LocaleController.getString("PleaseEnterNewPassword", R.string.PleaseEnterNewPassword)
      confirmPasswordField?.hint = LocaleController.getString(
        "PleaseEnterNewPasswordAgain",
        R.string.PleaseEnterNewPasswordAgain
      )
      oldPasswordField?.requestFocus()
      AndroidUtilities.showKeyboard(oldPasswordField)
    } else {
      oldPasswordLabel?.visibility = View.GONE
      oldPasswordField?.visibility = View.GONE
      divider?.visibility = View.GONE
      passwordLabel?.text = LocaleController.getString("YourPassword", R.string.YourPassword)
      confirmLabel?.text = LocaleController.getString("ConfirmPassword", R.string.ConfirmPassword)
      forgotButton?.visibility = View.GONE
      newPasswordField?.hint =
          LocaleController.getString("PleaseEnterPassword", R.string.PleaseEnterPassword)
      confirmPasswordField?.hint =
          LocaleController.getString("PleaseEnterPasswordAgain", R.string.PleaseEnterPasswordAgain)
      newPasswordField?.requestFocus()
      AndroidUtilities.showKeyboard(newPasswordField)
    }
  }
  
  /**
   * Matches only ASCII letters and digits, and also the empty string, which lets deletions
   * through.
   */
  private val passwordPattern = Regex("[A-Za-z0-9]*")
  
  private val inputFilters: Array<InputFilter> = arrayOf<InputFilter>(
    InputFilter.LengthFilter(20), object : InputFilter {
      override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
      ): CharSequence? {
        // Returning source keeps the inserted text, while returning an empty string rejects all of
        // it. So pasting "ab1!" inserts nothing, not "ab1".
        return if (source != null && passwordPattern.matches(source)) {
          source
        } else ""
      }
    })
}
