/*
 * Builds and drives a password-recovery screen that takes either an e-mail address or a country
 * code plus phone number and sends a reset request. The field retrieveType selects the mode: 1
 * shows the e-mail form, 2 the phone form, 3 a success panel, and 4 reuses an e-mail address
 * returned by the server. Text watchers on the inputs check the entry, enable the Next button
 * through the Listener and reformat the phone number against the selected country's format hint.
 * sendRequest posts the request with a loading dialog. dispatchResult then sends captcha
 * challenges to a CaptchaFragment, successful results to the Listener and errors to a callback or
 * a dialog.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import org.welnovel.PhoneFormat.PhoneFormat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.Emoji
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.databinding.LayoutRetrievePasswordBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Contact.Country
import org.welnovel.ui.CountryListFragment
import org.welnovel.ui.LoginActivity
import org.welnovel.ui.MessageTextHelper
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.BaseLoginView
import org.welnovel.ui.components.FloatingHintView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.verification.CaptchaFragment

/**
 * Login step view that reports to a Listener and presents its fragments through loginActivity. It
 * reads its starting mode in setParams and lays itself out in onShow.
 */
class RetrievePasswordView(
    val account: Int,
    context: Context,
    var loginActivity: LoginActivity
) : BaseLoginView(context) {
    /**
     * Shared re-entry guard for the phone watcher. afterTextChanged sets it before calling setText
     * on the same field, so the nested callback skips the reformatting part.
     */
    private var ignoreTextChange = false
    private val binding: LayoutRetrievePasswordBinding
    private var emailInput: FloatingHintView? = null
    private var phoneInput: FloatingHintView? = null
    private var verificationView: CaptchaFragment? = null
    private var progressDialog: LottieLoadingDialog? = null
    /**
     * Mode switch read by getInputValue, onNextClick, sendRequest and onShow: 1 e-mail, 2 phone, 3
     * success panel, 4 server-supplied e-mail. setParams sets it, and the SWITCH_EMAIL_LOGIN_
     * dialog changes it to 4.
     */
    private var retrieveType = 1
    /**
     * Country code of the last country given to selectCountry. The phone validation reads this
     * field, not the code the user types.
     */
    private var nationCode = ""
    /**
     * Only assigned from the SWITCH_EMAIL_LOGIN_ error text. getInputValue returns it in mode 4.
     */
    private var loginEmail: String? = null
    private var listener: Listener? = null

    /**
     * Callbacks to the host. setNextEnabled receives the Next button so the host decides how to
     * show it, and onRetrieveResult gets the entered value, the server result and the mode it was
     * sent in.
     */
    interface Listener {
        fun setNextEnabled(enabled: Boolean, button: TextView)
        fun onAccountEntered(account: String)
        fun onRetrieveTypeChanged(retrieveType: Int)
        fun onRetrieveResult(entered: String, result: Any?, retrieveType: Int)
        fun onGoOn()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    init {
        // Inflates the layout with this view as parent, so the binding's root is this view's
        // content.
        binding = LayoutRetrievePasswordBinding.bind(View.inflate(context, R.layout.layout_retrieve_password, this))
        binding.tvAppName.text = LocaleController.getString("AppName", R.string.AppName)
        binding.tvAppName.setTextColor(Theme.getColor(Theme.key_textPrimary))
        val titleColor = Theme.getColor(Theme.key_textPrimary)
        Theme.getColor(Theme.key_textHint)
        binding.root.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))

        run {
            binding.tvTitle.setTextColor(titleColor)
            binding.tvTitle.text = LocaleController.getString("Verification", R.string.Verification)
        }
        run {
            binding.tvPwdTip.setTextColor(Theme.getColor(Theme.key_textSecondary))
            binding.tvPwdTip.text = LocaleController.getString("emailPasswordTips", R.string.emailPasswordTips)
        }
        run {
            val tv = binding.tvEmailTip
            tv.setTextColor(Theme.getColor(Theme.key_textTip))
            tv.text = LocaleController.getString("EmailPwdTip", R.string.EmailPwdTip)
        }
        run {
            val tv = binding.tvLoginWarning
            tv.text = LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber)
            tv.compoundDrawablePadding = AndroidUtilities.dp(4f)
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                Theme.getTintedDrawable(Color.parseColor("#FF223B"), R.drawable.icon_login_warning),
                null,
                null,
                null
            )
        }
        run {
            val tv = binding.tvEmailWarning
            tv.text = LocaleController.getString("EmailOccupied", R.string.EmailOccupied)
            tv.compoundDrawablePadding = AndroidUtilities.dp(4f)
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                Theme.getTintedDrawable(Color.parseColor("#FF223B"), R.drawable.icon_login_warning),
                null,
                null,
                null
            )
        }

        binding.tvRetrieveMode.setTextColor(Theme.getColor(Theme.key_accent))
        binding.tvRetrieveMode.text = LocaleController.getString("retrievePasswordByPhone", R.string.retrievePasswordByPhone)
        // The layout must give this view a GradientDrawable background, or the cast throws. The
        // same holds for tvContinue below.
        val gd = binding.tvRetrieveMode.background as GradientDrawable
        gd.setStroke(AndroidUtilities.dp(1f), Theme.getColor(Theme.key_buttonStroke))
        binding.tvRetrieveMode.background = gd
        binding.tvRetrieveMode.setOnClickListener { onRetrieveModeClick(it) }

        binding.editEmail.setTextColor(titleColor)
        binding.editPhone.setTextColor(titleColor)

        binding.dividerEmail.setBackgroundColor(Theme.getColor("key_dayededed_night414141"))
        binding.dividerPhone.setBackgroundColor(Theme.getColor("key_dayededed_night414141"))

        // Enables Next as soon as the e-mail field is non-empty and hides the "occupied" warning
        // on each edit. The full format check waits for onNextClick.
        binding.editEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                listener?.setNextEnabled(s?.length != 0, binding.tvNext)
                binding.tvEmailWarning.visibility = View.INVISIBLE
                emailInput?.setHintProgress(if (s?.length == 0) 0f else 1f)
                emailInput?.setHintRaised(s?.length != 0)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding.editEmail.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // Rejects any input that contains characters outside the allowed e-mail set
        binding.editEmail.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            source?.let {
                val emailPattern = "^[A-Za-z0-9@._]*$".toRegex()
                return@let source.takeIf { it.matches(emailPattern) } ?: ""
            } ?: ""
        })
        run {
            val tv = binding.tvResetSuccessTip
            tv.text =
                LocaleController.getString("passwordResetSuccessfulTip", R.string.passwordResetSuccessfulTip)
            tv.setTextColor(Theme.getColor(Theme.key_textPrimary))
        }
        run {
            val tv = binding.tvContinue
            tv.text = LocaleController.getString("goOn", R.string.goOn)
            tv.setTextColor(Theme.getColor(Theme.key_buttonText))
            val bg = tv.background as GradientDrawable
            bg.setColor(Theme.getColor(Theme.key_accent))
            tv.setOnClickListener { onGoOnClick(it) }
        }

        binding.tvNation.setTextColor(Theme.getColor(Theme.key_textPrimary))
        binding.tvNation.setOnClickListener { openCountryPicker() }

        binding.tvCodePrefix.setTextColor(Theme.getColor(Theme.key_textPrimary))
        // Runs while building the view, so a SIM or locale country can fill the code field before
        // the user touches it.
        detectSimCountry()
        binding.editNationCode.setTextColor(Theme.getColor(Theme.key_textPrimary))
        binding.editNationCode.addTextChangedListener(object : TextWatcher {
            // Set while this watcher rewrites its own field, so the nested afterTextChanged from
            // setText does nothing.
            private var ignore = false
            override fun afterTextChanged(s: Editable?) {
                if (!ignore && s != null) {
                    var country = AndroidUtilities.getCountryByCode(s.toString())
                    // Too long for a known code: cut it back to the longest known prefix
                    if (country == null && s.length >= 4) {
                        ignore = true
                        // Tries shorter prefixes from length-1 down to 1. For "8612", "861" fails
                        // and "86" matches, so the field becomes "86" and "12" is moved to the
                        // front of the phone field. If no prefix matches, the loop ends with i at
                        // 0 and the whole text moves to the phone field.
                        var i = s.length - 1
                        while (i > 0) {
                            country = AndroidUtilities.getCountryByCode(s.subSequence(0, i).toString())
                            if (country != null) break
                            i--
                        }
                        if (country == null) country =
                            AndroidUtilities.getCountryByCode(s.subSequence(0, i).toString())
                        binding.editNationCode.setText(s.subSequence(0, i))
                        ignore = false
                        val cut =
                            s.subSequence(i, s.length)
                        binding.editPhone.setText("$cut${binding.editPhone.text}")
                        binding.editPhone.setSelection(binding.editPhone.length())
                    }
                    // showCountry(null) resets the country label and clears the phone hint, so the
                    // phone formatting no longer inserts spaces from the hint.
                    showCountry(country)
                    // Next needs both a code and a phone number here. No length check is applied
                    // in this watcher.
                    listener?.setNextEnabled(
                        !(s.length <= 0 || binding.editPhone.length() == 0),
                        binding.tvNext
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.editPhone.setShowHint(true)
        binding.editPhone.addTextChangedListener(object : TextWatcher {
            // 1: one char typed, 2: one char deleted, 3: a space deleted, -1: anything else
            private var characterAction = -1
            private var actionPosition = 0
            // Classifies the coming edit from the counts: one char inserted (1), one char removed
            // (2), or one space removed after index 0 (3, remembering the position just before
            // it). Pastes, multi-char replacements and deleting a leading character give -1 or 2.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (count == 0 && after == 1) {
                    characterAction = 1
                } else if (count == 1 && after == 0) {
                    if (s[start] == ' ' && start > 0) {
                        characterAction = 3
                        actionPosition = start - 1
                    } else {
                        characterAction = 2
                    }
                } else {
                    characterAction = -1
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val phoneNumber = PhoneFormat.stripExceptNumbers("" + s)
                // Only country code "86" gets a length rule. Next is enabled only for exactly 11
                // digits that pass RegexUtils.isMobileExact or start with "666". Any other code just needs a
                // non-empty field.
                val shouldValidate = !StringUtils.isEmpty(nationCode) && nationCode == "86"
                if (shouldValidate) {
                    if (phoneNumber.length == 11 && (RegexUtils.isMobileExact(
                            phoneNumber
                        ) || phoneNumber.startsWith("666"))
                    ) {
                        listener?.setNextEnabled(true, binding.tvNext)
                    } else {
                        listener?.setNextEnabled(false, binding.tvNext)
                    }
                } else {
                    listener?.setNextEnabled(!(s.length <= 0 || binding.editPhone.length() == 0), binding.tvNext)
                }
                // The warning needs 11 or more digits that neither pass isMobileExact nor start
                // with "666". Shorter numbers disable Next without showing the warning.
                if (!StringUtils.isEmpty(nationCode) && nationCode == "86" && phoneNumber.length >= 11 && !RegexUtils.isMobileExact(
                        phoneNumber
                    ) && !phoneNumber.startsWith("666")
                ) {
                    phoneInput?.setError(true)
                    binding.tvLoginWarning.visibility = View.VISIBLE
                } else {
                    binding.tvLoginWarning.visibility = View.INVISIBLE
                    // Emptying the field clears the error state, but the hint stays as the focus
                    // listener left it.
                    if (s.isNotEmpty()) {
                        phoneInput?.setHintProgress(1f)
                        phoneInput?.setHintRaised(true)
                    } else {
                        phoneInput?.setError(false)
                    }
                }
                // Everything below rewrites the text. The nested watcher call caused by setText
                // stops here after the validation above.
                if (ignoreTextChange) return
                var start = binding.editPhone.selectionStart
                var phoneChars = "0123456789"
                var str = binding.editPhone.text.toString()
                // Deleting a space also removes the digit before it, since the space would be put
                // back by formatting. With "1381" after deleting the space of "138 1",
                // actionPosition 2 gives "131" and the cursor moves from 3 to 2.
                if (characterAction == 3) {
                    str = str.substring(0, actionPosition) + str.substring(actionPosition + 1)
                    start--
                }
                // Keeps only ASCII digits, so old spaces and any other characters are dropped
                // before the spaces are laid out again.
                val builder = StringBuilder(str.length)
                for (a in str.indices) {
                    val ch = str[a].toString()
                    if (phoneChars.contains(ch)) {
                        builder.append(ch)
                    }
                }
                ignoreTextChange = true
                // Insert spaces where the phone format hint has them
                val hint = binding.editPhone.hintText
                var a = 0
                // Walks the digits alongside the hint. Each position where the hint has a space
                // gets a space, and the cursor moves past it only when typing. With hint "–––
                // ––––", typing a 4th digit gives "1381": at index 3 a space is inserted, giving
                // "138 1", and the cursor moves from 4 to 5.
                while (a < builder.length) {
                    if (a < hint.length) {
                        if (hint[a] == ' ') {
                            builder.insert(a, ' ')
                            a++
                            if (start == a && characterAction != 2 && characterAction != 3) {
                                start++
                            }
                        }
                    } else {
                        // Once the digits run past the hint, one space is put where the hint ends
                        // and the loop stops, so the digits after it are left ungrouped.
                        builder.insert(a, ' ')
                        if (start == a + 1 && characterAction != 2 && characterAction != 3) {
                            start++
                        }
                        break
                    }
                    a++
                }
                binding.editPhone.setText(builder)

                // The cursor is clamped to the new length because adding or removing spaces can
                // leave it past the end.
                if (start >= 0) {
                    binding.editPhone.setSelection(if (start > binding.editPhone.length()) binding.editPhone.length() else start)
                }
                binding.editPhone.onTextChange()
                ignoreTextChange = false
                // When the phone field becomes empty, focus returns to the end of the code field
                // so backspacing can continue into the country code.
                if (s.isEmpty()) {
                    binding.editNationCode.requestFocus()
                    val text = binding.editNationCode.text
                    binding.editNationCode.setSelection(text.length)
                }
            }
        })
        // One dialog instance is shown and dismissed by every sendRequest.
        progressDialog = LottieLoadingDialog(loginActivity.parentActivity)
        binding.tvNext.text = LocaleController.getString("Next", R.string.Next)
        binding.tvNext.setOnClickListener { onNextClick(it) }
        // The floating hints are overlaid on frameEmail and framePhone and follow the edit fields
        // through the watchers and bindFocusHint.
        emailInput = FloatingHintView(context, null)
        emailInput?.setHint(LocaleController.getString("enterEmailAddress", R.string.enterEmailAddress))
        emailInput?.setAnimatedHint(true)
        binding.frameEmail.addView(emailInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        bindFocusHint(emailInput!!, binding.editEmail)

        phoneInput = FloatingHintView(context, null)
        phoneInput?.setHint(LocaleController.getString("yourMobileNumber", R.string.yourMobileNumber))
        phoneInput?.setAnimatedHint(true)
        phoneInput?.setPhoneMode(true)
        binding.framePhone.addView(phoneInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        bindFocusHint(phoneInput!!, binding.editPhone)
    }

    /**
     * Builds the value sent to the server and passed to onRetrieveResult. The phone form joins
     * code and number without spaces, so "86" and "138 0013 8000" give "8613800138000". Mode 4
     * ignores the fields and returns loginEmail, or an empty string if it is unset.
     */
    private fun getInputValue(): String {
        return if (retrieveType == 1) {
            binding.editEmail.text.replace(" ".toRegex(), "")
        } else if (retrieveType == 4) {
            loginEmail ?: ""
        } else {
            val countryCode = binding.editNationCode.text.replace(" ".toRegex(), "")
            val number = binding.editPhone.text.replace(" ".toRegex(), "")
            "$countryCode$number"
        }
    }


    /**
     * Reads the SIM country on the global queue, falls back to the configuration locale's country,
     * and selects the matching country on the UI thread. If neither name maps to a country,
     * nothing changes.
     */
    private fun detectSimCountry() {
        Utilities.globalQueue.postRunnable {
            val tm =
                loginActivity.parentActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var simCountry = tm.simCountryIso
            if (simCountry.isNullOrEmpty()) {
                simCountry = loginActivity.parentActivity.resources.configuration.locale.country
            }
            AndroidUtilities.runOnUIThread {
                AndroidUtilities.getCountryByShortName(simCountry)?.let { selectCountry(it) }
            }
        }
    }

    private fun openCountryPicker() {
        val fragment = CountryListFragment(true)
        fragment.setCurrentAccount(account)
        fragment.setCountrySelectListener { onCountryPicked(it) }
        loginActivity.presentFragment(fragment)
    }

    private fun onCountryPicked(country: Country) {
        selectCountry(country)
    }

    /**
     * Only the e-mail mode checks the format before sending. An invalid address shows the warning
     * and marks the hint as an error instead. Other modes rely on the watchers having enabled
     * Next.
     */
    private fun onNextClick(view: View) {
        if (retrieveType == 1) {
            if (AndroidUtilities.isValidEmail(binding.editEmail.text.toString())) {
                sendRequest()
            } else {
                binding.tvEmailWarning.visibility = View.VISIBLE
                emailInput?.setError(true)
            }
        } else {
            sendRequest()
        }
    }

    /**
     * Hides the keyboard from all three inputs, empties both fields and lowers both hints, then
     * reports the current retrieveType to the Listener. This method leaves retrieveType itself
     * unchanged.
     */
    private fun onResetClick(view: View) {
        AndroidUtilities.hideKeyboard(binding.editEmail)
        AndroidUtilities.hideKeyboard(binding.editNationCode)
        AndroidUtilities.hideKeyboard(binding.editPhone)
        binding.editEmail.setText("")
        binding.editPhone.setText("")
        emailInput?.setHintRaised(false)
        emailInput?.setHintProgress(0f)
        phoneInput?.setHintRaised(false)
        phoneInput?.setHintProgress(0f)
        listener?.onRetrieveTypeChanged(retrieveType)
    }

    private fun onGoOnClick(view: View) {
        listener?.onGoOn()
    }

    /**
     * Routes a reset response by type. A captcha challenge always opens a CaptchaFragment, and a
     * password result goes to the callback first and then to the Listener with the entered value.
     * An error goes to the callback when one is given, otherwise to processError. Any other result
     * shows a generic error with no request.
     */
    private fun dispatchResult(
        request: TlObject?,
        result: Any?,
        callback: ((Any?) -> Unit)?
    ) {
        when (result) {
            is TlTypes.SentCodeWithCaptcha -> showVerification(result)
            is TlTypes.AccountPasswordResult -> {
                callback?.invoke(result)
                listener?.onRetrieveResult(getInputValue(), result, retrieveType)
            }
            is TLRPC.TL_error -> {
                if (callback == null) {
                    AlertDialogHelper.processError(account, result, loginActivity, request)
                } else {
                    callback(result)
                }
            }
            else -> AlertDialogHelper.processError(account, null, loginActivity, null)
        }
    }

    /**
     * Finishes any open captcha fragment before presenting a new one, so one CaptchaFragment at
     * most stays on the stack.
     */
    private fun showVerification(sentCode: TlTypes.SentCodeWithCaptcha) {
        verificationView?.finishFragment(false)
        verificationView = CaptchaFragment(sentCode)
        verificationView?.setVerifyListener(object : CaptchaFragment.VerifyListener {
            override fun onSubmit(token: String, answer: String) {
                // Resends the same reset request with the captcha token and answer in the cNumber
                // and cCode slots. If handleError returns false, the error is shown in a dialog,
                // and any other response closes the fragment.
                sendRequest(token, answer) { response ->
                    when (response) {
                        is TlTypes.SentCodeWithCaptcha -> verificationView?.updateCaptcha(response)
                        is TLRPC.TL_error -> if (!verificationView?.handleError(response)!!) {
                            AlertDialogHelper.processError(account, response, loginActivity, null)
                        }

                        else -> verificationView?.finishFragment(false)
                    }
                }
            }

            override fun onReset() {
                // Resends without captcha data to get a new challenge. Errors go only to
                // handleError here, and its result is ignored.
                sendRequest { response ->
                    when (response) {
                        is TlTypes.SentCodeWithCaptcha -> verificationView?.updateCaptcha(response)
                        is TLRPC.TL_error -> verificationView?.handleError(response)
                        else -> verificationView?.finishFragment(false)
                    }
                }
            }
        })
        loginActivity.presentFragment(verificationView)
    }

    /**
     * The first argument selects the request kind: 3 for the e-mail modes 1 and 4, otherwise 2.
     * The response list carries the result at index 0 and the request object at index 1. The
     * dialog is dismissed before any handling, so a retry shows it again.
     */
    private fun sendRequest(
        cNumber: String = "",
        cCode: String = "",
        callback: ((Any?) -> Unit)? = null
    ) {
        progressDialog?.show()
        loginActivity.messagesController.requestPasswordReset(
            if (retrieveType == 1 || retrieveType == 4) 3 else 2,
            getInputValue(),
            cNumber,
            cCode
        ) { res ->
            progressDialog?.dismiss()
            val result = res[0]
            val request = res[1] as TlObject?
            if (result is TLRPC.TL_error) {
                val text = result.text
                // The server asks to retry with the e-mail address it returns
                if (text != null && text.startsWith("SWITCH_EMAIL_LOGIN_")) {
                    val email = text.replace("SWITCH_EMAIL_LOGIN_", "")
                    loginActivity.showAlertDialog(
                        LocaleController.getString("UseEmailReceiveCodeWithResetPwdHint", R.string.UseEmailReceiveCodeWithResetPwdHint),
                        LocaleController.getString("OK", R.string.OK),
                        { _, _ ->
                            retrieveType = 4
                            loginEmail = email
                            sendRequest()
                        },
                        LocaleController.getString("Cancel", R.string.Cancel),
                        null
                    )
                    return@requestPasswordReset
                }
            }
            dispatchResult(request, result, callback)
        }
    }

    /**
     * Only empty fields are animated: focusing raises the hint and losing focus lowers it. A field
     * with text keeps its raised hint from the text watchers.
     */
    private fun bindFocusHint(floatingHint: FloatingHintView, editText: EditText) {
        editText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus && editText.length() == 0) {
                floatingHint.setHintProgress(1f)
                floatingHint.setHintRaised(true)
            } else if (editText.length() == 0) {
                floatingHint.setHintRaised(false)
                floatingHint.setHintProgress(0f)
            }
        }
    }

    private fun showCountry(countryInfo: Country?) {
        if (countryInfo == null) {
            binding.tvNation.text = LocaleController.getString("ChooseCountry", R.string.ChooseCountry)
            binding.editPhone.setHintText("")
        } else {
            // Puts the flag emoji, four spaces and the country name in the label. The format hint
            // uses the country's phoneFormat with each 'X' turned into an en dash, so only its
            // spaces drive the grouping in the phone watcher.
            val country = AndroidUtilities.getCountryEmoji(countryInfo.name)
            val sb = Emoji.replaceEmoji(
                country,
                binding.tvNation.paint?.fontMetricsInt,
                AndroidUtilities.dp(20f),
                false
            )
            MessageTextHelper.appendAndSet(
                StringBuilder().append(sb?.let { "$it    " } ?: ""),
                countryInfo.name,
                binding.tvNation
            )
            binding.editPhone.setHintText(countryInfo.phoneFormat.replace('X', '\u2013'))
        }
    }

    /**
     * Setting the code text also fires the code watcher, which looks up the country and calls
     * showCountry itself. The explicit call repeats that with the given country object.
     */
    private fun selectCountry(country: Country) {
        nationCode = country.code
        binding.editNationCode.setText(country.code)
        binding.editNationCode.setSelection(binding.editNationCode.length())
        showCountry(country)
    }

    override fun needBackButton(): Boolean = true

    /**
     * Next is enabled from the current field lengths before both fields are cleared, then the
     * visible parts are switched for the mode. Mode 4 matches no branch, so the layout stays as it
     * was.
     */
    override fun onShow() {
        if (retrieveType == 1) {
            listener?.setNextEnabled(binding.editEmail.length() != 0, binding.tvNext)
        } else {
            listener?.setNextEnabled(
                binding.editNationCode.length() != 0 && binding.editPhone.length() != 0,
                binding.tvNext
            )
        }
        binding.editEmail.setText("")
        binding.editPhone.setText("")

        when (retrieveType) {
            1 -> {
                binding.frameEmail.visibility = VISIBLE
                binding.tvEmailTip.visibility = VISIBLE
                binding.tvPwdTip.visibility = VISIBLE
                binding.tvNext.visibility = VISIBLE
                binding.tvRetrieveMode.visibility = VISIBLE

                binding.framePhone.visibility = GONE
                binding.tvLoginWarning.visibility = GONE
                binding.tvEmailWarning.visibility = INVISIBLE
                binding.tvPwdTip.text = LocaleController.getString("emailPasswordTips", R.string.emailPasswordTips)
                binding.tvRetrieveMode.text = LocaleController.getString("retrievePasswordByPhone", R.string.retrievePasswordByPhone)
                binding.framePhone.visibility = GONE
                binding.llResetSuccess.visibility = GONE
                binding.tvTitle.text = LocaleController.getString("Verification", R.string.Verification)
                emailInput?.setHintRaised(false)
                emailInput?.setHintProgress(0f)
            }

            2 -> {
                binding.tvPwdTip.text = LocaleController.getString("phonePasswordTips", R.string.phonePasswordTips)
                binding.frameEmail.visibility = GONE
                binding.tvRetrieveMode.text =
                    LocaleController.getString("retrievePasswordByEmail", R.string.retrievePasswordByEmail)
                binding.frameEmail.visibility = GONE
                binding.framePhone.visibility = VISIBLE
                binding.tvPwdTip.visibility = VISIBLE
                binding.tvNext.visibility = VISIBLE
                binding.tvLoginWarning.visibility = INVISIBLE
                binding.tvRetrieveMode.visibility = VISIBLE

                binding.llResetSuccess.visibility = GONE
                binding.tvEmailTip.visibility = GONE
                binding.tvEmailWarning.visibility = GONE
                binding.tvTitle.text = LocaleController.getString("Verification", R.string.Verification)
                phoneInput?.setHintRaised(false)
                phoneInput?.setHintProgress(0f)
            }

            // The success panel hides every input and Next, leaving tvContinue, which calls
            // onGoOn, as the way forward.
            3 -> {
                binding.frameEmail.visibility = GONE
                binding.framePhone.visibility = GONE
                binding.tvRetrieveMode.visibility = GONE
                binding.tvNext.visibility = GONE
                binding.tvPwdTip.visibility = GONE
                binding.tvEmailTip.visibility = GONE
                binding.tvLoginWarning.visibility = GONE
                binding.llResetSuccess.visibility = VISIBLE
                binding.tvEmailWarning.visibility = GONE
                binding.tvTitle.text =
                    LocaleController.getString("passwordResetSuccessful", R.string.passwordResetSuccessful)
            }
        }


    }

    override fun setParams(params: Bundle?, back: Boolean) {
        // A missing Bundle or key gives mode 1. Any other number is stored as given and only
        // affects the modes that onShow and getInputValue recognise.
        retrieveType = params?.getInt("retrieve_type", 1) ?: 1
    }

    /**
     * Clicking the mode switch runs the reset path, which clears the inputs and leaves any mode
     * change to the Listener.
     */
    private fun onRetrieveModeClick(view: View) {
        onResetClick(view)
    }

}
