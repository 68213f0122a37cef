/*
 * Shows a bottom-sheet payment panel that displays an amount and currency, lets the user pick one
 * of the server-offered pay methods, and collects a six-digit password, a fingerprint signature or
 * a no-password confirmation. A caller first sets listener and, if needed, setLocked, then calls
 * one bind method; each bind stores the pay config, rebuilds supportPayTypes through
 * loadSupportPayTypes, fills the amount row, chooses currentPayType and ends in updatePayView.
 * updatePayView is the single place that switches between the password box, the fingerprint or
 * face button and the no-password button, and for fingerprint it starts verification at once.
 * Fingerprint failures drop the state back to password entry, and every confirmation leaves
 * through PayCallback.onPayConfirmed.
 */
package org.welnovel.ui.transfer

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.security.Signature

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.fingerprint.FingerprintCallbackAdapter
import org.welnovel.messenger.fingerprint.FingerprintDialogBuilder
import org.welnovel.messenger.fingerprint.FingerprintHelper
import org.welnovel.messenger.fingerprint.FingerprintListener
import org.welnovel.messenger.FingerprintKeyManager
import org.welnovel.messenger.pwdRp.PwdRpOrder
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.PayTypeSelectCell
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.PasswordInputView
import org.welnovel.ui.redpacket.jsondata.RedPacketData
import org.welnovel.ui.wallet.model.CurrencyIconRes
import org.welnovel.ui.wallet.model.OrderDetailRes
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.wallet.model.Symbols
import org.welnovel.ui.wallet.model.TransferConfigRes

/**
 * Two screens share the area under the title bar: payContainer holds the amount, account row and
 * the active input, and payTypeListContainer holds the method list. Only one of them is visible at
 * a time, and the close icon and the switch button move between them.
 */
