/*
 * Runs one screen that binds, changes or recovers a login phone number or e-mail address, with the
 * mode fixed by the constructor's type. createView looks up the views, styles them and wires their
 * listeners, then sets visibility per type and fills in a country code taken from the SIM or the
 * locale. The user enters a number or address and asks for a code. sendVerifyCode sends the
 * request; captcha challenges go through CaptchaFragment, and a sent code starts a once-a-second
 * countdown that shares its result object with the screen. The Next button then either binds the
 * account through bindAccount or checks the code and opens PasswordSettingsFragment.
 */
package org.welnovel.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import java.util.Timer
import java.util.TimerTask
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.Emoji
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Contact.Country
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.HintEditText
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.components.showToast
import org.welnovel.ui.verification.CaptchaFragment
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TlTypes

/**
 * Screen for the account flows picked by type; accountNumber selects which account's controllers
 * and config the fragment works against.
 */
open class AccountInfoActivity @JvmOverloads constructor(private val type: Int, var accountNumber: Int = UserConfig.selectedAccount) : BaseFragment(){

    init {
        // Runs before any view is built, so every later getMessagesController, getUserConfig and
        // getNotificationCenter call uses the chosen account.
        setCurrentAccount(accountNumber)
    }

    private var accountInput: HintEditText? = null
    private var countryCodeInput: EditText? = null
    private var codeInput: EditText? = null
    private var verifyTimerText: TextView? = null
    private var bindEmailPrompt: TextView? = null
    private var changeWayButton: TextView? = null
    private var nextButton: TextView? = null
    private var bindByPhoneButton: TextView? = null
    private var phoneLayout: View? = null
    private var bindPhoneLayout: View? = null
    private var emailLayout: View? = null
    private var successImage: ImageView? = null
    private var successPrompt: TextView? = null
    private var doneButton: TextView? = null
    private var doneLayout: View? = null
    /**
     * Drives the resend countdown; cancelled before a new one starts and when the fragment is
     * destroyed.
     */
    private var countdownTimer: Timer? = null
    /**
     * Result of the last successful code request; its timeout field is counted down in place by
     * CountdownTask.
     */
    private var lastCodeInfo: TlTypes.AccountPasswordResult? = null
    /**
     * The code result that Next may submit; updateGetCodeButton clears it once the typed number or
     * address no longer matches sentKey, and restores it from lastCodeInfo while the countdown
     * still runs.
     */
    private var codeInfo: TlTypes.AccountPasswordResult? = null
    /**
     * Bound phone/e-mail settings; when set before the fragment resumes, onResume skips the
     * network fetch.
     */
    var bindInfo: ApiTypes.PasswordSettings? = null
    private var progressDialog :LottieLoadingDialog? = null
    /**
     * Raised while formatPhoneNumber edits the number field, so the field's watcher does not
     * recurse and PhoneFilter lets the inserted spaces through.
     */
    private var ignoreTextChanges: Boolean = false
    private var divider: View? = null
    private var addButton: TextView? = null
    private var countryText: TextView? = null
    var showBindSuccess = true
    /**
     * Key of the target the last code went to, built as "<country code> <number>" in phone mode
     * and as the bare address otherwise, matching the key in updateGetCodeButton.
     */
    private var sentKey = ""

    companion object {
        const val TYPE_BIND_PHONE = 0
        const val TYPE_BIND_EMAIL = 1
        const val TYPE_RESET_BY_EMAIL = 2
        const val TYPE_RESET_BY_PHONE = 3
        const val TYPE_CHANGE_PHONE = 4
        const val TYPE_CHANGE_EMAIL = 5
        const val TYPE_RESET_EMAIL_ALT = 6
        const val TYPE_RESET_PHONE_ALT = 7

    }

    /**
     * Formats the field's current text as a String, so the result carries any spaces the user
     * typed.
     */
    private fun getVerifyCode(): String =String.format("%s", codeInput?.text)

    /**
     * Reads the SIM's country ISO on a background queue, falls back to the device locale's country
     * when it is null or empty, then looks up and applies the country on the UI thread.
     */
    private fun loadCountryCode() {
        Utilities.globalQueue.postRunnable {
            val telephonyManager = getParentActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var sname = telephonyManager.simCountryIso
            if (sname.isNullOrEmpty()) {
                sname = getParentActivity().resources.configuration.locale.country
            }
            AndroidUtilities.runOnUIThread {
                val country = AndroidUtilities.getCountryByShortName(sname)
                applyCountryCode(country)
            }
        }
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Stops the countdown so no further ticks post UI updates to a destroyed screen.
        countdownTimer?.cancel()
    }

