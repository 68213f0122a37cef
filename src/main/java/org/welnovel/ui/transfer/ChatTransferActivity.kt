/*
 * Runs a wallet transfer screen that sends coins to one user, or in qrcode_pay mode to the guid
 * and user name given in the arguments. Creating the fragment registers notification observers and
 * requests the fraud alert, and createView builds the views and requests the transfer config; when
 * that config arrives, a coin is selected. Each amount edit is cleaned up and checked against the
 * balance and limits, which enables or disables the submit button. Submit requests the pay config
 * and opens the payment sheet, and the method chosen there leads to pay(), directly for
 * fingerprint or after an EC key exchange for password and qrcode payments. Success and failure
 * come back as notifications and end on a result overlay, a dialog or a toast.
 */
package org.welnovel.ui.transfer

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.util.Locale
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.FingerprintKeyManager
import org.welnovel.messenger.LocaleController
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.FraudFloatView
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.PaymentBottomSheet
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.myviews.LoadingView
import org.welnovel.ui.wallet.BuyCoinFragment2
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.wallet.model.QrCodeTransferReq
import org.welnovel.ui.wallet.model.TransferConfigRes
import org.welnovel.ui.wallet.model.TransferReq
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment
import org.welnovel.ui.walletactivities.WalletPaySettingFragment
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.welnovel.tgnet.ApiTypes

/**
 * payType, exchangeData, walletRequestManager and the controllers used here are not declared in
 * this class and come from a superclass. As a NotificationCenter delegate, this class receives
 * every wallet result in didReceivedNotification.
 */
class ChatTransferActivity : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {
    // User and transfer details
    private var user_id: Int = 0
    /**
     * Resolved from user_id in onFragmentCreate and may be null. When it is null, the header shows
     * a default avatar and a localized placeholder label instead of a name.
     */
    private var currentUser: TLRPC.User? = null
    /**
     * guid and userName come from the arguments and are read only when pay() builds the qrcode_pay
     * request.
     */
    private var guid: String = ""
    private var userName: String = ""
    /**
     * Coin named in the arguments, read only in qrcode_pay mode to preselect the matching coin
     * when the transfer config loads.
     */
    private var coinType: String = ""

    // UI components
    private var rootView: FrameLayout? = null
    private var avatarImageView: BackupImageView? = null
    private var amountEditText: EditText? = null
    private var cryptoTypeTextView: TextView? = null
    private var submitButton: TextView? = null
    private var loadingView: LoadingView? = null
    private var successLayout: FrameLayout? = null
    private var buyCoinButton: TextView? = null
    private var errorView: TextView? = null
    /**
     * Payment bottom sheet that collects the password or fingerprint and reports the chosen method
     * through its delegate. Its input text is read by encryptPassword and by the openFingerPay
     * call after a successful transfer.
     */
    private var walletPayView: PaymentBottomSheet? = null
    private var fraudAlertView: FraudFloatView? = null
    /**
     * Latest alert, set either from the server response or from the float view's close listener;
     * updateFraudAlertState reads it to decide whether the banner is expanded.
     */
    private var fraudAlert: ApiTypes.FraudAlert? = null
    private var statusIcon: ImageView? = null
    private var statusText: TextView? = null
    private var saveActionButton: TextView? = null

    // Transfer state
    private var config: TransferConfigRes? = null
    /**
     * Coin that the amount is checked against and paid in. It stays null until the transfer config
     * loads, and while it is null the amount checks, submit and buy-coin button do nothing.
     */
    private var selectedCoinType: TransferConfigRes.CoinData? = null
    /**
     * Set by submitTransfer so that only a pay config requested from this screen opens the payment
     * sheet; it is cleared once that result has been handled.
     */
    private var isNeedPayConfig = false
    /**
     * Signature object handed over by the payment sheet and used in pay() to sign the fingerprint
     * transfer request.
     */
    private var signature: Signature? = null
    /**
     * Secret derived from the key exchange. encryptPassword uses its first 16 bytes as the IV and
     * its last 16 bytes as the AES key.
     */
    private var sharedSecret: ByteArray? = null
    private var keyPair: KeyPair? = null
    /**
     * Server-assigned id returned by the key exchange and attached to each request that pay()
     * builds.
     */
    private var pubkeyId: Int = 0
    private var fingerPayFailed = false

    // UI helpers
    private var dialog: AlertDialog2? = null
    /**
     * Stored in createView before any setup call, because setupWalletPayView and showPayDialog
     * read this field rather than a parameter.
     */
    private var context: Context? = null
    private var submitBackground: GradientDrawable? = null
    /**
     * Coin picker content, built on the first showCoinTypeDialog call and reused afterwards. A
     * config load refreshes its data only once it exists.
     */
    private var coinSelectAdapter: SelectCoinTypeView? = null
    private lateinit var progressDialog: LottieLoadingDialog
    /**
     * Content of the pay dialog, built once by showPayDialog and moved into each new dialog.
     */
    private var dotsLayout: FrameLayout? = null

    /**
     * When arguments are present, a missing currentPayType becomes pwdpay. Observers are
     * registered here, before createView requests the transfer config, so that result has a
     * listener; onFragmentDestroy removes them.
     */
    override fun onFragmentCreate(): Boolean {
        arguments?.let { args ->
            user_id = args.getInt("user_id")
            guid = args.getString("guid") ?: ""
            payType = args.getString("currentPayType", "pwdpay")
            userName = args.getString("userName", "")
            coinType = args.getString("coinType", "")
        }
        // Looks the recipient up through the messages controller, and the result may be null.
        currentUser = messagesController.getUser(user_id)
        registerPaymentListeners()
        fetchFraudAlert()
        return true
    }