class PayMethodView(
    context: Context,
    val fragment: BaseFragment
) : FrameLayout(context) {

    /**
     * onPayConfirmed receives the active pay type, a signature only on fingerprint success (null
     * otherwise) and whether fingerprint had already failed before the password route was used;
     * onDismiss is sent on close and when a bind method gets null data.
     */
    interface PayCallback {
        fun onPayConfirmed(payType: String, signature: Signature?, fingerprintFailed: Boolean)
        fun onDismiss()
    }

    companion object {
        const val PAY_TYPE_PWD = "pwdpay"
        const val PAY_TYPE_FINGER = "fingerpay"
        const val PAY_TYPE_NO_SECRET = "nosecrectpay"
        const val PAY_TYPE_FACE = "facepay"

        const val TRANSACTION_TYPE = "transaction"

        /**
         * Matched against payMode in updatePayView to pick the guaranteed-transaction title, and
         * assigned by bindGuaranteeTransaction.
         */
        val guaranteeType = 3
    }

    var titleBar: FrameLayout? = null
    var closeIcon: ImageView? = null
    var titleText: TextView? = null
    var switchButton: TextView? = null
    var payContainer: LinearLayout? = null
    var subtitleText: TextView? = null
    var amountText: TextView? = null
    var avatarImage: BackupImageView? = null
    var currencyText: TextView? = null
    var balanceText: TextView? = null
    var fingerContainer: LinearLayout? = null
    var payIcon: ImageView? = null
    var payHintText: TextView? = null
    var payWithoutPasswordText: TextView? = null
    var payTypeListContainer: LinearLayout? = null
    var payTypeList: RecyclerListView? = null
    var adapter: PayTypeAdapter? = null
    var passwordView: PasswordInputView? = null

    /**
     * Pay config from the last bind call; loadSupportPayTypes reads its payway_get list.
     */
    var payWay: PayConfigRes? = null
    /**
     * Set by the bind methods: 0 for red packets, 1 for transfers, 2 for order payment and
     * guaranteeType (3) for guaranteed transactions; updatePayView has no title branch for 2 or
     * -1.
     */
    var payMode = -1
    /**
     * Recipient name, filled only by bindRedpacket and bindTransfer; while it is empty
     * updatePayView uses the generic lower-case payment title whatever payMode is.
     */
    var payTarget: String = ""
    var currentPayType: String = PAY_TYPE_PWD
    /**
     * Methods usable right now, in server order; the adapter reads positions straight from this
     * list, so any replacement must be followed by notifyDataSetChanged.
     */
    var supportPayTypes = arrayListOf<String>()
    /**
     * When true the switch button stays hidden in updatePayView and backToPayView, and
     * bindTransfer forces password entry.
     */
    var isPayTypeLocked = false
    /**
     * Set when fingerprint cannot be used (no enrolled data, unsupported device or changed data)
     * and forwarded with the next password confirmation.
     */
    var fingerprintFailed = false
    var listener: PayCallback? = null

    /**
     * Builds the whole view tree once; contents stay empty until a bind method runs.
     */
    init {
        isClickable = true

        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners round to 25dp and the bottom edge stays square.
        val bg = GradientDrawable().apply {
            val radius = AndroidUtilities.dpToPxFloat(25f)
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            setColor(Theme.getColor(Theme.keyPanelBackground))
        }
        background = bg

        // A 44dp title bar holding the close button on the left, the centred title and the method
        // switch on the right.
        titleBar = FrameLayout(context).apply {
            background = context.resources.getDrawable(
                if (Theme.isDarkTheme()) R.drawable.currency_picker_title_bg_dark else R.drawable.currency_picker_title_bg
            )
        }
        addView(titleBar, LayoutHelper.createFrame(MATCH_PARENT, 44f, Gravity.TOP or Gravity.LEFT, 0f, 0f, 0f, 0f))

        val closeContainer = FrameLayout(context).apply {
            closeIcon = ImageView(context).apply {
                setImageDrawable(
                    Theme.createDrawable(context, R.drawable.btn_bar_nav_cancel, Theme.getColor("key_day007ee5_nightd2d2d2")).mutate()
                )
            }
            addView(closeIcon, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT.toFloat(), Gravity.CENTER, 0f, 0f, 0f, 0f))
            // Goes to onBackClicked, which closes the method list first and dismisses the panel
            // only from the pay screen.
            setOnClickListener(::onBackClicked)
        }
        titleBar?.addView(closeContainer, LayoutHelper.createFrame(30, 30, Gravity.LEFT or Gravity.CENTER_VERTICAL))

        titleText = TextView(context).apply {
            setTextSize(1, AndroidUtilities.scaleSize(25).toFloat())
            setTextColor(Theme.getColor("key_day323232_nightffffff"))
            gravity = Gravity.CENTER
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.MIDDLE
        }
        titleBar?.addView(titleText, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER))

        // Shows the current method name with a right arrow and opens the method list;
        // updatePayView decides its visibility.
        switchButton = TextView(context).apply {
            setTextSize(1, AndroidUtilities.scaleSize(25).toFloat())
            setTextColor(Theme.getColor(Theme.keySwitchText))
            val icon = Theme.createDrawable(context, R.drawable.btn_arrow_r, Theme.getColor(Theme.keySwitchText)).mutate()
            icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            setCompoundDrawables(null, null, icon, null)
        }
        titleBar?.addView(switchButton, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT.toFloat(), Gravity.RIGHT or Gravity.CENTER_VERTICAL, 0f, 0f, 20f, 0f))
        switchButton?.setOnClickListener(::onSwitchClicked)

        payContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        subtitleText = TextView(context).apply {
            setTextSize(13f)
            maxLines = 2
            setTextColor(Theme.getColor("key_day323232_nightffffff"))
            gravity = Gravity.CENTER
        }
        payContainer?.addView(subtitleText, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT.toFloat(), Gravity.LEFT, 20f, 18f, 20f, 0f))

        amountText = TextView(context).apply {
            gravity = Gravity.CENTER
        }
        payContainer?.addView(amountText, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT.toFloat(), Gravity.LEFT, 0f, 0f, 0f, 0f))

        // A 49dp row with thin dividers above and below, both inset 59dp on the left so they begin
        // after the 24dp currency icon.
        val accountRow = FrameLayout(context).apply {
            val topLine = View(context).apply { setBackgroundColor(Theme.getColor("key_pay_view_divider")) }
            addView(topLine, LayoutHelper.createFrame(MATCH_PARENT, 0.5f, Gravity.TOP, 59f, 0f, 32f, 0f))

            val content = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                avatarImage = BackupImageView(context)
                addView(avatarImage, LayoutHelper.createLinear(24, 24, 20f, 0f, 0f, 0f))
                currencyText = TextView(context).apply {
                    setTextSize(1, AndroidUtilities.scaleSize(30).toFloat())
                    setTextColor(Theme.getColor("key_day323232_nightffffff"))
                }
                addView(currencyText, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, 6f, 0f, 0f, 0f))
                balanceText = TextView(context).apply {
                    setTextSize(15f)
                    setTextColor(Theme.getColor("key_pay_view_balance"))
                    visibility = View.GONE
                    gravity = Gravity.RIGHT
                    setSingleLine(true)
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    isSelected = true
                }
                // Width 0 with weight 1 lets the balance take the remaining row width and
                // right-align; MARQUEE scrolling only runs while the view is selected, hence
                // isSelected = true.
                addView(balanceText, LayoutHelper.createLinear(0, WRAP_CONTENT, 1f, 10, 0, 20, 0))
            }
            addView(content, LayoutHelper.createFrame(MATCH_PARENT, 42f, Gravity.TOP, 0f, 1f, 0f, 0f))

            val bottomLine = View(context).apply { setBackgroundColor(Theme.getColor("key_pay_view_divider")) }
            addView(bottomLine, LayoutHelper.createFrame(MATCH_PARENT, 0.5f, Gravity.BOTTOM, 59f, 0f, 32f, 0f))
        }
        payContainer?.addView(accountRow, LayoutHelper.createFrame(MATCH_PARENT, 49f, Gravity.LEFT, 0f, 6f, 0f, 0f))

        // Six-digit box; finishing all six digits fires the completion listener below.
        passwordView = PasswordInputView(
            context,
            ContextCompat.getColor(context, R.color.color323232)
        ).apply {
            setPasswordLength(6)
            setBoxBackgroundColor(Theme.getColor("key_dayffffff_night282828"))
            applyStyle()
        }
        payContainer?.addView(passwordView, LayoutHelper.createFrame(MATCH_PARENT, 50f, Gravity.CENTER_HORIZONTAL, 0f, 15f, 0f, 0f))
        // Completion reports currentPayType with a null signature; the typed digits themselves are
        // not handed to the callback here.
        passwordView?.setOnInputCompleteListener(object : PasswordInputView.OnInputCompleteListener {
            override fun onInputComplete(password: String?) {
                listener?.onPayConfirmed(currentPayType, null, fingerprintFailed)
            }
        })

        // Shared by fingerprint and face methods; it starts hidden and only updatePayView shows
        // it.
        fingerContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = Theme.getSelectorDrawable()
            visibility = View.GONE

            payIcon = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setColorFilter(Theme.getColor("key_pay_type_icon_text"))
            }
            addView(payIcon, LayoutHelper.createFrame(49, 49f))

            payHintText = TextView(context).apply {
                setTextColor(Theme.getColor("key_pay_type_icon_text"))
                setTextSize(15f)
                gravity = Gravity.CENTER
            }
            addView(payHintText, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT.toFloat(), Gravity.CENTER_HORIZONTAL, 0f, 20f, 0f, 0f))
        }
        payContainer?.addView(fingerContainer, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT.toFloat(), Gravity.CENTER, 0f, 80f, 0f, 0f))

        // White-on-blue button shown only for the no-password method; tapping it confirms straight
        // away.
        payWithoutPasswordText = TextView(context).apply {
            setTextColor(0xFFFFFFFF.toInt())
            val bgShape = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dpToPxFloat(5f)
                setColor(ContextCompat.getColor(context, R.color.color007ee5))
            }
            background = Theme.createSelectorDrawable(bgShape)
            gravity = Gravity.CENTER
            visibility = View.GONE
            text = LocaleController.getString("PayWithoutPassword", R.string.PayWithoutPassword)
        }
        payContainer?.addView(payWithoutPasswordText, LayoutHelper.createFrame(MATCH_PARENT, 49f, Gravity.CENTER_HORIZONTAL, 20f, 20f, 20f, 0f))

        // The height is a scaled 1000dp, far taller than the panel; onMeasure caps the panel
        // itself at four fifths of the screen height.
        addView(payContainer, LayoutHelper.createFrame(MATCH_PARENT, AndroidUtilities.scaleSize(1000).toFloat(), Gravity.TOP, 0f, 30f, 0f, 0f))

        // Method list screen placed at a 50dp top margin so it starts below the 44dp title bar;
        // hidden until showPayTypeList runs.
        payTypeListContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val divider = View(context).apply { setBackgroundColor(Theme.getColor("key_global_divider")) }
            addView(divider, LayoutHelper.createLinear(MATCH_PARENT, 1))

            payTypeList = RecyclerListView(context, null, null).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // Inside this apply block the bare name adapter means the RecyclerView property,
                // so the qualified form first stores the new PayTypeAdapter in this view's field
                // and the next line attaches that same instance to the list.
                this@PayMethodView.adapter = PayTypeAdapter()
                adapter = this@PayMethodView.adapter
                setOnItemClickListener { view, position -> onPayTypeSelected(view, position) }
            }
            addView(payTypeList)
            visibility = View.GONE
        }
        addView(payTypeListContainer, LayoutHelper.createFrame(MATCH_PARENT, 600f, Gravity.TOP, 0f, 50f, 0f, 0f))

        fingerContainer?.setOnClickListener(::onFingerprintClicked)
        payWithoutPasswordText?.setOnClickListener(::onPayWithoutPasswordClicked)
    }

    /**
     * Branches on the device fingerprint state: with enrolled data it opens the system-backed
     * dialog, otherwise it shows a message and falls back to password entry. Every fallback calls
     * notifyDataSetChanged before updatePayView so the list check mark moves to the password row.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun verifyFingerprint() {
        val fingerprintState = FingerprintHelper.getFingerprintState(context)
        when (fingerprintState) {
            FingerprintHelper.FingerprintState.SUPPORT -> {
                FingerprintDialogBuilder()
                    .setContext(context)
                    .setListener(object : FingerprintListener {
                        override fun onError(errorCode: Int) {
                            // Only lockout is handled; other error codes leave the dialog and the
                            // current method as they are. Lockout switches to password without
                            // setting fingerprintFailed.
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                showMessage(context, "", LocaleController.getString("fingerprintLocked", R.string.fingerprintLocked))
                                currentPayType = PAY_TYPE_PWD
                                adapter?.notifyDataSetChanged()
                                updatePayView()
                            }
                        }

                        // A successful scan confirms at once, passing the signature and a false
                        // failure flag.
                        override fun onSuccess(signature: Signature) {
                            listener?.onPayConfirmed(currentPayType, signature, false)
                        }

                        override fun onCancel() {}

                        // The dialog's switch action opens the same method list as the title bar
                        // switch.
                        override fun onChangePayType() {
                            showPayTypeList()
                        }
                    })
                    .setDataChangedCallback(object : FingerprintCallbackAdapter() {
                        // Enrolled fingerprints changed since the key was made, so the stored key
                        // is not used; password becomes the method and the failure flag is set
                        // before the message shows.
                        override fun onFingerprintDataChanged() {
                            currentPayType = PAY_TYPE_PWD
                            fingerprintFailed = true
                            adapter?.notifyDataSetChanged()
                            updatePayView()
                            showMessage(context, "", LocaleController.getString("fingerprintDataChanged", R.string.fingerprintDataChanged))
                        }
                    })
                    .build().show(context)
            }
            // Sensor present but nothing enrolled: same fallback as changed data, message first,
            // then the view update.
            FingerprintHelper.FingerprintState.SUPPORT_WITHOUT_DATA -> {
                showMessage(context, "", LocaleController.getString("fingerprintNoData", R.string.fingerprintNoData))
                currentPayType = PAY_TYPE_PWD
                fingerprintFailed = true
                adapter?.notifyDataSetChanged()
                updatePayView()
            }
            FingerprintHelper.FingerprintState.DEVICE_UNSUPPORTED -> {
                showMessage(context, "", LocaleController.getString("fingerprintInvaild", R.string.fingerprintInvaild))
                currentPayType = PAY_TYPE_PWD
                fingerprintFailed = true
                adapter?.notifyDataSetChanged()
                updatePayView()
            }
            else -> {}
        }
    }

    /**
     * Rebuilds the pay screen from currentPayType, payMode and payTarget, always hiding the method
     * list first. For password it shows the box, clears it and opens the keyboard; for fingerprint
     * it also starts verifyFingerprint, so each call with that type opens a new scan.
     */
    private fun updatePayView() {
        payTypeListContainer?.visibility = GONE
        payContainer?.visibility = VISIBLE
        if (supportPayTypes.size > 1) {
            switchButton?.visibility = visibility
            switchButton?.text = getPayTypeName(currentPayType)
        } else {
            switchButton?.visibility = GONE
        }
        // Locking overrides the size check above, so a locked panel never shows the switch even
        // with several methods.
        if (isPayTypeLocked) switchButton?.visibility = GONE

        // Example: bindTransfer with a user named Ann sets payMode 1 and payTarget "Ann", giving
        // the TransferFor string formatted with "Ann"; bindPayAmount never sets payTarget, so it
        // gets the generic title.
        if (payTarget.isNotEmpty()) {
            when (payMode) {
                0 -> titleText?.text = LocaleController.getString("PotatoPaymentTitle", R.string.PotatoPaymentTitle)
                1 -> titleText?.text = LocaleController.getString("TransferFor", R.string.TransferFor).format(payTarget)
                guaranteeType -> titleText?.text = LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions)
                else -> {}
            }
        } else {
            titleText?.text = LocaleController.getString("PotatoPaymentLower", R.string.PotatoPaymentLower)
        }
        switchButton?.text = getPayTypeName(currentPayType)

        when (currentPayType) {
            PAY_TYPE_PWD -> {
                // Visibility changes are skipped when the box is already showing, but clearing and
                // the keyboard still run on every call.
                if (passwordView?.visibility != View.VISIBLE) {
                    fingerContainer?.visibility = View.GONE
                    passwordView?.visibility = View.VISIBLE
                    payWithoutPasswordText?.visibility = View.GONE
                }
                passwordView?.clear()
                // The 200ms delay gives the box time to become visible and attached before the
                // keyboard is requested.
                passwordView?.postDelayed({ passwordView?.showKeyboard() }, 200)
            }
            PAY_TYPE_NO_SECRET -> {
                fingerContainer?.visibility = View.GONE
                passwordView?.visibility = View.GONE
                payWithoutPasswordText?.visibility = View.VISIBLE
            }
            PAY_TYPE_FACE -> {
                fingerContainer?.visibility = View.VISIBLE
                passwordView?.visibility = View.GONE
                payWithoutPasswordText?.visibility = View.GONE
            }
            PAY_TYPE_FINGER -> {
                payIcon?.setImageResource(R.drawable.icon_dw_fingerprint_pay)
                payHintText?.text = LocaleController.getString("payImmediately", R.string.payImmediately)
                fingerContainer?.visibility = View.VISIBLE
                passwordView?.visibility = View.GONE
                payWithoutPasswordText?.visibility = View.GONE
                verifyFingerprint()
            }
        }
    }

    /**
     * Unknown types map to an empty name, which is what the switch button and list cell show for
     * them.
     */
    private fun getPayTypeName(payType: String): String {
        return when (payType) {
            PAY_TYPE_PWD -> LocaleController.getString("SecretPay", R.string.typeSecretPay)
            PAY_TYPE_NO_SECRET -> LocaleController.getString("PayWithoutPassword", R.string.typePayWithoutPassword)
            PAY_TYPE_FINGER -> LocaleController.getString("fingerprintPay", R.string.typeFingerprintPay)
            PAY_TYPE_FACE -> LocaleController.getString("faceIdPay", R.string.typeFaceIdPay)
            else -> ""
        }
    }

    private fun loadSupportPayTypes() {
        val array = arrayListOf<String>()
        payWay?.payway_get?.forEach {
            // fingerprint pay needs a stored key for the current user and a usable sensor
            if (it.type == PAY_TYPE_FINGER) {
                if (FingerprintKeyManager.getInstance()
                        .hasAlias(FingerprintKeyManager.getKeyAlias(UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUserId())) &&
                    isFingerprintSupported()
                ) {
                    if (it.support == 1) array.add(it.type)
                }
            } else if (it.support == 1) {
                array.add(it.type)
            }
        }
        // The list is replaced, not edited, so callers must notify the adapter afterwards; each
        // bind method and every fallback in this class does so.
        supportPayTypes = array
    }

    private fun isFingerprintSupported(): Boolean {
        return FingerprintHelper.isFingerprintAvailable(context)
    }

    /**
     * Swaps to the method list, hides the keyboard and the no-password button, and hides the
     * switch so it cannot be pressed again while the list is open.
     */
    private fun showPayTypeList() {
        payContainer?.visibility = GONE
        payTypeListContainer?.visibility = VISIBLE
        payWithoutPasswordText?.visibility = View.GONE
        titleText?.text = LocaleController.getString("ChangePayType", R.string.ChangePayType)
        closeIcon?.setImageDrawable(
            Theme.createDrawable(context, R.drawable.btn_bar_nav_cancel, Theme.getColor("key_day007ee5_nightd2d2d2")).mutate()
        )
        switchButton?.visibility = GONE
        passwordView?.hideKeyboard()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun cancelFingerprint() {
        if (FingerprintHelper.getDialog() != null) {
            FingerprintHelper.getDialog().dismiss()
        }
    }

    /**
     * Order payment: no-password wins when offered, then the saved last method if it is still
     * offered, else password.
     */
    fun bindPayAmount(data: OrderDetailRes.OrderData?, icon: CurrencyIconRes?, payWay: PayConfigRes?) {
        this.payWay = payWay
        payMode = 2
        loadSupportPayTypes()

        if (data != null) {
            titleText?.text = LocaleController.getString("PotatoPaymentLower", R.string.PotatoPaymentLower)
            var amount = data.amount
            // Amounts longer than six characters are cut, e.g. "123456.78" becomes "123456...", so
            // the large span below covers nine characters.
            if (amount.length > 6) amount = amount.substring(0, 6) + "..."
            val text = SpannableStringBuilder(amount + data.currency)
            // The number gets a scaled 70 size and bold, the currency after it a scaled 32 size.
            // Example: amount "12.5" and currency "USDT" give span 0..4 large and 4..8 small.
            text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(70))), 0, amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(32))), amount.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(StyleSpan(Typeface.BOLD), 0, amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            amountText?.text = text
            currencyText?.text = data.currency
            // Only the first icon_info entry is used for the currency icon.
            val iconUrl = icon?.icon_info?.get(0)?.pic_url
            avatarImage?.setImagePath(iconUrl, "", Theme.defaultImagePlaceholder)
        }

        val saved = AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        currentPayType = when {
            supportPayTypes.contains(PAY_TYPE_NO_SECRET) -> PAY_TYPE_NO_SECRET
            saved.isNotEmpty() && supportPayTypes.contains(saved) -> AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
            else -> PAY_TYPE_PWD
        }
        adapter?.notifyDataSetChanged()
        updatePayView()
    }

    /**
     * Password-protected red packet: amount and symbol come from the order, the balance from the
     * red packet controller's currency map, and the method is the saved one if still offered, else
     * password. A null order asks the listener to dismiss, but the rest of the method still runs.
     */
    fun bindPwdRedpacket(order: PwdRpOrder?, payWay: PayConfigRes?) {
        this.payWay = payWay
        payMode = 0
        loadSupportPayTypes()

        var amountStr = ""
        if (order != null) {
            val amount = order.amount.toString()
            amountStr = amount
            subtitleText?.visibility = View.VISIBLE
            subtitleText?.text = LocaleController.getStringById(R.string.PwdRpSendText1)
        } else {
            listener?.onDismiss()
        }

        val text = SpannableStringBuilder(amountStr + order?.symbol)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(70))), 0, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(32))), amountStr.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        amountText?.text = text

        val symbol = order?.symbol
        currencyText?.text = symbol

        // The currency map is keyed by symbol; when no coin matches, the icon gets only the
        // placeholder and the balance line stays hidden.
        val list = fragment.redPacketController.currencies
        val coin = list[symbol]
        avatarImage?.setImagePath(coin?.getIconurl(), "", Theme.defaultImagePlaceholder)

        var balanceStr = ""
        if (coin != null) {
            balanceStr = fragment.redPacketController.formatAmount(symbol, coin.getBalance())
            balanceText?.visibility = View.VISIBLE
        }
        // Example: balance formatted as "3.20" with symbol "USDT" gives the Balance label followed
        // by ": 3.20 USDT".
        balanceText?.text = LocaleController.getString("Balance", R.string.Balance) + ": $balanceStr $symbol"

        val saved = AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        currentPayType = when {
            saved.isNullOrEmpty() || !supportPayTypes.contains(saved) -> PAY_TYPE_PWD
            else -> AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        }
        adapter?.notifyDataSetChanged()
        updatePayView()
    }

    /**
     * Same flow as bindPwdRedpacket, but payTarget becomes the receiving user or chat so the
     * subtitle and title can name it.
     */
    fun bindRedpacket(redPacket: RedPacketData?, payWay: PayConfigRes?) {
        this.payWay = payWay
        payMode = 0
        loadSupportPayTypes()

        var amountStr = ""
        if (redPacket != null) {
            // A chatType of 1 looks up a user name; any other value looks up a chat title.
            payTarget = when {
                redPacket.chatType == 1 -> UserObjectUtils.getFullName(fragment.messagesController.getUser(redPacket.peerId))
                else -> fragment.messagesController.getChat(redPacket.peerId).title
            }
            val amount = redPacket.amount
            amountStr = amount
            subtitleText?.visibility = View.VISIBLE
            subtitleText?.text = LocaleController.getString("SendRedpacketTo", R.string.SendRedpacketTo).format(payTarget)
        } else {
            listener?.onDismiss()
        }

        val text = SpannableStringBuilder(amountStr + redPacket?.coinType)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(70))), 0, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(32))), amountStr.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        amountText?.text = text

        val symbol = redPacket?.coinType
        currencyText?.text = symbol

        val list = fragment.redpacketController.currencies
        val coin = list[symbol]
        avatarImage?.setImagePath(coin?.getIconurl(), "", Theme.defaultImagePlaceholder)

        var balanceStr = ""
        if (coin != null) {
            balanceStr = fragment.redpacketController.formatAmount(symbol, coin.getBalance())
            balanceText?.visibility = View.VISIBLE
        }
        balanceText?.text = LocaleController.getString("Balance", R.string.Balance) + ": $balanceStr $symbol"

        val saved = AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        currentPayType = when {
            saved.isNullOrEmpty() || !supportPayTypes.contains(saved) -> PAY_TYPE_PWD
            else -> AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        }
        adapter?.notifyDataSetChanged()
        updatePayView()
    }

    /**
     * Transfer to a user: the title names the recipient when one is given, and a locked panel
     * always uses password regardless of the saved method.
     */
    fun bindTransfer(user: TLRPC.User?, amount: String, coinData: TransferConfigRes.CoinData?, payWay: PayConfigRes?) {
        this.payWay = payWay
        payMode = 1
        loadSupportPayTypes()

        if (user != null) {
            payTarget = UserObjectUtils.getFullName(user)
            titleText?.text = LocaleController.getString("TransferFor", R.string.TransferFor).format(payTarget)
        } else {
            titleText?.text = LocaleController.getString("PotatoPaymentLower", R.string.PotatoPaymentLower)
        }

        val text = SpannableStringBuilder(amount + coinData?.COIN_TYPE)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(70))), 0, amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(32))), amount.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, amount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        amountText?.text = text

        currencyText?.text = coinData?.COIN_TYPE
        avatarImage?.setImagePath(coinData?.PIC_URL, "", Theme.defaultImagePlaceholder)

        val saved = AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        currentPayType = when {
            saved.isNullOrEmpty() || !supportPayTypes.contains(saved) -> PAY_TYPE_PWD
            else -> AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        }
        // Applied after the saved-method choice, so locking overrides any remembered method,
        // including fingerprint.
        if (isPayTypeLocked) currentPayType = PAY_TYPE_PWD
        adapter?.notifyDataSetChanged()
        updatePayView()
    }

    /**
     * Guaranteed transaction: uses the same method order as bindPayAmount and hides the switch
     * after updatePayView, so the first chosen method cannot be changed from the title bar.
     */
    fun bindGuaranteeTransaction(user: TLRPC.User?, fromAmount: String, symbols: Symbols?, payWay: PayConfigRes?) {
        this.payWay = payWay
        payMode = guaranteeType
        loadSupportPayTypes()

        titleText?.text = LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions)
        val currency = symbols?.coin_type
        // A space separates amount and currency here, so the small span also covers it; "50 USDT"
        // gives 0..2 large and 2..7 small.
        val text = SpannableStringBuilder("$fromAmount $currency")
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(70))), 0, fromAmount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(AbsoluteSizeSpan(AndroidUtilities.dp(AndroidUtilities.scaleSize(32))), fromAmount.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, fromAmount.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        amountText?.text = text

        currencyText?.text = currency
        avatarImage?.setImagePath(symbols?.pic_url, "", Theme.defaultImagePlaceholder)

        val saved = AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
        currentPayType = when {
            supportPayTypes.contains(PAY_TYPE_NO_SECRET) -> PAY_TYPE_NO_SECRET
            saved.isNotEmpty() && supportPayTypes.contains(saved) -> AppConfig2.getInstance(fragment.currentAccount).getLastPayType()
            else -> PAY_TYPE_PWD
        }
        adapter?.notifyDataSetChanged()
        updatePayView()
        // Runs after updatePayView because that call may have made the switch visible.
        switchButton?.visibility = GONE
    }

    /**
     * Only stored; it takes effect on the next bind, updatePayView or backToPayView, so set it
     * before binding.
     */
    fun setLocked(locked: Boolean) {
        isPayTypeLocked = locked
    }

    /**
     * Children are measured with the parent's spec, then the panel's own height is fixed to four
     * fifths of the screen; a 2400px-tall display gives 1920px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = AndroidUtilities.displayMetrics.heightPixels * 4 / 5f
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height.toInt())
    }

    /**
     * Two-level back: from the method list it returns to the pay screen without dismissing; from
     * the pay screen it clears the password, hides the keyboard and reports onDismiss.
     */
    private fun onBackClicked(view: View) {
        if (payTypeListContainer?.visibility == VISIBLE) {
            backToPayView()
        } else {
            passwordView?.clear()
            passwordView?.hideKeyboard()
            listener?.onDismiss()
        }
    }

    private fun onSwitchClicked(view: View) {
        showPayTypeList()
    }

    /**
     * Picking a row makes it current, redraws the check marks and rebuilds the pay screen, which
     * also closes the list; choosing fingerprint starts a scan straight away.
     */
    private fun onPayTypeSelected(view: View, position: Int) {
        adapter?.let {
            currentPayType = it.getPayType(position)
            it.notifyDataSetChanged()
            updatePayView()
        }
    }

    /**
     * Retries the scan from the fingerprint button; with the face method the same button does
     * nothing here. isClickAllowed gates repeated taps.
     */
    private fun onFingerprintClicked(view: View) {
        if (AndroidUtilities.isClickAllowed() && currentPayType == PAY_TYPE_FINGER) verifyFingerprint()
    }

    /**
     * No-password confirmation sends no signature and a false failure flag.
     */
    private fun onPayWithoutPasswordClicked(view: View) {
        listener?.onPayConfirmed(currentPayType, null, false)
    }

    /**
     * Returns from the method list without touching currentPayType or the input state; the switch
     * reappears unless locked.
     */
    private fun backToPayView() {
        payContainer?.visibility = VISIBLE
        payTypeListContainer?.visibility = GONE
        closeIcon?.setImageDrawable(
            Theme.createDrawable(context, R.drawable.btn_bar_nav_cancel, Theme.getColor("key_day007ee5_nightd2d2d2")).mutate()
        )
        switchButton?.visibility = VISIBLE
        if (isPayTypeLocked) switchButton?.visibility = GONE
    }

    private fun hideView() {
        visibility = GONE
    }

    /**
     * Rows mirror supportPayTypes one to one, and all rows use the same cell type, so
     * onCreateViewHolder has a single branch.
     */
    inner class PayTypeAdapter : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        override fun getItemCount() = supportPayTypes.size

        /**
         * Positions come from the same list as getItemCount, so they stay valid only while the
         * list is not swapped without a notify.
         */
        fun getPayType(position: Int): String = supportPayTypes[position]

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                else -> {
                    val cell = PayTypeSelectCell(context)
                    RecyclerListView.ListHolder(cell)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val view = holder.itemView as PayTypeSelectCell
            val type = supportPayTypes[i]
            val name = getPayTypeName(type)

            when (type) {
                PAY_TYPE_PWD -> view.setItem(R.drawable.icon_dw_password_pay, name, true)
                PAY_TYPE_NO_SECRET -> view.setItem(R.drawable.icon_dw_free_pay, name, true)
                PAY_TYPE_FINGER -> view.setItem(R.drawable.icon_dw_fingerprint_pay, name, true)
                PAY_TYPE_FACE -> view.setItem(R.drawable.icon_dw_faceid_pay, name, true)
            }

            // Recycled cells may carry an old check mark, so the non-current branch clears it with
            // resource 0.
            if (type == currentPayType) {
                view.setActionImageResource(R.drawable.icon_dw_hook_30)
            } else {
                view.setActionImageResource(0)
            }
        }
    }

    /**
     * Clears the password box before any alert so no half-typed digits remain; the title is
     * applied only when non-empty, and every caller in this class passes "".
     */
    fun showMessage(context: Context, title: String?, message: String) {
        passwordView?.clear()
        val builder = AlertDialog2.AlertDialogBuilder(context)
        if (title != null && title.isNotEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), ::dismissAlert)
        builder.show()
    }

    /**
     * Positive-button handler that only closes the alert.
     */
    private fun dismissAlert(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