    override fun createView(context: Context): View {
        initActionBar()
        // The order matters: views must be looked up before styleViews, and styleViews creates
        // progressDialog, which onResume shows.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_bind_info_layout, null)
        bindViews()
        styleViews()
        updateViewVisibility()
        loadCountryCode()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        if (bindInfo == null) {
            showDialog(progressDialog)
            // Fetched only when no settings were handed in; the result feeds updateViewVisibility,
            // which shows the switch buttons according to what is already bound.
            getMessagesController().loadBindInfo(classGuid) { args ->
                AndroidUtilities.runOnUIThread {
                    dismissCurrentDialog()
                    if (!args.isNullOrEmpty()) {
                        val value = args[0]
                        if (value is ApiTypes.PasswordSettings) {
                            bindInfo = value
                            updateViewVisibility()
                        }
                    }
                }
            }
        }
    }


    private fun initActionBar() {
        actionBar.showBackButton()
        when (type) {
            TYPE_BIND_PHONE, TYPE_CHANGE_PHONE -> actionBar.setTitle(LocaleController.getString("BindPhone", R.string.BindPhone))
            TYPE_BIND_EMAIL, TYPE_CHANGE_EMAIL -> actionBar.setTitle(LocaleController.getString("BindEmail", R.string.BindEmail))
            TYPE_RESET_BY_EMAIL, TYPE_RESET_BY_PHONE, TYPE_RESET_PHONE_ALT, TYPE_RESET_EMAIL_ALT -> actionBar.setTitle(LocaleController.getString("FindPassword", R.string.FindPassword))
        }
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {

            override fun onItemClick(id: Int) {
                // An item id of -1 closes the fragment; other ids are ignored.
                if (id == -1) finishFragment()
            }
        })
    }

    private fun styleViews() {
        fragmentView.isClickable = true
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray"))

        // Captured so CountryCodeWatcher, a nested class that is not inner, can reach the
        // fragment's fields and methods.
        val activity = this
        val background = Theme.getColor("windowBackgroundWhite")
        val textColor = Theme.getColor("key_global_general_text_color")
        val subtitleColor = Theme.getColor("key_search_view_hint_text_color")

        divider?.setBackgroundColor(background)
        fragmentView.findViewById<View>(R.id.vs).setBackgroundColor(background)

        addButton?.let {
            it.setBackgroundColor(background)
            it.setTextColor(textColor)
        }

        countryText?.let {
            it.setTextColor(textColor)
            it.background = Theme.getSelectorDrawable(true)
            it.setOnClickListener { openCountryPicker() }
        }

        countryCodeInput?.let {
            it.setTextColor(textColor)
            it.setBackgroundColor(background)
            it.addTextChangedListener(CountryCodeWatcher(it, activity))
        }

        accountInput?.let {
            it.setTextColor(textColor)
            it.setHintTextColor(subtitleColor)
            // The same field takes a phone number or an e-mail address depending on isPhoneMode,
            // with a matching keyboard type and character filter.
            it.inputType =if (isPhoneMode) InputType.TYPE_CLASS_PHONE else InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            it.setBackgroundColor(background)
            it.filters = if (isPhoneMode) arrayOf(PhoneFilter())else arrayOf(EmailFilter())
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Skips the nested change caused by formatPhoneNumber's own space insertion.
                    if (ignoreTextChanges) return
                    updateNextButton()
                    updateGetCodeButton()
                    if (isPhoneMode) {
                        // Once the number is fully erased, focus jumps back to the end of the
                        // country code so further deletion continues there.
                        if (s != null && s.isEmpty()) {
                            countryCodeInput?.requestFocus()
                            countryCodeInput?.setSelection(countryCodeInput?.text?.length ?: 0)
                        } else {
                            // formatPhoneNumber edits the same Editable, so the flag must be up
                            // during the edit and cleared right after.
                            ignoreTextChanges = true
                            formatPhoneNumber()
                            ignoreTextChanges = false
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
            if (isPhoneMode) {
                // Handles a delete key press on an already empty number field, which produces no
                // text change for the watcher above.
                it.setOnKeyListener(Delete())
            }
        }

        codeInput?.let {
            it.setTextColor(textColor)
            it.setHintTextColor(subtitleColor)
            it.setBackgroundColor(background)
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateNextButton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }

        verifyTimerText?.let {
            it.setTextColor(Theme.getColor("key_global_light_color"))
            it.text = LocaleController.getString("GetSMSCode", R.string.GetSMSCode)
            it.setBackgroundColor(background)
            it.setOnClickListener {
                // In phone mode the code is requested directly; in e-mail mode isPhoneValid must
                // accept the text as an e-mail address first, otherwise an alert is posted and
                // nothing is sent.
                if (isPhoneMode) {
                    sendVerifyCode()
                } else if (isPhoneValid()) {
                    sendVerifyCode()
                } else {
                    getGlobalNotificationCenter().postNotificationName(NotificationCenter.alertMessage, -1, LocaleController.getString("EnterValidEmail", R.string.EnterValidEmail))
                }
            }
        }

        bindEmailPrompt?.let {
            it.setTextColor(Theme.getColor(Theme.key_prompt_text_color))
            it.text = LocaleController.getString("BindEmailPrompt", R.string.BindEmailPrompt)
        }

        changeWayButton?.let {
            it.setTextColor(Theme.getColor("key_global_theme_color"))
            it.text = when {
                isResetByEmail() -> LocaleController.getString("FindByEmail", R.string.FindPasswordByEmail)
                isResetByPhone() -> LocaleController.getString("FindPasswordByPhone", R.string.FindPasswordByPhone)
                else -> ""
            }
            // Opens the same screen with the other recovery type, handing over bindInfo so the new
            // screen skips the fetch.
            it.setOnClickListener { openAlternateActivity() }
        }

        nextButton?.let {
            it.setTextColor(Color.WHITE)
            it.text = if (isResetFlow) LocaleController.getString("OK", R.string.OK) else LocaleController.getString("Next", R.string.Next)
            it.background = Theme.createRoundRectSelectorDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_global_theme_color"), Theme.getColor(Theme.key_button_pressed_color))
            it.setOnClickListener { submitCurrentStep() }
        }

        bindByPhoneButton?.let {
            it.setTextColor(Theme.getColor("key_global_light_color"))
            it.background = Theme.createStrokeDrawable(AndroidUtilities.dp(10f).toFloat(), Theme.getColor(Theme.key_button_stroke_color), AndroidUtilities.dp2(1f), 0)
            // Only the two bind types get a switch label; other types show an empty string.
            it.text = when (type) {
                TYPE_BIND_EMAIL -> LocaleController.getString("UsePhoneBind", R.string.UsePhoneBind)
                TYPE_BIND_PHONE -> LocaleController.getString("UseEmailBind", R.string.UseEmailBind)
                else -> ""
            }
            it.setOnClickListener {
                when (type) {
                    // Swaps between phone and e-mail binding; the new screen is built with the
                    // constructor's default account argument.
                    TYPE_BIND_PHONE -> presentFragment(AccountInfoActivity(TYPE_BIND_EMAIL), true)
                    TYPE_BIND_EMAIL -> presentFragment(AccountInfoActivity(TYPE_BIND_PHONE), true)
                }
            }
        }

        successPrompt?.let {
            it.setTextColor(textColor)
            it.text = LocaleController.getString("BindSuccessfully", R.string.BindSuccessfully)
        }

        doneButton?.let {
            it.setTextColor(Color.WHITE)
            it.background = Theme.getRoundButtonDrawable()
            it.text = LocaleController.getString("Done", R.string.Done)
            it.setOnClickListener { finishFragment() }
        }

        doneLayout?.setBackgroundColor(background)

        // Built here, so onResume's showDialog(progressDialog) depends on createView having run
        // first.
        progressDialog = LottieLoadingDialog(getParentActivity())
    }

    /**
     * Bind and change types bind straight away with the code; reset types verify the code first
     * and then move on to password settings.
     */
    private fun submitCurrentStep() = if (isBindFlow) startBinding() else verifyCode()

    /**
     * Maps TYPE_RESET_BY_PHONE to TYPE_RESET_BY_EMAIL and every other type to TYPE_RESET_BY_PHONE.
     */
    private fun alternateType(): Int = if (type == TYPE_RESET_BY_PHONE) TYPE_RESET_BY_EMAIL else TYPE_RESET_BY_PHONE

    private val isPhoneMode: Boolean
        get() = type == TYPE_BIND_PHONE || type == TYPE_RESET_BY_EMAIL || type == TYPE_CHANGE_PHONE || type == TYPE_RESET_EMAIL_ALT

    fun getType(): Int {
        return type
    }

    /**
     * bindInfoChanged is always posted. A result screen follows only when the client is not yet
     * activated. With showBindSuccess set, loadBindInfo first decides between password setup and
     * the success view. A signed-in client goes back to the page it came from, which shows what
     * was bound.
     */
    protected fun finishBindingFlow() {
        getNotificationCenter().postNotificationName(NotificationCenter.bindInfoChanged, bindInfo)
        if (!getUserConfig().isClientActivated()) {
            if (showBindSuccess) {
                loadBindInfo()
            } else {
                showSuccessView()
            }
        } else {
            finishFragment()
        }
    }

    /** The phone number or e-mail address is bound with the code sent to it. */
    private fun startBinding() = bindAccount()

    private fun showVerification(captchaInfo: TlTypes.SentCodeWithCaptcha) {
        val captcha = CaptchaFragment(captchaInfo)
        // Both callbacks resend the code with a non-null handler, so no progress dialog is shown
        // and later captcha results update this CaptchaFragment instead of pushing a new one.
        captcha.setVerifyListener(object : CaptchaFragment.VerifyListener {
            override fun onSubmit(token: String, answer: String) {
                sendVerifyCode(token, answer, VerificationResultHandler(captcha))
            }

            override fun onReset() {
                // Empty method and content ask for a fresh captcha; the retry handler only
                // refreshes or reports errors and leaves the captcha screen open.
                sendVerifyCode("", "", VerificationRetryHandler(captcha))
            }
        })
        presentFragment(captcha)
    }

    private fun isResetByPhone(): Boolean {
        return type == TYPE_RESET_BY_PHONE || type == TYPE_RESET_PHONE_ALT
    }

    private fun isResetByEmail(): Boolean {
        return type == TYPE_RESET_BY_EMAIL || type == TYPE_RESET_EMAIL_ALT
    }

    private fun navigateAfterCode() {
        // The account, code and hash are handed to PasswordSettingsFragment, which continues the
        // recovery with them.
        var bundle = Bundle()
        bundle.putString("account", getInputAccount())
        bundle.putString("code", getVerifyCode())
        bundle.putString("codeHash", codeInfo?.phone_code_hash)
        presentFragment(PasswordSettingsFragment(currentAccount, 1, bundle))
    }

    private val isBindFlow: Boolean
        get() = type == TYPE_BIND_PHONE || type == TYPE_BIND_EMAIL || type == TYPE_CHANGE_PHONE || type == TYPE_CHANGE_EMAIL

    private val isResetFlow: Boolean
        get() = type == TYPE_RESET_BY_PHONE || type == TYPE_RESET_BY_EMAIL || type == TYPE_RESET_EMAIL_ALT || type == TYPE_RESET_PHONE_ALT

    private fun startCountdown() {
        // Cancelling first keeps only one timer ticking when codes are requested again.
        countdownTimer?.cancel()
        lastCodeInfo?.let {
            // A result with no positive timeout gets no timer, so the button state is left to
            // updateGetCodeButton.
            if (it.timeout <= 0) return
            var timer = Timer()
            countdownTimer = timer
            // First tick after one second, then one every second; each tick decrements the shared
            // timeout once.
            timer.schedule(CountdownTask(it,this), 1000, 1000)
        }
    }

    private fun openCountryPicker() {
        val picker = CountryListFragment(true)
        picker.setCountrySelectListener {
            applyCountryCode(it)
        }
        presentFragment(picker)
    }

    private fun sendVerifyCode(method: String = "", content: String = "", resultHandler: ((Any?) -> Unit)? = null) {
        // Clearing both results disables Next and drops any old countdown state until the new
        // request succeeds.
        codeInfo = null
        lastCodeInfo = null
        if (resultHandler == null) {
            // The dialog is shown only for requests from this screen; captcha-driven resends pass
            // a handler and skip it, while the dismiss below runs in both cases.
            progressDialog?.show()
        }
        codeInput?.setText("")
        getMessagesController().sendVerifyCode(type, getInputAccount(), method, content) {
            progressDialog?.dismiss()
            // The callback arguments carry the response at index 0 and the original request at
            // index 1.
            processSendCodeResult(it[1] as TlObject?, it[0], resultHandler)
        }
    }

    private fun processSendCodeResult(request: TlObject?, response: Any, resultHandler: ((Any?) -> Unit)? = null) {
        when (response) {
            is TlTypes.SentCodeWithCaptcha -> {
                if (resultHandler != null) {
                    // During a captcha resend, a new challenge goes to the open CaptchaFragment
                    // instead of pushing another one.
                    resultHandler(response)
                } else {
                    showVerification(response)
                }
            }
            is TlTypes.AccountPasswordResult -> {
                // A null result makes VerificationResultHandler close the captcha screen once the
                // code has been sent.
                resultHandler?.invoke(null)
                codeInfo = response
                if (isPhoneMode) {
                    // The countdown length in seconds: 60 for phone mode and 120 for e-mail; with
                    // 60 the button reads "60s", then "59s" and so on down to the resend label.
                    codeInfo?.timeout = 60
                } else {
                    codeInfo?.timeout = 120
                }
                lastCodeInfo = codeInfo
                // Records the target in the same format updateGetCodeButton builds, e.g. country
                // code "44" and number "20 7946" give "44 20 7946", so later edits to either field
                // break the match.
                sentKey = (if (isPhoneMode) "${countryCodeInput?.text} " else "") + "${accountInput?.text}"
                applyCodeLengthFilter()
                updateNextButton()
                startCountdown()
                // Runs after sentKey and the countdown are set, so the button immediately shows
                // the remaining seconds and is disabled.
                updateGetCodeButton()
                showToast(LocaleController.getString("SmsSendSuccess", R.string.SmsSendSuccess), Gravity.CENTER,
                        Theme.createRoundRectDrawable(AndroidUtilities.dp(7f)), Color.WHITE,
                        AndroidUtilities.dp2(7f), AndroidUtilities.dp2(3f))
            }
            is TLRPC.TL_error -> {
                if (resultHandler != null) {
                    resultHandler(response)
                } else {
                    AlertDialogHelper.processError(currentAccount, response, this, request)
                }
            }
            else -> {
                // Anything that is neither a captcha, a code result nor a TL_error reaches the
                // handler and then a generic error dialog.
                resultHandler?.invoke(response)
                AlertDialogHelper.processError(currentAccount, null, this, null)
            }
        }
    }

    private fun applyCountryInfo(country: Country?) {
        if (country == null) {
            countryText?.text = LocaleController.getString("ChooseCountry", R.string.ChooseCountry)
            if (isPhoneMode) {
                // With no country, the template hint is cleared and a plain hint asks for the
                // number.
                accountInput?.setHintText("")
                accountInput?.hint = LocaleController.getString("EmptyPhoneNumber", R.string.EmptyPhoneNumber)
            }
        } else {
            val code = AndroidUtilities.getCountryEmoji(country.shortname)
            val flag = Emoji.replaceEmoji(code, countryText?.paint?.fontMetricsInt, AndroidUtilities.dp2(20f), false)
            // Shows the flag emoji, when Emoji returns one, followed by four spaces and the
            // country name.
            countryText?.text = (flag?.let { "$it    " } ?: "") + country.name
            if (isPhoneMode) {
                val hint = country.phoneFormat
                // The country's phone format becomes the template hint that formatPhoneNumber
                // reads to place spaces; without one, a fixed text stands in.
                if (hint.isNullOrEmpty()) {
                    accountInput?.setHintText(LocaleController.getString("EmptyPhoneNumber", R.string.EmptyPhoneNumber))
                } else {
                    accountInput?.setHintText(hint)
                }
                // Clears the plain hint so only the template hint shows.
                accountInput?.setHint("")
            }
        }
    }

    private fun openAlternateActivity() {
        var activity = AccountInfoActivity(alternateType(), accountNumber).apply {
            bindInfo = this@AccountInfoActivity.bindInfo
        }
        presentFragment(activity, true)
    }

    private fun applyCountryCode(country: Country) {
        // Setting the text also fires CountryCodeWatcher, which looks up the country again and
        // refreshes the buttons.
        countryCodeInput?.setText(country.code)
        countryCodeInput?.setSelection(countryCodeInput?.length() ?: 0)
        applyCountryInfo(country)
    }

    /**
     * Checks the field with the e-mail validator; used only in e-mail mode to gate code requests.
     */
    private fun isPhoneValid(): Boolean = AndroidUtilities.isValidEmail(accountInput?.text?.toString())

    private fun updateNextButton() {
        nextButton?.apply {
            isEnabled = if (isPhoneMode) {
                countryCodeInput?.text.isNullOrEmpty() &&
                        accountInput?.text?.isEmpty() == false &&
                        codeInput?.text?.isEmpty() == false && codeInfo != null
            } else {
                accountInput?.text?.isEmpty() == false &&
                        codeInput?.text?.isEmpty() == false && codeInfo != null
            }
        }
        // This final assignment decides the state: phone mode needs a non-empty country code,
        // while both modes need a number or address, a typed code and a codeInfo still valid for
        // the current input.
        nextButton?.isEnabled = (!isPhoneMode || countryCodeInput?.text?.isEmpty() == false) &&
                (accountInput?.text?.isEmpty() == false) &&
                codeInput?.text?.isEmpty() == false && codeInfo != null
    }

    /**
     * Called after binding on a client that is not yet activated; the loaded settings decide what
     * comes next.
     */
    private fun loadBindInfo() {
        progressDialog?.show()
        getMessagesController().loadBindInfo(classGuid) {
            progressDialog?.dismiss()
            var value = it[0]
            if (value is ApiTypes.PasswordSettings) {
                // An existing login password leads to the success view; without one, password
                // setup replaces this screen.
                if (value.hasLoginPassword) {
                    showSuccessView()
                } else {
                    presentFragment(PasswordSettingsFragment(), true)
                }
            } else {
                showSuccessView()
            }
        }
    }

    private fun showSuccessView() {
        // Only reveals the done layout; its button closes the fragment.
        doneLayout?.visibility = View.VISIBLE
    }

    private fun formatPhoneNumber() {
        if (!isPhoneMode) return
        // The template hint, in which spaces mark where separators belong.
        val account = accountInput?.getHintText()
        val editable = accountInput?.text
        // Without a template or with an empty number there is nothing to align, so the text is
        // left as typed.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(editable)) return
        var position = accountInput?.selectionStart ?: 0
        val length = editable?.length ?: 0
        // Loops over the length taken before any insertion: wherever the template has a space and
        // the typed text does not, a space is added. With template "XXX XXX" and text "12345",
        // index 3 holds '4' against a template space, so the text becomes "123 45".
        for (i in 0 until length) {
            if (editable!![i] != ' ' && i < (account?.length ?: 0) && account!![i] == ' ') {
                editable.insert(i, " ")
                // Keeps the caret after the same digit when a space is inserted before it.
                if (position > i) position++
            }
        }
        accountInput?.text = editable
        accountInput?.setSelection(position)
    }

    /**
     * Moves the caret to the code field. The sent code's type carries no length on this wire, so
     * the field takes a code of any length.
     */
    private fun applyCodeLengthFilter() {
        codeInput?.requestFocus()
        AndroidUtilities.showKeyboard(codeInput)
    }

    /**
     * Used by the reset types: the code and hash from the last request are checked before password
     * settings open.
     */
    private fun verifyCode() {
        progressDialog?.show()
        getMessagesController().checkVerifyCode(getInputAccount(), getVerifyCode(), codeInfo?.phone_code_hash, null) {
            progressDialog?.dismiss()
            var response = it[0]
            when (response) {
                is TLRPC.TL_auth_sentCodeSuccess -> navigateAfterCode()
                is TLRPC.TL_error -> AlertDialogHelper.processError(currentAccount, response, this, null)
                else -> AlertDialogHelper.processError(currentAccount, null, this, null)
            }
        }
    }

    private fun updateGetCodeButton() {
        // Builds the key in the format used for sentKey, so it matches only while the fields still
        // hold the target the code went to.
        var key = if (isPhoneMode) {
            "${countryCodeInput?.text} " + "${accountInput?.text}"
        } else {
            "" + "${accountInput?.text}"
        }

        if (key.isNotEmpty() && key == sentKey && lastCodeInfo != null) {
            val info = lastCodeInfo!!
            // Countdown over: a resend is allowed under the resend label.
            if (info.timeout <= 0) {
                verifyTimerText?.isEnabled = true
                verifyTimerText?.text = LocaleController.getString("Reacquire", R.string.Reacquire)
            } else {
                verifyTimerText?.isEnabled = false
                verifyTimerText?.text = "${info.timeout}s"
                // Still counting: the seconds are shown, and codeInfo is restored in case an
                // earlier edit cleared it and the text was then typed back.
                codeInfo = lastCodeInfo
            }
        } else {
            // The input differs from where the code went, so the old code can no longer be
            // submitted; a new request is allowed once the needed fields are non-empty.
            codeInfo = null
            verifyTimerText?.isEnabled = ((!isPhoneMode || countryCodeInput?.text?.isEmpty() == false) && accountInput?.text?.isEmpty() == false)
            verifyTimerText?.text = LocaleController.getString("GetSMSCode", R.string.GetSMSCode)
        }
    }

    private fun updateViewVisibility() {
        if (isBindFlow) {
            // Change types never offer a switch; bind-phone offers it only when no e-mail is
            // bound, with unloaded bindInfo counting as none, and bind-email only when no phone is
            // bound.
            bindByPhoneButton?.visibility = if (type == TYPE_CHANGE_PHONE) {
                View.GONE
            } else if (type == TYPE_BIND_PHONE && bindInfo?.email.isNullOrEmpty()) {
                View.VISIBLE
            } else if (type == TYPE_BIND_EMAIL && !getUserConfig().isPhoneBound()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            bindByPhoneButton?.visibility = View.GONE
        }

        if (type == TYPE_BIND_PHONE || type == TYPE_CHANGE_PHONE) {
            bindPhoneLayout?.visibility = View.VISIBLE
        } else {
            bindPhoneLayout?.visibility = View.GONE
        }

        if (isPhoneMode) {
            emailLayout?.visibility = View.GONE
            phoneLayout?.visibility = View.VISIBLE
            codeInput?.hint = LocaleController.getString("EnterVertifyCode", R.string.EnterVertifyCode)

            // These branches only ever set the switch button visible, so it shows after a later
            // call once bindInfo carries an e-mail or the phone is bound.
            if (type == TYPE_RESET_BY_EMAIL && !bindInfo?.email.isNullOrEmpty()) {
                changeWayButton?.visibility = View.VISIBLE
            }
        } else {
            phoneLayout?.visibility = View.GONE
            emailLayout?.visibility = View.VISIBLE
            accountInput?.hint = LocaleController.getString("PleaseEnterYourEmailAddress", R.string.PleaseEnterYourEmailAddress)
            codeInput?.hint = LocaleController.getString("EnterEmailCode", R.string.EnterEmailCode)

            if (type == TYPE_RESET_BY_PHONE) {
                if (getUserConfig().isPhoneBound()) {
                    changeWayButton?.visibility = View.VISIBLE
                }
                bindEmailPrompt?.text = LocaleController.getString("ResetPasswordByEmailPrompt", R.string.ResetPasswordByEmailPrompt)
            }
        }

        // Runs on each call, including after bindInfo loads, so focus and the keyboard return to
        // the account field.
        accountInput?.requestFocus()
        AndroidUtilities.showKeyboard(accountInput)
    }

    private fun bindViews() {
        // All styling uses safe calls, so a view missing from the layout is just skipped and
        // causes no crash.
        divider = fragmentView.findViewById(R.id.divider)
        addButton = fragmentView.findViewById(R.id.tvAdd)
        countryText = fragmentView.findViewById(R.id.tvCountry)
        countryCodeInput = fragmentView.findViewById(R.id.etCountryCode)
        accountInput = fragmentView.findViewById(R.id.etAccount)
        codeInput = fragmentView.findViewById(R.id.etVerifyCode)
        verifyTimerText = fragmentView.findViewById(R.id.tvVerifyTimer)
        bindEmailPrompt = fragmentView.findViewById(R.id.tvBindEmailPrompt)
        changeWayButton = fragmentView.findViewById(R.id.btnChangeWay)
        nextButton = fragmentView.findViewById(R.id.btnNext)
        bindByPhoneButton = fragmentView.findViewById(R.id.btnBindByPhone)
        phoneLayout = fragmentView.findViewById(R.id.layoutPhone)
        bindPhoneLayout = fragmentView.findViewById(R.id.layoutBindPhone)
        emailLayout = fragmentView.findViewById(R.id.layoutEmail)
        successImage = fragmentView.findViewById(R.id.ivSuccess)
        successPrompt = fragmentView.findViewById(R.id.tvSuccessPrompt)
        doneButton = fragmentView.findViewById(R.id.btnDone)
        doneLayout = fragmentView.findViewById(R.id.layoutDone)
    }

    private fun bindAccount() {
        progressDialog?.show()
        // The code hash comes from the last code request; the type tells the controller whether a
        // phone or an e-mail is meant.
        getMessagesController().bindPhoneOrEmail(type, getInputAccount(), getVerifyCode(), codeInfo?.phone_code_hash, null) {
            progressDialog?.dismiss()
            var response = it[0]
            if (response is TLRPC.TL_auth_sentCodeSuccess) {
                // In e-mail mode the new address is copied into bindInfo so the bindInfoChanged
                // notice carries it.
                if (!isPhoneMode) bindInfo?.email = getInputAccount()
                finishBindingFlow()
            } else if (response is TLRPC.User) {
                // A user object in reply signs in a client that is not yet activated: the user is
                // stored, saved and announced before the flow finishes.
                if (!getUserConfig().isClientActivated()) {
                    getUserConfig().setCurrentUser(response)
                    getUserConfig().saveConfig(true)
                    getMessagesController().putUser(response,false)
                    getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged)
                    getNotificationCenter().postNotificationName(NotificationCenter.appDidLogIn)
                }
                finishBindingFlow()
            } else {
                // Known error texts get specific messages; any other failure, including a
                // non-error reply, shows the generic binding failure.
                var errorText = LocaleController.getString("BindingFailed", R.string.BindingFailed)
                if (response is TLRPC.TL_error) {
                    var str = StringBuilder("bindPhoneOrEmail type = ").append(type).append(' ')
                    org.appspot.apprtc.LogUtil.log(str, response.text)
                    if (response.text == "EMAIL_CODE_INVALID") {
                        errorText = LocaleController.getString("VerificationCodeError", R.string.VerificationCodeError)
                    } else if (response.text == "PHONE_CODE_INVALID") {
                        errorText = LocaleController.getString("VerificationCodeError", R.string.VerificationCodeError)
                    } else if (response.text == "TRY_LATER") {
                        errorText = LocaleController.getString("FloodWait", R.string.FloodWait)
                    }
                }
                getGlobalNotificationCenter().postNotificationName(NotificationCenter.alertMessage, -1, errorText)
            }
        }
    }

    /**
     * Strips all spaces; in phone mode the country code comes first, so "44" and "20 7946" give
     * "447946" preceded by "20", i.e. "44207946".
     */
    private fun getInputAccount(): String = if (isPhoneMode) "${countryCodeInput?.text?.replace(" ".toRegex(), "")}${accountInput?.text?.replace(" ".toRegex(), "")}" else "" + accountInput?.text?.replace(" ".toRegex(), "")


    /**
     * Handles results of a captcha submit: a new challenge refreshes the captcha, an error the
     * fragment does not handle itself goes to the shared error dialog, and any other result,
     * including null on success, closes the captcha screen.
     */
    class VerificationResultHandler(private val manMachineVerificationActivity: CaptchaFragment) : (Any?) -> Unit {
        override fun invoke(result: Any?) {
            when (result) {
                is TlTypes.SentCodeWithCaptcha -> {
                    manMachineVerificationActivity.updateCaptcha(result)
                }
                is TLRPC.TL_error -> {
                    if (!manMachineVerificationActivity.handleError(result)) {
                        AlertDialogHelper.processError(UserConfig.selectedAccount, result, manMachineVerificationActivity, null)
                    }
                }
                else -> {
                    manMachineVerificationActivity.finishFragment(false)
                }
            }
        }
    }

    /**
     * Handles a captcha refresh: only a new challenge or an error is acted on; any other result
     * leaves the captcha screen as it is.
     */
    class VerificationRetryHandler(private val manMachineVerificationActivity: CaptchaFragment) : (Any?) -> Unit {
        override fun invoke(result: Any?) {
            when (result) {
                is TlTypes.SentCodeWithCaptcha -> {
                    manMachineVerificationActivity.updateCaptcha(result)
                }
                is TLRPC.TL_error -> {
                    manMachineVerificationActivity.handleError(result)
                }
            }
        }
    }

    /**
     * Ticks on the Timer thread and posts each step to the UI thread, where views may be touched.
     */
    class CountdownTask(private val codeInfo: TlTypes.AccountPasswordResult, private val activity: AccountInfoActivity) : TimerTask() {
        override fun run() = AndroidUtilities.runOnUIThread {
            with(codeInfo) {
                // Decrements the object shared with lastCodeInfo, so updateGetCodeButton reads the
                // new value; from 60 the label reaches the resend text after 60 ticks.
                timeout--
                activity.updateGetCodeButton()
                // Stops the timer when zero is reached; the button already shows the resend label
                // by then because the update ran first.
                if (timeout == 0) activity.countdownTimer?.cancel()
            }
        }
    }

    inner class Delete : View.OnKeyListener {

        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            // Both branches return false, so the key event is never consumed and the field still
            // handles the deletion itself.
            return if (keyCode == KeyEvent.KEYCODE_DEL) {
                val length: Int = accountInput?.text?.length ?: 0
                if (length == 0) {
                    countryCodeInput?.requestFocus()
                    countryCodeInput?.setSelection(countryCodeInput?.length() ?: 0)
                }
                false
            } else false
        }
    }

    @Keep
    inner class PhoneFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            return when {
                // During formatPhoneNumber's edits any text is accepted, which lets the spaces in;
                // otherwise a chunk passes only if it is all digits.
                this@AccountInfoActivity.ignoreTextChanges -> source ?: ""
                // A pasted chunk such as "12 34" contains a non-digit and is dropped whole, while
                // an empty replacement from a deletion matches and passes.
                source != null && source.matches("^[0-9]*$".toRegex()) -> source
                else -> ""
            }
        }
    }

    @Keep
    inner class EmailFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            return when {
                // Letters, digits, '@', '.' and '_' only; a chunk with any other character, e.g.
                // "a-b", is dropped whole.
                source != null && source.matches("^[A-Za-z0-9@._]*$".toRegex()) -> source
                else -> ""
            }
        }
    }

    /**
     * Watches the country code field, resolves the country from it and moves overflow digits into
     * the number field.
     */
    class CountryCodeWatcher(val countryText: EditText, val activity: AccountInfoActivity) : TextWatcher {

        /**
         * Set while this watcher rewrites the country code field, so the nested change event is
         * ignored.
         */
        var ignoreChanges: Boolean = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (ignoreChanges) {
                return
            }
            s?.let {
                var country = AndroidUtilities.getCountryByCode(it.toString())
                // Four or more digits with no exact match: the longest prefix that names a country
                // stays in the code field and the rest moves on. For "1234", if "123" has no match
                // but "12" does, the field keeps "12" and "34" goes to the number field.
                if (country == null && it.length >= 4) {
                    ignoreChanges = true
                    var prefixLength = it.length - 1
                    while (prefixLength > 0) {
                        country = AndroidUtilities.getCountryByCode(it.subSequence(0, prefixLength).toString())
                        if (country != null) {
                            break
                        }
                        --prefixLength
                    }
                    // If no prefix matched, the loop ends at length 0, so the code field is
                    // cleared and all digits move to the number field.
                    if (country == null) {
                        country = AndroidUtilities.getCountryByCode(it.subSequence(0, prefixLength).toString())
                    }
                    countryText.setText(it.subSequence(0, prefixLength))
                    ignoreChanges = false
                    var text = it.subSequence(prefixLength, it.length)
                    activity.accountInput?.let {
                        // Setting the number fires its own watcher, which reformats the moved
                        // digits against the template hint.
                        it.setText(text)
                        it.setSelection(it.text.length)
                        it.requestFocus()
                    }
                }
                // Runs for every change, so the country label, template hint and both buttons
                // follow the code as it is typed.
                activity.applyCountryInfo(country)
                activity.updateNextButton()
                activity.updateGetCodeButton()
            }
        }

    }

}
