/*
 * Shows a captcha image during sign-in or third-party sign-up, takes the typed code and passes it
 * on, then reports the outcome to a RegisterCallback listener. Arguments read in onFragmentCreate
 * fix the mode: forThirdPartSignUp routes codes through RegisterVerifyManager.checkCaptcha,
 * otherwise loginType chooses between handing the code back to the listener (-1, -2) and sending a
 * login request through the connections manager. Whenever a reply carries captcha_type 2,
 * captchaData and captchaToken are replaced and updateVerifyImage redraws, so the user retries on
 * this screen; other replies go to the listener and the screen leaves the stack. Phone and email
 * code results arrive as sendCodeResult notifications, observed from onFragmentCreate until
 * onFragmentDestroy.
 */
package org.welnovel.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.common.util.Base64Utils
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar.ActionBarMenuListener
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.registeverify.RegisterVerifyManager
import org.welnovel.tgnet.ApiTypes

/**
 * Delegates CoroutineScope to MainScope, so the launch calls in updateVerifyImage start on the
 * main thread.
 */
class ImageVerifyActivity(bundle: Bundle) : BaseFragment(bundle), NotificationCenter.NotificationCenterDelegate, CoroutineScope by MainScope() {

    /**
     * Raw captcha JSON. Setting it only updates imageData from the "data" key and does not redraw,
     * so every caller follows it with updateVerifyImage. For example
     * {"data":"data:image/png;base64,AAA"} leaves imageData holding that whole data URI. Input
     * that Gson turns into null leaves imageData unchanged, and a non-string "data" value throws a
     * ClassCastException that the catch swallows.
     */
    var captchaData: String = ""
        set(value) {
            field = value
            try {
                val data = AndroidUtilities.gson.fromJson(value, HashMap::class.java)
                data?.let { imageData = data["data"] as String? }
            } catch (e: Throwable) {
                // malformed captcha data keeps the previous image
            }
        }

    /**
     * From the "login_type" argument. Outside third-party sign-up, -1 and -2 hand the typed code
     * back to the listener, and every other value sends a login request.
     */
    private var loginType: Int = 0
    /**
     * When true, both submitting and refreshing go through checkCaptcha and loginType is not
     * consulted.
     */
    private var forThirdPartSignUp: Boolean = false
    private var loginPwd: String? = null
    private var account: String? = null
    private var pendingVerify: Boolean = false
    private var thirdPartSignUpType: Int = 0
    /**
     * Token of the captcha now on screen. It is replaced together with captchaData whenever a new
     * type-2 captcha arrives, and is sent with every check or login.
     */
    private var captchaToken: String? = null
    var listener: RegisterVerifyManager.RegisterCallback? = null
    /**
     * Image payload taken from captchaData, either a base64 PNG data URI or bare base64; null
     * clears the ImageView.
     */
    private var imageData: String? = null
    private var errorText: TextView? = null
    private var verifyImage: ImageView? = null
    private var codeInput: EditText? = null
    /**
     * Kept so a focus change can cancel a label animation that is still running before it starts
     * the reverse one.
     */
    private var labelAnimator: AnimatorSet? = null
    /**
     * Rounded outline for the code field, using a theme color.
     */
    private val normalBackground = GradientDrawable().apply {
        cornerRadius = AndroidUtilities.dpf(10f)
        setStroke(AndroidUtilities.dp(1f), Theme.getColor("key_dayededed_night1C1C1E"))
    }
    private val errorBackground = GradientDrawable().apply {
        cornerRadius = AndroidUtilities.dpf(10f)
        setStroke(AndroidUtilities.dp(1f), (0xFFFF3E3E).toInt())
    }