    /**
     * The order of steps matters. context is stored before setupWalletPayView reads it, and the
     * fraud section is added first so it sits above the header. Overlay views go into rootView
     * after the content so they draw on top of it. requestTransferConfig runs last because it
     * shows loadingView, which has to exist by then.
     */
    override fun createView(context: Context?): View {
        lockPortrait()
        this.context = context
        setupActionBar()

        rootView = FrameLayout(context!!)
        val contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Theme.getColor("key_chat_transfer_bg"))
        }
        rootView?.addView(contentView, -1, -1)

        fragmentView = rootView

        setupFraudAlertSection(contentView)
        setupHeader(contentView)
        setupAmountInput(contentView)
        setupSubmitButton(contentView)
        setupBuyCoinButton(contentView)
        setupWalletPayView(rootView!!)
        setupLoadingView(rootView!!)
        setupSuccessView(rootView!!)

        progressDialog = LottieLoadingDialog(context)
        requestTransferConfig()
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setTitle(LocaleController.getString("Transfer", R.string.Transfer))
            setCastShadows(false)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    if (id == -1) finishFragment()
                }
            })
        }
    }

    private fun setupHeader(parent: LinearLayout) {
        LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

            avatarImageView = BackupImageView(context).apply {
                setCornerRadius(AndroidUtilities.dpf(50f))
            }
            addView(avatarImageView!!, LayoutHelper.createLinear(100, 100))
            // Called right after avatarImageView is assigned, because updateAvatar writes into
            // that field.
            updateAvatar()

            TextView(context).apply {
                setTextColor(Theme.getColor("key_day414141_nightffffff"))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(32))
                // Without a resolved user, a localized placeholder label replaces the full name.
                text = if (currentUser == null) {
                    LocaleController.getString("PotatoPaymentLower", R.string.PotatoPaymentLower)
                } else {
                    UserObjectUtils.getFullName(currentUser)
                }
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                addView(this, LayoutHelper.createLinear(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL,
                        10, 10, 10, 0
                ))
            }

            parent.addView(this, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    134, 0f, 21f, 0f, 0f
            ))
        }
    }

    // Setup fraud alert section
    private fun setupFraudAlertSection(parent: LinearLayout) {
        fraudAlertView = FraudFloatView(parent.context).apply {
            setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"))
            setMessageColor(Theme.getColor("key_chat_potato_rpm_button_default_color"))
            centerMessage()
            setMessageSize(14f)
        }
        parent.addView(fraudAlertView)
        // Starts collapsed without animation; updateFraudAlertState expands it once an open alert
        // is applied.
        fraudAlertView?.animateCollapse(false) {}
        // Closing the banner hands back an updated alert, which is stored and evaluated again, so
        // an alert marked closed collapses the view.
        fraudAlertView?.setOnCloseListener { newAlert ->
            fraudAlert = newAlert
            updateFraudAlertState()
        }

        // Single error line for the balance and range messages; showError hides it whenever the
        // message is empty.
        errorView = TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"))
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"))
        }
        parent.addView(errorView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 33))
        errorView?.visibility = View.GONE
    }

    // Amount input and coin type
    private fun setupAmountInput(parent: LinearLayout) {
        LinearLayout(parent.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.VERTICAL
            background = createRoundedBackground()
            val amountLayout = this

            TextView(parent.context).apply {
                text = LocaleController.getString("PotatoTransferAmount", R.string.PotatoTransferAmount)
                setTextColor(Theme.getColor("key_day414141_nightffffff"))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(32))
                amountLayout.addView(this, LayoutHelper.createLinear(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_VERTICAL, 23, 0, 0, 0
                ))
            }

            // setWillNotDraw(false) is needed because a FrameLayout skips onDraw by default, and
            // DividerLayout draws its bottom line there.
            DividerLayout(parent.context).apply {
                setWillNotDraw(false)
                val inputLayout = this
                amountEditText = EditText(parent.context).apply {
                    background = null
                    // Opens a number keyboard with a decimal point. Stray leading zeros and digits
                    // beyond the coin's precision are removed by validateInput.
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(32))
                    setTextColor(Theme.getColor("key_day414141_nightffffff"))
                    hint = LocaleController.getString("transfer_amount_hint", R.string.transfer_amount_hint)
                    setHintTextColor(Theme.getColor("key_daye9e9e9_night414141"))
                    // The 70 dp right margin keeps typed text clear of the coin label and arrow
                    // placed at the right edge.
                    inputLayout.addView(this, LayoutHelper.createFrame(
                            ViewGroup.LayoutParams.MATCH_PARENT, -2f,
                            Gravity.LEFT or Gravity.CENTER_VERTICAL, 0f, 0f, 70f, 0f
                    ))

                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        // Changing the Editable inside afterTextChanged fires this watcher again.
                        // Each correction therefore returns false, and the corrected text is
                        // checked on the next pass, so only text needing no correction reaches
                        // onTextChangeCallback.
                        override fun afterTextChanged(s: Editable?) {
                            s?.let {
                                if (validateInput(it)) {
                                    onTextChangeCallback(it.toString())
                                }
                            }
                        }
                    })
                }

                cryptoTypeTextView = TextView(parent.context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(32))
                    setTextColor(Theme.getColor("key_day007ee5_nightffffff"))
                    inputLayout.addView(this, LayoutHelper.createFrame(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    ))
                    // The label opens the coin picker; CoinSelectorCallback itself ignores taps in
                    // qrcode_pay mode, where the coin is fixed.
                    setOnClickListener(CoinSelectorCallback())

                    // In qrcode_pay mode the arrow and its 20 dp padding are left out, so the
                    // label has no selection arrow.
                    if (payType != "qrcode_pay") {
                        setPadding(0, 0, AndroidUtilities.dp(20f), 0)
                        ImageView(parent.context).apply {
                            setImageDrawable(Theme.createDrawable(
                                    parent.context,
                                    R.drawable.btn_arrow_r,
                                    Theme.getColor("key_day007ee5_nightffffff")
                            ).mutate())
                            inputLayout.addView(this, LayoutHelper.createFrame(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    Gravity.RIGHT or Gravity.CENTER_VERTICAL
                            ))
                            setOnClickListener(CoinSelectorCallback())
                        }
                    }
                }

                amountLayout.addView(inputLayout, LayoutHelper.createLinear(
                        ViewGroup.LayoutParams.MATCH_PARENT, 50, 20f, 10f, 20f, 0f
                ))
            }

            parent.addView(this, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT, 126, 20f, 20f, 20f, 0f
            ))
        }
    }

    private fun setupSubmitButton(parent: LinearLayout) {
        submitButton = TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(30))
            text = LocaleController.getString("Transfer", R.string.Transfer)
            setTextColor(Theme.getColor("key_dayffffff_night323232"))
            gravity = Gravity.CENTER

            submitBackground = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(10f).toFloat()
            }
            background = Theme.createSelectorDrawable(submitBackground)
        }
        // The button starts disabled, and only onTextChangeCallback enables it, once an amount
        // passes the balance and range checks.
        setSubmitEnabled(EDIT_ERROR_CODE)
        submitButton?.apply {
            parent.addView(this, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT, 49, 20f, 40f, 20f, 0f
            ))
            setOnClickListener { submitTransfer() }
        }
    }

    private fun setupBuyCoinButton(parent: LinearLayout) {
        buyCoinButton = TextView(parent.context).apply {
            setTextColor(Theme.getColor(Theme.key_day007ee5_nighffffff))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(32))
            text = LocaleController.getString("BuyCoinTitle", R.string.BuyCoinTitle)
            parent.addView(this, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL, 0, 14, 0, 0
            ))
            // Hidden until updateBuyTitleVisibility finds that the selected coin supports buying.
            setVisibility(View.GONE)
            setOnClickListener { openCoinInfo() }
        }
    }

    private fun setupLoadingView(parent: FrameLayout) {
        loadingView = LoadingView(parent.context).apply {
            visibility = View.GONE
            parent.addView(this, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            ))
        }
    }

    private fun setupWalletPayView(parent: FrameLayout) {
        // Uses the context field, which createView sets before calling this method.
        walletPayView = context?.let { PaymentBottomSheet(it, this) }
        if (payType == "qrcode_pay")
            // Secure mode is turned on only for qrcode_pay.
            walletPayView?.setSecureMode(true)

        walletPayView?.setDelegate(object : PayMethodView.PayCallback {
            // In qrcode_pay mode the pay type stays fixed. Otherwise the sheet's choice replaces
            // payType, and that choice later decides the branch in pay().
            override fun onPayConfirmed(payType: String, signature: Signature?, fingerprintFailed: Boolean) {
                if (this@ChatTransferActivity.payType != "qrcode_pay")
                    this@ChatTransferActivity.payType = payType
                // fingerprintFailed is kept in fingerPayFailed. A later password transfer success uses it to turn
                // on fingerprint pay.
                fingerPayFailed = fingerprintFailed
                this@ChatTransferActivity.signature = signature
                // This when switches on the callback's own payType parameter, which shadows the
                // field. fingerpay pays at once with the handed-over signature, pwdpay and
                // qrcode_pay first need a shared secret, and any other value does nothing.
                when (payType) {
                    "fingerpay" -> pay()
                    "pwdpay", "qrcode_pay" -> exchangePublicKey()
                }
            }

            override fun onDismiss() {
                walletPayView?.dismiss()
            }
        })
    }

    private fun setupSuccessView(parent: FrameLayout) {
        successLayout = FrameLayout(parent.context).apply {
            setBackgroundColor(Theme.getColor("discoveryItemBackground"))

            // Success and failure share these views; showTransferFailed replaces the icon, the
            // text and the button label.
            statusIcon = ImageView(context).apply {
                val drawable = Theme.createDrawable(
                        this@ChatTransferActivity.context,
                        R.drawable.icon_transfer_success_night,
                        Theme.getColor(Theme.key_day007ee5_nighffffff)
                ).mutate()
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                setImageDrawable(drawable)
                addView(this, LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        -2f,
                        Gravity.CENTER_HORIZONTAL,
                        0f, 70f, 0f, 0f
                ))
            }

            statusText = TextView(context).apply {
                setTextColor(Theme.getColor("key_day323232_nightffffff"))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(30))
                text = LocaleController.getString("PotatoTransferSuccess", R.string.PotatoTransferSuccess)
                addView(this, LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        -2f,
                        Gravity.CENTER_HORIZONTAL,
                        0f, 157f, 0f, 0f
                ))
            }

            // Being clickable, the overlay consumes taps so they do not reach the form beneath it.
            setClickable(true)

            saveActionButton = TextView(context).apply {
                background = Theme.createSelectorDrawable(GradientDrawable().apply {
                    cornerRadius = AndroidUtilities.dp(5f).toFloat()
                    setColor(Theme.getColor(Theme.key_day007ee5_nighffffff))
                })
                text = LocaleController.getString("", R.string.Completed)
                setTextColor(Theme.getColor("key_dayffffff_night323232"))
                gravity = Gravity.CENTER
                addView(this, LayoutHelper.createFrame(
                        157, 49f, Gravity.CENTER_HORIZONTAL,
                        0f, 318f, 0f, 0f
                ))
            }

            parent.addView(this, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ))

            visibility = View.GONE
            // The button finishes the screen in both the success and the failure state.
            saveActionButton?.setOnClickListener { finishFragment() }
        }
    }

    // Listeners
    private inner class CoinSelectorCallback : View.OnClickListener {
        /**
         * Used by both the coin label and its arrow.
         */
        override fun onClick(v: View) {
            if (payType != "qrcode_pay") {
                showCoinTypeDialog()
            }
        }
    }

    /**
     * Paired with unregisterPaymentListeners, so the two lists of notification ids have to stay
     * the same.
     */
    private fun registerPaymentListeners() {
        val nc = notificationCenter
        nc.addObserver(this, NotificationCenter.walletTransferConfigLoaded)
        nc.addObserver(this, NotificationCenter.walletPayConfigLoaded)
        nc.addObserver(this, NotificationCenter.walletTransferSuccess)
        nc.addObserver(this, NotificationCenter.walletRequestFailed)
        nc.addObserver(this, NotificationCenter.walletTransferFailed)
    }

    private fun unregisterPaymentListeners() {
        val nc = notificationCenter
        nc.removeObserver(this, NotificationCenter.walletTransferConfigLoaded)
        nc.removeObserver(this, NotificationCenter.walletPayConfigLoaded)
        nc.removeObserver(this, NotificationCenter.walletTransferSuccess)
        nc.removeObserver(this, NotificationCenter.walletRequestFailed)
        nc.removeObserver(this, NotificationCenter.walletTransferFailed)
    }

    /**
     * Opens the buy screen for the selected coin and does nothing when no coin is selected.
     */
    private fun openCoinInfo() {
        selectedCoinType?.let {
            val fragment = BuyCoinFragment2()
            fragment.setArguments(Bundle().apply { putString("coinType", it.COIN_TYPE) })
            presentFragment(fragment)
        }
    }

    // Strips leading zeros and limits the number of decimal places; returns false when the text was corrected
    private fun validateInput(s: Editable): Boolean {
        // For example, typing 0 and then 0 gives 00, which becomes 0; the delete runs the watcher
        // again on the corrected text.
        if (s.toString().startsWith("00")) {
            s.delete(0, 1)
            return false
        }

        // A leading zero followed by a digit is dropped, so 05 becomes 5, while 0. is kept so
        // decimals can still be entered.
        if (s.length == 2 && s.startsWith("0") && s[1] in "123456789") {
            s.delete(0, 1)
            return false
        }

        val dotIndex = s.indexOf(".")
        val maxDecimals = getMaxDecimalPlaces()
        // For usdt, which allows 6 places, the text 1.1234567 has dotIndex 1 and 7 decimals.
        // deleteIndex is then 7, and the character at index 8, the first digit past the limit, is
        // removed, leaving 1.123456.
        if (dotIndex >= 0 && s.length - dotIndex - 1 > maxDecimals) {
            val deleteIndex = dotIndex + maxDecimals
            s.delete(deleteIndex + 1, deleteIndex + 2)
            return false
        }

        // A lone decimal point is cleared to empty text, which onTextChangeCallback treats as no
        // amount.
        if (s.toString() == ".") {
            s.delete(0, 1)
            return false
        }

        return true
    }

    /**
     * Both allowRotation and the activity orientation are set here; onFragmentDestroy resets the
     * orientation to unspecified.
     */
    private fun lockPortrait() {
        allowRotation = false
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    // Exchanges a fresh public key with the server, then pays with the shared secret
    private fun exchangePublicKey() {
        // Any connection state other than 3 stops the method before the pay dialog appears. The
        // sheet's input is refreshed only when the device network is available, and the
        // network-disabled toast is shown in both cases.
        if (connectionsManager.connectionState != 3) {
            if (ConnectionsManager.isNetworkAvailable()) {
                walletPayView?.getInputView()?.refresh()
            }
            AndroidUtilities.showToast(LocaleController.getString("NetworkDisable", R.string.NetworkDisable), context)
            return
        }

        // The pay dialog appears before key generation. It is dismissed by dismissAlert, when a
        // transfer success or failure notification arrives or the key exchange fails.
        showPayDialog()
        try {
            // A new key pair is generated on every call, so each payment gets its own shared
            // secret and pubkeyId.
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.v("RPM-> generate pubkey error 01")
                return
            }
        } catch (e: Exception) {
            FileLog.v("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
        }
        val keyParams = keyPair?.public as BCECPublicKey
        // The public point is sent in compressed form (getEncoded(true)) as a hex string.
        val publicKey = Utilities.bytesToHex(keyParams.q.getEncoded(true))

        walletRequestManager.exchangePublicKey(publicKey, object : NotificationCallback {
            override fun onResult(vararg args: Any?) {
                // The result is handled on the UI thread, because pay() and dismissAlert work with
                // views and the dialog.
                AndroidUtilities.runOnUIThread {
                    if (args.isNotEmpty()) {
                        val response = args[0] as ExchgPubKey
                        // Only errno ERR_OK continues; any other errno, or an empty result, closes
                        // the pay dialog.
                        if (response.errno == "ERR_OK") {
                            sharedSecret = Utilities.computeSharedSecret(
                                    keyPair?.private,
                                    response.data.publickey
                            )
                            pubkeyId = response.data.pubkeyid

                            // pay() runs only with at least 16 bytes of secret, the length
                            // encryptPassword copies from each end.
                            if (sharedSecret != null && (sharedSecret?.size ?: 0) >= 16) {
                                pay()
                            }
                        } else {
                            dismissAlert()
                        }
                    } else {
                        FileLog.v("RPM_v2-> exchange pubkey error")
                        dismissAlert()
                    }
                }
            }
        })
    }

    // Helper methods
    private fun createRoundedBackground(): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(10f).toFloat()
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        }
    }

    /**
     * Decimal places allowed per coin, matched in lowercase: usdt gets 6, eos and poc get 4, and
     * any other coin, or no selection, gets 8.
     */
    private fun getMaxDecimalPlaces(): Int {
        return when (selectedCoinType?.COIN_TYPE?.lowercase(Locale.getDefault())) {
            "usdt" -> 6
            "eos", "poc" -> 4
            else -> 8
        }
    }

    /**
     * Read from the field each time, so a request carries whatever text the field holds when it is
     * built.
     */
    private fun getInputAmount(): String = amountEditText?.text?.toString() ?: ""

    /**
     * Returns the token of the first fingerpay entry in the pay config, or an empty string when
     * there is no such entry or no config.
     */
    private fun getFingerPayToken(): String {
        exchangeData?.payway_get?.forEach { payWay ->
            if (payWay.type == "fingerpay") {
                return payWay.token
            }
        }
        return ""
    }

    /**
     * Closes the pay dialog opened by showPayDialog and does nothing if it was never shown.
     */
    private fun dismissAlert() {
        dialog?.dismiss()
    }

    private fun fetchFraudAlert() {
        val targetUserId = messagesController.getInputUser(user_id)
        messagesController.getFraudAlert(2, targetUserId) { response ->
            onFraudAlertLoaded(response)
        }
    }

    private fun onFraudAlertLoaded(response: Array<Any?>) {
        // The first element of the response is taken as the alert.
        fraudAlert = response[0] as ApiTypes.FraudAlert
        updateFraudAlertState()
    }

    private fun updateFraudAlertState() {
        val alert = fraudAlert
        // The banner expands only for a real alert that is not closed; null, FraudAlertEmpty and
        // closed alerts collapse it.
        if (alert != null && alert !is ApiTypes.FraudAlertEmpty && !alert.closed) {
            fraudAlertView?.bindFraud(alert)
            fraudAlertView?.animateExpand(true) {}
        } else {
            fraudAlertView?.animateCollapse(false) {}
        }
    }

    /**
     * Decides whether submit is enabled. Empty text hides the error and disables submit, and text
     * that fails to parse is cleared, which runs the watcher again with empty text. Without a
     * selected coin, nothing changes.
     */
    private fun onTextChangeCallback(s: String) {
        try {
            if (s.isEmpty()) {
                showError("")
                setSubmitEnabled(EDIT_ERROR_CODE)
                return
            }
            val amount = s.toFloat()
            selectedCoinType?.let {
                val limitMax = it.TRANSFER_MAX.toFloat()
                val limitMin = it.TRANSFER_MIN.toFloat()
                // The balance is checked before the limits, so an amount above the balance shows
                // only the balance message. For example, with balance 10, min 1 and max 100, 20
                // fails here, 0.5 fails the range check and 5 enables submit.
                if (amount > it.BALANCE.toFloat()) {
                    showError(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough))
                    setSubmitEnabled(EDIT_ERROR_CODE)
                    return
                }

                if (amount < limitMin || amount > limitMax) {
                    setSubmitEnabled(EDIT_ERROR_CODE)
                    // The message is filled with the raw TRANSFER_MIN and TRANSFER_MAX strings,
                    // not with the parsed floats.
                    showError(String.format(LocaleController.getString("amountRange", R.string.amountRange), it.TRANSFER_MIN, it.TRANSFER_MAX))
                    return
                }

                setSubmitEnabled(EDIT_SUCCESS_CODE)
                showError("")
            }

        } catch (e: Exception) {
            amountEditText?.setText("")
        }
    }

    /**
     * Sends the transfer for the current payType, walking the pay-way entries of the pay config.
     * Without a pay config or entries, no request is sent. transferReq is sent only by the
     * fingerpay branch; the password and qrcode branches pass their own values.
     */
    private fun pay() {
        val transferReq = TransferReq()
        transferReq.coin_type = selectedCoinType?.COIN_TYPE ?: ""
        transferReq.transfertoken = config?.token ?: ""
        transferReq.amount = getInputAmount()
        transferReq.to = user_id
        transferReq.pubkeyid = pubkeyId
        transferReq.payType = payType

        exchangeData?.payway_get?.forEach { payWay ->
            when {
                // The password is encrypted with the shared secret, so this branch depends on
                // exchangePublicKey having completed first.
                payType == "pwdpay" && payWay.type == "pwdpay" -> {
                    val password = encryptPassword()
                    walletRequestManager.transferWithPassword(
                            selectedCoinType?.COIN_TYPE ?: "",
                            config?.token ?: "",
                            getInputAmount(),
                            user_id,
                            password,
                            pubkeyId
                    )
                    return
                }
                payType == "nosecrectpay" && payWay.type == "nosecrectpay" -> {
                    return
                }
                // The entry's token and nonce are placed in the request before signing, so the
                // signature covers them. The signed text is the request's fields sorted and joined
                // as a query string, in the platform's default charset.
                payType == "fingerpay" && payWay.type == "fingerpay" -> {
                    transferReq.token = payWay.token
                    transferReq.nonce = payWay.nonce

                    val mapData = Utilities.toQueryString(Utilities.sortParams(transferReq.toJson().data))

                    val sign = FingerprintKeyManager.getInstance().signWith(
                            mapData.toByteArray(Charset.defaultCharset()),
                            signature
                    )

                    transferReq.sign = sign
                    walletRequestManager.transferWithFingerprint(transferReq)
                }
                // This branch matches the first entry whatever that entry's type is. The request
                // is sent as pwdpay with the encrypted password and addressed by guid and
                // userName; dedup is the current time in milliseconds.
                payType == "qrcode_pay" -> {
                    val password = encryptPassword()
                    val qrTransferReq = QrCodeTransferReq().apply {
                        amount = getInputAmount()
                        coin_type = selectedCoinType?.COIN_TYPE ?: ""
                        dedup = System.currentTimeMillis()
                        guid = this@ChatTransferActivity.guid
                        payType = "pwdpay"
                        origin = "origin"
                        pubkeyid = pubkeyId
                        pwd = password
                        username = userName
                    }
                    walletRequestManager.qrCodeTransfer(qrTransferReq)
                    return
                }
            }
        }
    }

    private fun requestTransferConfig() {
        // loadingView stays visible until walletTransferConfigLoaded or walletRequestFailed hides
        // it.
        loadingView?.setVisibility(View.VISIBLE)
        walletRequestManager.getTransferConfig()
    }

    private fun submitTransfer() {
        // Without a selected coin, nothing happens. The pay config for this coin and amount comes
        // back through walletPayConfigLoaded, which then opens the payment sheet.
        selectedCoinType?.let {
            loadingView?.setVisibility(View.VISIBLE)
            walletRequestManager.getPayConfig(
                false,
                it.COIN_TYPE, getInputAmount()
            )
            isNeedPayConfig = true
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // When the config loads, the coin list goes into the picker if it is already built. An
        // empty list then stops here, pwdSetState 0 shows the set-password guide, and otherwise a
        // coin is selected.
        if (id == NotificationCenter.walletTransferConfigLoaded) {
            loadingView?.setVisibility(View.GONE)
            config = args[0] as TransferConfigRes
            if (config?.data != null) {
                coinSelectAdapter?.setData(config?.data?.toList() as MutableList<TransferConfigRes.CoinData>)
            }
            config?.data?.let { data ->

                if (data.isEmpty()) {
                    return
                }

                if (config?.pwdSetState == 0) {
                    showSetPasswordGuide()
                    return
                }

                var autoSelect = false
                for (coin in data) {
                    // Outside qrcode_pay mode, the coin last used for a successful transfer,
                    // stored by showSuccess, is preselected.
                    if (coin.COIN_TYPE == AppConfig2.getInstance(currentAccount).getLastCoinType()) {
                        if (payType != "qrcode_pay") {
                            selectCoin(coin)
                            autoSelect = true
                            break
                        }
                    }
                }
                if (!autoSelect) {
                    // In qrcode_pay mode the coin from the arguments is chosen; the loop does not
                    // stop, so the last match wins, and with no match no coin is selected.
                    // Otherwise the first coin in the list is chosen.
                    if (payType == "qrcode_pay") {
                        for (item in data) {
                            if (item.COIN_TYPE == coinType) {
                                selectCoin(item)
                            }
                        }
                    } else {
                        selectCoin(data[0])
                    }
                }
            }
        } else if (id == NotificationCenter.walletPayConfigLoaded) {
            if (isNeedPayConfig) {
                loadingView?.setVisibility(View.GONE)
                // exchangeData holds the pay-way entries that pay() and getFingerPayToken read.
                exchangeData = args[0] as PayConfigRes
                showPayConfirm()
                isNeedPayConfig = false
            }
        } else if (id == NotificationCenter.walletTransferSuccess) {
            // On success the pay dialog and the sheet close and the result overlay appears.
            dismissAlert()
            hidePayView()
            showSuccess()

            // After a password transfer with fingerPayFailed set, fingerprint pay is enabled using the
            // entered password and the fingerpay token. The flag is cleared first so this runs
            // once per payment.
            if (payType == "pwdpay" && fingerPayFailed) {
                fingerPayFailed = false
                walletRequestManager.openFingerPay(walletPayView?.getInputText().toString(), getFingerPayToken())
            }
        } else if (id == NotificationCenter.walletRequestFailed) {
            loadingView?.setVisibility(View.GONE)
            hidePayView()
            // Request failures hide the spinner and the sheet and show the message in args[0] as a
            // toast.
            AndroidUtilities.showToast(args[0] as String, parentActivity)
        } else if (id == NotificationCenter.walletTransferFailed) {
            dismissAlert()
            // args[0] is the server's error text and args[1] its numeric code.
            handleErrorCode(args[0] as String, args[1] as Int)
        }
    }

    /**
     * Removes the observers added in onFragmentCreate and releases the portrait lock set by
     * lockPortrait.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterPaymentListeners()
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onPause() {
        super.onPause()
        walletPayView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Adjust-pan shifts the window to keep the focused field visible instead of resizing the
        // layout when the keyboard opens.
        parentActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    private fun showSuccess() {
        // The stored coin type is what walletTransferConfigLoaded preselects the next time the
        // screen opens.
        AppConfig2.getInstance(currentAccount).setLastCoinType(selectedCoinType?.COIN_TYPE)
        AppConfig2.getInstance(currentAccount).setLastPayType(payType)
        successLayout?.visibility = View.VISIBLE
    }

    private fun hidePayView() {
        walletPayView?.dismiss()
    }

    private fun showPayConfirm() {
        walletPayView?.show()
        // Fills the sheet with the recipient, amount, coin and pay config once it is shown.
        walletPayView?.showTransactionResult(currentUser, getInputAmount(), selectedCoinType, exchangeData)
    }

    private fun setSubmitEnabled(state: Int) {
        // Only EDIT_ERROR_CODE disables the button, and any other value enables it. The color goes
        // into submitBackground, which the button's selector drawable wraps.
        if (state == EDIT_ERROR_CODE) {
            submitBackground?.setColor(Theme.getColor("key_dayd6edff_night1c1c1e"))
            submitButton?.isEnabled = false
        } else {
            submitBackground?.setColor(Theme.getColor("key_day007ee5_nightffffff"))
            submitButton?.isEnabled = true
        }

    }

    private fun showError(error: String) {
        if (error.isEmpty()) {
            errorView?.visibility = View.GONE
        } else {
            errorView?.visibility = View.VISIBLE
            errorView?.text = error
        }
    }

    private fun updateAvatar() {
        // Without a user, a bundled default avatar is used, picked by whether the night theme is
        // on.
        if (currentUser == null) {
            avatarImageView?.setImageResource2(
                    if (Theme.isNightTheme()) R.drawable.ic_transfer_avatar_def_night
                    else R.drawable.ic_transfer_avatar_def
            )
            return
        }
        val avatarDrawable = AvatarDrawable()
        avatarDrawable.setInfo(currentUser)
        val photoSmall = currentUser?.photo?.photo_small
        // Loads the small photo with a 50_50 filter, showing the AvatarDrawable built from the
        // user as the placeholder.
        avatarImageView?.setImageWithExtension(photoSmall, "50_50", null, avatarDrawable)
    }

    // Hashes the entered password with SHA-256 and encrypts it with the exchanged shared secret
    private fun encryptPassword(): String {
        // The sheet's text becomes UTF-8 bytes and is digested by digestPassword. That digest is
        // then hashed with SHA-256 together with a fixed suffix, and the result is AES-encrypted
        // and returned as hex.
        val pwd = walletPayView?.getInputText()?.toByteArray(Charsets.UTF_8)
        val passwordDigest = Utilities.digestPassword(pwd)
        val saltedDigest = try {
            val sha = MessageDigest.getInstance("SHA-256")
            val str = "PCPAY"
            sha.update(passwordDigest)
            // digest(bytes) adds the suffix bytes before finishing, so the hash covers the
            // password digest followed by PCPAY.
            sha.digest(str.toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.v("RPM-> SHA256 error")
            passwordDigest
        }

        val iv = ByteArray(16)
        val key = ByteArray(16)

        sharedSecret?.let {
            // With a 32-byte secret the IV is bytes 0 to 15 and the key is bytes 16 to 31; with
            // exactly 16 bytes, both are the same bytes.
            System.arraycopy(it, 0, iv, 0, 16)
            System.arraycopy(it, it.size - 16, key, 0, 16)
        }

        val encrypted = Utilities.aesEncrypt(saltedDigest, iv, key)
        return Utilities.bytesToHex(encrypted)
    }

    // Dialogs
    private fun showPasswordError(error: String) {
        // Shown only for pwdpay and qrcode_pay; other pay types get no dialog here.
        when (payType) {
            "pwdpay", "qrcode_pay" -> {
                showConfirmDialog(
                    error,
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    { _, _ ->
                        walletPayView?.dismiss()
                        // The sheet is closed before the email verification screen opens.
                        presentFragment(WalletEmailVerifyFragment())
                    },
                    LocaleController.getString("Retry", R.string.Retry),
                    { dialogInterface, _ ->
                        walletPayView?.refreshContent()
                        dialogInterface.dismiss()
                    }
                )
            }
        }
    }

    private fun showSetPasswordGuide() {
        // Used both when the config reports no password and for error 100006. Set opens the pay
        // settings, and Cancel leaves this screen.
        hidePayView()
        showConfirmDialog(
            LocaleController.getString("", R.string.NoPasswordGuide),
            LocaleController.getString("", R.string.Set),
            { _, _ -> presentFragment(WalletPaySettingFragment(), true) },
            LocaleController.getString("", R.string.cancel),
            { _, _ -> finishFragment() }
        )
    }

    /**
     * Reuses the success overlay with a failure icon, a failure text and a Back label; its button
     * still finishes the screen.
     */
    private fun showTransferFailed() {
        hidePayView()
        successLayout?.setVisibility(View.VISIBLE)
        val drawable = Theme.createDrawable(context, R.drawable.icon_transfer_defead_night, Theme.getColor(Theme.key_transferFailIcon))
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
        statusIcon?.setImageDrawable(drawable)
        statusText?.text = LocaleController.getString("TransferFaile", R.string.TransferFaile)
        saveActionButton?.text = LocaleController.getString("", R.string.Back)
    }

    private fun handleErrorCode(errorStr: String, errorCode: Int) {
        // Does nothing while rootView is null, which is the case before createView has run.
        rootView?.let {
            when (errorCode) {
                // In qrcode_pay mode this code ends on the failure overlay, while other modes get
                // the retry or recovery dialog.
                100009 /* Password error */ -> if (payType == "qrcode_pay") {
                        showTransferFailed()
                    } else {
                        showPasswordError(errorStr)
                    }

                100010 /* 密码错误 */ -> showPasswordError(errorStr)

                // These codes show the server text as a toast and close the sheet.
                100020, 100021 -> {
                    AndroidUtilities.toast(errorStr)
                    hidePayView()
                }
                100004 /*账户被锁*/ -> {
                    AndroidUtilities.toast(LocaleController.getString("AccountLocked", R.string.AccountLocked))
                    hidePayView()
                }
                // Here the first button retries after refreshing the sheet and the second opens
                // password recovery, the reverse of the button order in showPasswordError.
                100005 -> showConfirmDialog(
                    errorStr,
                    LocaleController.getString("RetryLater", R.string.RetryLater),
                    { dialogInterface, _ ->
                        walletPayView?.refreshContent()
                        dialogInterface?.dismiss()
                    },
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    { _, _ ->
                        hidePayView()
                        presentFragment(WalletEmailVerifyFragment())
                    }
                )
                100006 /* No password guide */ -> showSetPasswordGuide()

                // Code 400 with ErrRpmPrivacyDenied shows the UserNotReceiveMsg dialog; any other
                // 400, and every code not listed, shows the failure overlay.
                400 -> {
                    if (errorStr == "ErrRpmPrivacyDenied") {
                        showNotReceivedDialog()
                    } else {
                        showTransferFailed()
                    }
                }

                else -> showTransferFailed() // Default case
            }
        }
    }

    private fun showNotReceivedDialog() {
        walletPayView?.refreshContent()
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(LocaleController.getString("", R.string.UserNotReceiveMsg))
        builder.setPositiveButton(LocaleController.getString("", R.string.OK), null)
        showDialog(builder.create())
    }

    private fun showCoinTypeDialog() {
        // Without a loaded config or a selected coin the sheet can't open.
        if (config == null || config?.data == null || selectedCoinType == null) {
            return
        }
        // The picker and its listener are created only once, and later calls show the same view
        // again.
        if (coinSelectAdapter == null) {
            config?.run {
                if (this.data == null) {
                    AndroidUtilities.toast(LocaleController.getString("INTERNAL", R.string.INTERNAL))
                    requestTransferConfig()
                    return
                }
            } ?: run {
                AndroidUtilities.toast(LocaleController.getString("INTERNAL", R.string.INTERNAL))
                requestTransferConfig()
                return
            }
            coinSelectAdapter = SelectCoinTypeView(
                    context!!,
                    config?.data?.toList() as MutableList<TransferConfigRes.CoinData>,
                    selectedCoinType!!
            )
            coinSelectAdapter?.listener = (object : SelectCoinTypeView.OnCoinSelectedListener {
                override fun onCoinSelected(position: Int) {
                    config?.data?.let { coinList ->
                        val count = config?.data?.size ?: 0
                        // position is checked against the current list, which a later config load
                        // may have replaced.
                        if (position < count) {
                            val selectedCoin = coinList[position]
                            // The amount is cleared before the coin changes and then checked again
                            // as empty text, which disables submit. An amount checked against one
                            // coin's limits therefore does not carry over to another coin.
                            amountEditText?.setText("")
                            selectCoin(selectedCoin)
                            onTextChangeCallback(getInputAmount())
                            dismissCurrentDialog()
                        }
                    }
                }
            })
        }

        val builder = AlertDialog3.BottomSheetBuilder(parentActivity)
        val sheet = builder.create()
        builder.setCustomView(coinSelectAdapter)
        builder.setApplyTopPadding(false)
        builder.setApplyBottomPadding(false)
        // The sheet cannot be swiped away, and it fills the full width.
        sheet.setCanDismissWithSwipe(false)
        sheet.setUseFullWidth(true)
        showDialog(sheet)
    }

    /**
     * Only place where the coin changes. It updates the picker's mark, the label beside the amount
     * and the buy-coin button.
     */
    private fun selectCoin(coin: TransferConfigRes.CoinData) {
        selectedCoinType = coin
        coinSelectAdapter?.setSelectCoin(coin)
        cryptoTypeTextView?.text = selectedCoinType?.COIN_TYPE
        updateBuyTitleVisibility()
    }

    private fun updateBuyTitleVisibility() {
        selectedCoinType?.let {
            // Visible only when the coin has BUY_COINS with BUY_SUPPORT equal to 1; qrcode_pay
            // mode hides the button in any case.
            buyCoinButton?.visibility = if (it.BUY_COINS != null && it.BUY_COINS!!.BUY_SUPPORT == 1) View.VISIBLE else View.GONE
        }
        if (payType == "qrcode_pay") {
            buyCoinButton?.visibility = View.GONE
        }
    }

    /**
     * Builds the dots layout on first use and shows it in a new dialog on each call.
     */
    private fun showPayDialog() {
        if (dotsLayout == null) {
            val layout = DotsLayout(context!!)
            layout.setWillNotDraw(false)

            dotsLayout = layout

            layout.background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dp(5f).toFloat()
                setColor(Color.BLACK)
                // Alpha 102 out of 255 gives a semi-transparent black card.
                alpha = 102
            }

            ImageView(context!!).apply {
                setImageResource(R.drawable.icon_pt_logo_60)
                dotsLayout?.addView(this, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    -2f,
                    Gravity.CENTER_HORIZONTAL,
                    0f,
                    15f,
                    0f,
                    0f
                ))
            }

            TextView(context!!).apply {
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.px2dp(28))
                text = LocaleController.getString("", R.string.PotatoPayment)
                minWidth = AndroidUtilities.dp(110f)
                gravity = Gravity.CENTER
                dotsLayout?.addView(this, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    -2f,
                    Gravity.CENTER_HORIZONTAL,
                    0f,
                    58f,
                    0f,
                    0f
                ))
            }

            dotsLayout?.layoutParams = LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                114,
                Gravity.CENTER_HORIZONTAL
            )
        }

        (dotsLayout?.parent as? ViewGroup)?.removeView(dotsLayout)
        // The reused layout is detached from any earlier dialog just above, because a view that
        // already has a parent cannot be added to another. The new dialog replaces the field, so
        // dismissAlert closes the latest one.
        dialog = AlertDialog2.AlertDialogBuilder(context).apply {
            setView(dotsLayout)
            setTitleVisible(false)
        }.create()
            .apply {
                // Back and outside taps cannot close it, so only dismissAlert does.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setDimEnabled(true)
                show()
            }
    }

    /**
     * State values passed to setSubmitEnabled.
     */
    companion object {
        const val EDIT_SUCCESS_CODE = 0
        const val EDIT_ERROR_CODE = 1
    }

    /**
     * Card content for the pay dialog. It draws three white dots with a 5 px radius, 90 dp from
     * the top: one at the horizontal center and one 30 px to each side.
     */
    class DotsLayout(context: Context) : FrameLayout(context) {
        val paint = Paint()
        var flag = false
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            if (!flag) {
                paint.isAntiAlias = true
                paint.style = Paint.Style.FILL
                paint.strokeWidth = 5f;
                paint.color = Color.WHITE
            }

            canvas.drawCircle(
                width / 2f,
                AndroidUtilities.dp(90f).toFloat(),
                5f, paint
            )
            canvas.drawCircle(
                width / 2f + 30,
                AndroidUtilities.dp(90f).toFloat(),
                5f, paint
            )
            canvas.drawCircle(
                width / 2f - 30,
                AndroidUtilities.dp(90f).toFloat(),
                5f, paint
            )
        }
    }

    /**
     * Frame that draws a 1 px line along its bottom edge, under the amount field and the coin
     * label.
     */
    class DividerLayout(context: Context) : FrameLayout(context) {
        val paint = Paint()
        var flag = false
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // flag makes the paint setup run once, so the divider color is read from the theme
            // only on the first draw.
            if (!flag) {
                flag = true
                paint.isAntiAlias = true
                paint.strokeWidth = 1f;
                paint.color = Theme.getColor("key_dayededed_night414141")
            }

            canvas.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), paint)
        }
    }
}