    /**
     * Pairs with the addObserver in onFragmentCreate, so sendCodeResult no longer reaches a
     * destroyed screen.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(
            this,
            NotificationCenter.sendCodeResult
        )
    }

    /**
     * Builds one vertical column: app title with logo, prompt, captcha image, code field with
     * floating label, a hidden error line and the Next button. It ends by drawing the captcha
     * already parsed in onFragmentCreate.
     */
    override fun createView(context: Context): View {
        doneAction = true
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        // Item 1 is the refresh button; resetVerifyState uses it to fetch a new captcha.
        actionBar.createMenu().addItem(1, R.drawable.btn_verification_refresh)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarMenuListener() {

            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> resetVerifyState()
                }
            }
        })
        errorText = TextView(context)
        // The label and the button are created before the layout because the code field's watcher
        // and focus listener need references to them before they are added.
        val tv_entertips = TextView(context)
        val btn_next = Button(context)
        fragmentView = LinearLayout(context).apply {
            isClickable = true
            setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
            orientation = LinearLayout.VERTICAL
            setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f), 0)
            addView(TextView(context).apply {
                gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.icon_login_logo,
                    0,
                    0,
                    0
                )
                setLineSpacing(AndroidUtilities.dp(7f).toFloat(), 1f)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
                compoundDrawablePadding = AndroidUtilities.dp(11f)
                text = LocaleController.getString("AppName", R.string.AppName)
                setTextColor(Theme.getColor(Theme.key_primaryText))
            })
            addView(TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(Theme.getColor(Theme.key_primaryText))
                text = LocaleController.getString("EnterImageCode", R.string.EnterImageCode)
            }, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0f,
                10f,
                0f,
                0f
            ))
            // The height is fixed at 80 and adjustViewBounds is set, so the width follows the
            // bitmap's aspect ratio.
            addView(ImageView(context).apply {
                adjustViewBounds = true
                verifyImage = this
            }, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                80,
                Gravity.CENTER_HORIZONTAL,
                0,
                20,
                0,
                0
            ))
            addView(FrameLayout(context).apply {
                addView(EditText(context).apply {
                    setPadding(
                        AndroidUtilities.dp(16f),
                        AndroidUtilities.dp(13f),
                        AndroidUtilities.dp(16f),
                        AndroidUtilities.dp(13f)
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    setTextColor(Theme.getColor(Theme.key_primaryText))
                    maxLines = 1
                    isSingleLine = true
                    background = normalBackground
                    // Next stays disabled until the field holds at least one character.
                    addTextChangedListener(EnableButtonTextWatcher(btn_next, this))
                    setOnFocusChangeListener { v, hasFocus ->
                        onCodeFocusChanged(this, tv_entertips, v, hasFocus)
                    }
                    codeInput = this
                }, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    48f,
                    Gravity.CENTER_VERTICAL,
                    0f,
                    8f,
                    0f,
                    8f
                ))
                // Floating label drawn over the field. Its pivot is the top-left corner, so the
                // scaling in onCodeFocusChanged shrinks it toward that corner rather than its
                // center. It carries the window background color, so it stays opaque over whatever
                // it overlaps.
                addView(tv_entertips.apply {
                    setPadding(AndroidUtilities.dp(6f), 0, AndroidUtilities.dp(6f), 0)
                    setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                    maxLines = 1
                    isSingleLine = true
                    setTextColor(Theme.getColor("key_dayb2b2b2_night777777"))
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    text = LocaleController.getString("ImageVerifyTitle", R.string.ImageVerifyTitle)
                    pivotX = 0f
                    pivotY = 0f
                }, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                    Gravity.TOP,
                    10f,
                    22f,
                    10f,
                    0f
                ))
            }, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                64,
                0f,
                30f,
                0f,
                0f
            ))
            addView(errorText?.apply {
                visibility = View.GONE
                compoundDrawablePadding = AndroidUtilities.dp(6f)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    Theme.getTintedDrawable(
                        -0xddc5,
                        R.drawable.icon_login_warning
                    ), null, null, null
                )
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setTextColor(-0xddc5)
                text = LocaleController.getString("ImageVerifyCodeError", R.string.ImageVerifyCodeError)
            }, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                16f,
                8f,
                16f,
                0f
            ))
            addView(btn_next.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                gravity = Gravity.CENTER
                // Starts disabled because the field starts empty; EnableButtonTextWatcher flips
                // it.
                isEnabled = false
                text = LocaleController.getString("Next", R.string.Next)
                setTextColor(
                    ColorStateList(
                        arrayOf(
                            // enable
                            intArrayOf(
                                android.R.attr.state_enabled
                            ),
                            // disable
                            intArrayOf(
                                -android.R.attr.state_enabled
                            )
                        ), intArrayOf(
                            Theme.getColor(Theme.key_buttonText),
                            Theme.getColor(Theme.key_buttonDisabledText)
                        )
                    )
                )
                // The first matching state wins: enabled views take the first drawable, and the
                // negated attribute matches disabled ones.
                background = StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_enabled), GradientDrawable().apply {
                            cornerRadius = AndroidUtilities.dpf(22f)
                            setColor(Theme.getColor("key_day007ee5_nightffffff"))
                        })
                    addState(
                        intArrayOf(-android.R.attr.state_enabled), GradientDrawable().apply {
                            cornerRadius = AndroidUtilities.dpf(22f)
                            setColor(Theme.getColor(Theme.key_buttonDisabledBackground))
                        })
                }
                setOnClickListener { onNextClick(it) }
            }, LayoutHelper.createLinear(280, 44, 45f, 20f, 25f, 0f))
        }
        // Relies on verifyImage having been set above, since updateVerifyImage does nothing while
        // it is null.
        updateVerifyImage()
        return fragmentView
    }

    /**
     * Clears the typed code and asks for a fresh captcha. In third-party sign-up it calls
     * checkCaptcha with the current token and an empty code. Otherwise loginType -1 requests a
     * phone code, -2 requests an email code, and any other value resends the login with an empty
     * captcha code, whose reply onLoginResponse handles.
     */
    private fun resetVerifyState() {
        codeInput?.setText("")
        if (forThirdPartSignUp) {
            RegisterVerifyManager.getInstance().checkCaptcha(
                currentAccount,
                captchaToken ?: "",
                thirdPartSignUpType,
                ""
            ) { response, _ ->
                AndroidUtilities.runOnUIThread {
                    // Replies are handled on the UI thread. A flooded CaptchaInfo with
                    // captcha_type 2 replaces the image in place. Any other flooded CaptchaInfo
                    // goes to the listener and this screen leaves the stack. Any other reply,
                    // including a CaptchaInfo without flood, closes the screen and reports
                    // cancellation.
                    if (response is ApiTypes.CaptchaInfo && response.flood) {
                        when (response.captcha_type) {

                            2 -> {
                                captchaData = response.captcha_para?.data ?: ""
                                captchaToken = response.captcha_token
                                updateVerifyImage()
                            }
                            else -> {
                                listener?.onCaptchaInfo(response)
                                removeSelfFromStack()
                            }
                        }
                    } else {
                        finishFragment()
                        listener?.onCaptchaCancelled()
                    }
                }
            }
        } else {
            // No callback is passed for -1 and -2. Their result reaches this screen only through
            // the sendCodeResult notification.
            when (loginType) {
                -1 -> RegisterVerifyManager.getInstance().sendPhoneCode(
                    currentAccount,
                    account!!
                )
                -2 -> RegisterVerifyManager.getInstance().requestEmailCode(
                    currentAccount,
                    account!!,
                    null,
                    Gson().toJson(RegisterVerifyManager.UpSliderData(0f)),
                    true
                )
                else -> sendLoginRequest("")
            }
        }
    }

    /**
     * Sends the login with the stored account, password and captchaToken plus the given code; the
     * reply comes back to onLoginResponse.
     */
    private fun sendLoginRequest(captchaCode: String) {
        getConnectionsManager().sendLogin(
            account,
            loginType,
            loginPwd,
            captchaToken,
            captchaCode
        ) { res -> onLoginResponse(res) }
    }

    /**
     * Sorts a login reply by the type of its first element. A null or empty result reports an
     * error with no TL_error attached. An AuthResult ends the flow through
     * onAuthorizationReceived. A SentCodeWithCaptcha with captcha_type 2 swaps in the new captcha,
     * and other captcha types hand the response on and pop this screen.
     */
    private fun onLoginResponse(res: Array<Any>?) {
        if (res == null || res.isEmpty()) {
            showProgress(false)
            listener?.onCaptchaError(null)
        } else {
            val response = res[0]
            if (response is TLRPC.AuthResult) {
                showProgress(false)
                listener?.onAuthorizationReceived(response)
            } else if (response is TlTypes.SentCodeWithCaptcha) {
                if (response.captcha_type == 2) {
                    captchaData = response.captcha_para.data
                    captchaToken = response.captcha_token
                    updateVerifyImage()
                } else {
                    listener?.onCodeSendRequested(response)
                    removeSelfFromStack()
                }
            } else {
                // Any other object casts to null here and so reaches onCaptchaError(null). An
                // error whose text is exactly CAPTCHA_ERR_EXPIRED instead fetches a new captcha
                // and returns before showProgress(false), skipping the error report.
                val error = response as? TLRPC.TL_error
                if ("CAPTCHA_ERR_EXPIRED" == error?.text) {
                    resetVerifyState()
                    return
                }
                showProgress(false)
                listener?.onCaptchaError(error)
            }
        }
    }

    /**
     * Draws imageData into verifyImage. The PNG data-URI prefix is stripped before base64
     * decoding, so a prefixed payload and a bare one decode the same way. Any exception while
     * decoding clears the image. BitmapFactory returns null for bytes it cannot read, and that
     * null is then passed to setImageBitmap.
     */
    private fun updateVerifyImage() {
        verifyImage?.run {
            // The launch on MainScope starts on the main thread, so the null branch and the
            // failure handler touch the view there.
            launch {
                if (imageData == null) {
                    setImageDrawable(null)
                } else {
                    runCatching {
                        val byte = Base64Utils.decode(imageData?.removePrefix("data:image/png;base64,") ?: "")
                        val dimg = BitmapFactory.decodeByteArray(byte, 0, byte.size)
                        // The nested launch sets the bitmap in a separate coroutine on the main
                        // dispatcher.
                        launch(Dispatchers.Main) {
                            setImageBitmap(dimg)
                        }
                    }.onFailure {
                        setImageDrawable(null)
                    }
                }
            }
        }
    }

    /**
     * Passes the typed code on. Third-party sign-up checks it with checkCaptcha and treats the
     * reply the same way resetVerifyState does. For loginType -1 and -2, the code and current
     * token go straight to onCaptchaAnswered and nothing is sent from here. Other types send the
     * login with the code.
     */
    private fun submitCode(code: String) {
        if (forThirdPartSignUp) {
            RegisterVerifyManager.getInstance().checkCaptcha(
                currentAccount,
                captchaToken ?: "",
                thirdPartSignUpType,
                code
            ) { response, _ ->
                AndroidUtilities.runOnUIThread {
                    if (response is ApiTypes.CaptchaInfo && response.flood) {
                        when (response.captcha_type) {

                            2 -> {
                                captchaData = response.captcha_para.data ?: ""
                                captchaToken = response.captcha_token
                                updateVerifyImage()
                            }
                            else -> {
                                listener?.onCaptchaInfo(response)
                                removeSelfFromStack()
                            }
                        }
                    } else {
                        finishFragment()
                        listener?.onCaptchaCancelled()
                    }
                }
            }
        } else {
            when (loginType) {
                -1, -2 -> {
                    showProgress(false)
                    listener?.onCaptchaAnswered(code, captchaToken ?: "")
                }
                else -> sendLoginRequest(code)
            }
        }
    }

    /**
     * Handles the results of the phone and email code requests made in resetVerifyState. A
     * SentCodeWithCaptcha with captcha_type 2 replaces the captcha. Other types go to
     * onCodeSendRequested, and unlike the login path the screen stays on the stack. A TL_error
     * goes to handleRequestError, and other payloads are ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.sendCodeResult) {
            val res = args[0]
            if (res is TlTypes.SentCodeWithCaptcha) {
                if (res.captcha_type == 2) {
                    captchaData = res.captcha_para?.data ?: ""
                    captchaToken = res.captcha_token
                    updateVerifyImage()
                } else {
                    showProgress(false)
                    listener?.onCodeSendRequested(res)
                }
            } else if (res is TLRPC.TL_error) {
                val error = res
                handleRequestError(error)
            }
        }
    }

    /**
     * Maps error text to a dialog message. The first two codes match anywhere in the text, while
     * PHONE_NUMBER_RESTRICTED must match exactly. Any other error shows nothing.
     */
    private fun handleRequestError(error: TLRPC.TL_error) {
        if (error.text.contains("FLOOD_WAIT")) {
            showError(LocaleController.getString("FloodWait", R.string.FloodWait))
        } else if (error.text.contains("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
            showError(
                LocaleController.getString(
                    "PhoneNumberRepeatedRegLimit",
                    R.string.PhoneNumberRepeatedRegLimit
                )
            )
        } else if ("PHONE_NUMBER_RESTRICTED" == error.text) {
            showError(
                LocaleController.getString(
                    "PhoneNumberBanned",
                    R.string.PhoneNumberBanned
                )
            )

        }
    }

    /**
     * Returns silently when there is no message or no parent activity, since the dialog builder
     * needs that activity.
     */
    fun showError(text: String?) {
        if (text == null || parentActivity == null) {
            return
        }
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle("Acme Messenger")
        builder.setMessage(text)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    /**
     * Floats the label when an empty field gains focus: it rises 21dp, scales to 70% and changes
     * color. Losing focus while still empty reverses all four. With text present nothing moves, so
     * a label raised earlier stays raised over the entered text.
     */
    private fun onCodeFocusChanged(
        et: EditText,
        tv: TextView,
        v: View,
        hasFocus: Boolean
    ) {
        if (hasFocus && et.text.toString().isEmpty()) {
            // Cancelling first keeps a half-finished animation from fighting the new one. Each
            // ObjectAnimator given a single value starts from the label's current value, so a
            // reversal midway continues smoothly.
            labelAnimator?.cancel()
            labelAnimator = AnimatorSet()
            labelAnimator?.playTogether(
                ObjectAnimator.ofFloat(
                    tv,
                    "translationY",
                    -AndroidUtilities.dpf(21f)
                ),
                ObjectAnimator.ofFloat(
                    tv,
                    "scaleX",
                    0.7f
                ),
                ObjectAnimator.ofFloat(
                    tv,
                    "scaleY",
                    0.7f
                ),
                ObjectAnimator.ofArgb(tv, "textColor", Color.parseColor("#FF3e3e"))
            )
            labelAnimator?.start()
        } else if (!hasFocus && et.text.toString().isEmpty()) {
            labelAnimator?.cancel()
            labelAnimator = AnimatorSet()
            labelAnimator?.playTogether(
                ObjectAnimator.ofFloat(
                    tv,
                    "translationY",
                    0f
                ),
                ObjectAnimator.ofFloat(
                    tv,
                    "scaleX",
                    1f
                ),
                ObjectAnimator.ofFloat(
                    tv,
                    "scaleY",
                    1f
                ),
                ObjectAnimator.ofArgb(tv, "textColor", Theme.getColor("key_dayb2b2b2_night777777"))
            )
            labelAnimator?.start()
        }
    }

    /**
     * Keeps the button enabled exactly while the field is non-empty. It reads the EditText itself
     * rather than the change arguments, and the other two callbacks do nothing.
     */
    class EnableButtonTextWatcher(
        private val button: Button,
        private val editText: EditText
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            button.isEnabled = editText.text.toString().isNotEmpty()
        }

    }

    /**
     * Submits whatever text the field holds. If the field has not been created yet, nothing
     * happens.
     */
    private fun onNextClick(v: View) {
        codeInput?.text?.toString()?.let { code ->
            submitCode(code)
        }
    }

    /**
     * Reads every argument before the view exists. Setting captchaData here fills imageData, which
     * createView later draws. A missing "data" argument becomes an empty string. The
     * sendCodeResult registration is undone in onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        captchaToken = arguments.getString("captcha_token")
        loginType = arguments.getInt("login_type")
        thirdPartSignUpType = arguments.getInt("forThirdPartSignUpType")
        loginPwd = arguments.getString("login_pwd", null)
        account = arguments.getString("account")
        captchaData = arguments.getString("data") ?: ""
        forThirdPartSignUp = arguments.getBoolean("forThirdPartSignUp", false)
        notificationCenter.addObserver(
            this,
            NotificationCenter.sendCodeResult
        )
        return true
    }
}
