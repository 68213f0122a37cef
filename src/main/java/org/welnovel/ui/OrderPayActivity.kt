/*
 * Shows an order confirmation screen for paying an order from a coin wallet and runs the payment
 * through a notification-based request flow. The arguments give the order id; createView requests
 * the order detail, and the orderDetailLoaded and currencyIconLoaded notifications fill a fixed
 * six-row list. Pressing confirm requests the pay configuration, which opens a PaymentBottomSheet.
 * Its callback picks password, no-secret or fingerprint pay, and the first two run only after an
 * elliptic-curve key exchange whose shared key encrypts the submitted secret. The orderPayResult
 * notification maps error codes to overlays, dialogs or a token refresh and retry, and
 * onFragmentDestroy cancels an unpaid order and tells callers the screen closed.
 */
package org.welnovel.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.FingerprintKeyManager
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.EmptyCell
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.PaymentBottomSheet
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.myviews.LoadingView
import org.welnovel.ui.transfer.PayMethodView
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.model.BiometricPayReqSign
import org.welnovel.ui.wallet.model.CurrencyIconRes
import org.welnovel.ui.wallet.model.ModifyNosecretTokenRes
import org.welnovel.ui.wallet.model.OrderDetailRes
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.wallet.model.PayOrderRequest
import org.welnovel.ui.wallet.model.PayRes
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment
import org.welnovel.ui.walletactivities.WalletPaySettingFragment
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

/**
 * Observers are registered in readArguments and removed in onFragmentDestroy, so every
 * notification handled in didReceivedNotification arrives only between those two calls.
 */
class OrderPayActivity(bundle: Bundle) : BaseFragment(bundle), NotificationCenter.NotificationCenterDelegate{

    private var recyclerView: RecyclerListView? = null
    private var adapter: ListAdapter? = null
    private var context: Context? = null
    private var orderDetail: OrderDetailRes? = null
    private var loadingView: LoadingView? = null
    /**
     * A new ephemeral pair is made on each exchangePubKey call; its private half turns the
     * server's public key into keyBytes.
     */
    private var keyPair: KeyPair? = null
    private var keyBytes: ByteArray? = null//交换后的密钥
    /**
     * Set from the sheet callback; after a successful password payment it also triggers
     * openFingerPay.
     */
    private var useSignature: Boolean = false//指纹/人脸标记
    /**
     * Key id returned by the key exchange; every payOrder call sends it alongside the secret
     * encrypted under keyBytes.
     */
    private var pubKeyId: Int = 0
    /**
     * Signature object handed over by the sheet for fingerprint pay; FingerprintKeyManager signs
     * the sorted request with it.
     */
    private var signature: Signature? = null
    private var payConfig: PayConfigRes? = null//支付方式配置对象
    private var successLayout: FrameLayout? = null
    private var successIcon: ImageView? = null
    private var titleText: TextView? = null
    private var actionButton: TextView? = null
    private var token: String? = null
    /**
     * Set only in the no-secret branch of payWithSelectedWay, so the 8014 handler can fall back to
     * that way's token.
     */
    private var selectedPayWay: PayConfigRes.PayWay? = null // 当前选中的支付方式
    /**
     * Sent back with miniProgramPayBack when the screen is destroyed.
     */
    private var miniProgramAppId: String = ""
    private var currencyIcon: CurrencyIconRes? = null//币种角标对象
    /**
     * Same view as fragmentView; showOrderInvalid adds its overlay here and does nothing while
     * this is still null.
     */
    private var rootLayout: FrameLayout? = null
    /**
     * Created in initViews only when context is already set, which createView does before calling
     * initViews.
     */
    private var payDialog: PaymentBottomSheet? = null

    private var pageState: Int = STATE_NONE //页面状态
    /**
     * Guards the cancelOrder call in onFragmentDestroy.
     */
    private var potatoPayment: Boolean = false //是否使用马铃薯支付 支付成功后为true
    /**
     * Row positions computed by initRowIndexes; itemCount ends at 6, and a position matching no
     * named row is drawn as a spacer.
     */
    private var itemCount: Int = 0
    private var amountRow: Int = 0
    private var collectorRow: Int = 0
    private var orderInfoRow: Int = 0
    private var payTypeRow: Int = 0
    private var buyCoinRow: Int = 0

    companion object {
        const val STATE_NONE = 0
        const val STATE_LOADED = 1

        /**
         * Pay type strings are compared with PayConfigRes.PayWay.type and sent as the pay type of
         * the order request.
         */
        const val PAY_TYPE_PWD = "pwdpay"
        const val PAY_TYPE_FINGER = "fingerpay"
        const val PAY_TYPE_NOSECRET = "nosecrectpay"
        const val PAY_TYPE_FACE = "facepay"

        /**
         * Values stored in pageState by showBalanceNotEnough and showPotatoPayment.
         */
        const val STATE_BALANCE_LOW = 1
        const val STATE_PAYING = 2
    }

    private var orderId: String = ""
    /**
     * Only checked for emptiness: when it is empty and the order has no redirect URL,
     * onFragmentDestroy posts orderPayClosed.
     */
    private var endType: String = ""
    /**
     * Defaults to true, but readArguments overwrites it with false when the argument is absent.
     */
    private var fromMiniProgram = true
    /**
     * The sheet callback replaces it before each attempt, and it is read again when the pay result
     * arrives.
     */
    private var payType: String = PAY_TYPE_PWD//当前选中的支付方式
    /**
     * Holds the window's soft input mode captured in createView. The default is used only when no
     * window is available, and onFragmentDestroy writes the value back.
     */
    private var softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN

    /**
     * Runs before createView. Besides reading arguments it fixes the row indexes and registers
     * observers, and it returns true so the fragment is created.
     */
    override fun readArguments(): Boolean {
        arguments?.let {
            orderId = it.getString("orderId", "")
            endType = it.getString("endType", "")
            miniProgramAppId = it.getString("miniProgramAppId", "")
        }
        fromMiniProgram = arguments?.getBoolean("fromMiniProgram", false) ?: false
        initRowIndexes()
        registerNotifications()
        return true
    }

    /**
     * The bar is not added to the container automatically; initViews adds it above the list. Item
     * id -1, the back button, closes the fragment.
     */
    private fun initActionBar(){
        actionBar.setAddToContainer(false)
        actionBar.setTitle(LocaleController.getString("OrderConfirm", R.string.OrderConfirm))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener(){
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
    }

    /**
     * Builds the whole view tree once: the list, the action bar, the payment sheet and its
     * callback, a full-screen loading view and the hidden result overlay. Order of addView matters
     * because a FrameLayout draws later children over earlier ones, so the bar, loading view and
     * overlay cover the list.
     */
    private fun initViews(view: FrameLayout) {
        recyclerView = RecyclerListView(view.context, null, null)
        recyclerView?.setLayoutManager(LinearLayoutManager(view.context, RecyclerView.VERTICAL, false))
        recyclerView?.setAdapter(ListAdapter().also { adapter = it })
        view.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        recyclerView?.setOnItemClickListener { view, position -> onScrollNoop(view, position) }
        view.addView(actionBar)
        payDialog = context?.let { PaymentBottomSheet(it, this) }
        // The sheet reports the chosen method here. Password and no-secret pay need a fresh shared
        // key first, so they go through exchangePubKey; fingerprint pay signs instead and goes
        // straight to payWithSelectedWay. Any other type string is ignored.
        payDialog?.setDelegate(object : PayMethodView.PayCallback{
            override fun onPayConfirmed(payType: String, signature: Signature?, useSignature: Boolean) {
                this@OrderPayActivity.payType = payType
                this@OrderPayActivity.useSignature = useSignature
                this@OrderPayActivity.signature = signature
                when (payType) {
                    PAY_TYPE_PWD -> exchangePubKey()
                    PAY_TYPE_FINGER -> payWithSelectedWay()
                    PAY_TYPE_NOSECRET -> exchangePubKey()
                }
            }

            override fun onDismiss() {
                payDialog?.dismiss()
            }
        } )

        loadingView = LoadingView(view.context)
        loadingView?.visibility = View.GONE
        view.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))

        // Result overlay reused by the success, failure and low-balance screens; only its icon and
        // texts are swapped. The content set here is the success state that showPotatoPayment
        // relies on.
        successLayout = FrameLayout(view.context).apply { setBackgroundColor(Theme.getColor("discoveryItemBackground")) }
        successIcon = ImageView(view.context)
        var drawable = Theme.createTintedDrawable(context!!, R.drawable.icon_success, ContextCompat.getColor(context!!, R.color.color007ee5))
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        successIcon?.setImageDrawable(drawable)
        successLayout?.addView(successIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 70f, 0f, 0f))
        titleText = TextView(view.context).apply { setTextColor(Theme.getColor("key_day323232_nightffffff")) }
        titleText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30).toFloat())
        titleText?.text = LocaleController.getString("PotatoRechargeSuccess", R.string.PotatoRechargeSuccess)

        successLayout?.addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 157f, 0f, 0f))
        // Clickable so touches on the overlay do not reach the list underneath.
        successLayout?.isClickable = true
        actionButton = TextView(view.context)
        // Rounded, theme-colored background wrapped in a selector to give a press effect.
        drawable = GradientDrawable()
        (drawable as GradientDrawable).cornerRadius = AndroidUtilities.dp(5f).toFloat()
        drawable.setColor(ContextCompat.getColor(context!!, R.color.color007ee5))
        actionButton?.background = Theme.createSelectorDrawable(drawable)
        actionButton?.text = LocaleController.getString("Done2", R.string.Done2)
        actionButton?.setTextColor(Color.WHITE)
        actionButton?.gravity = Gravity.CENTER
        successLayout?.addView(actionButton, LayoutHelper.createFrame(157, 49f, Gravity.CENTER_HORIZONTAL, 0f, 318f, 0f, 0f))
        // The top margin equals the action bar height, so the bar stays visible and usable above
        // the overlay.
        view.addView(successLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0f, actionBar!!.getBarHeight().toFloat(), 0f, 0f))
        successLayout?.visibility = View.GONE
        // The button closes the screen whatever state the overlay shows.
        actionButton?.setOnClickListener { onSuccessButtonClick() }

    }

    private fun onSuccessButtonClick() {
        finishFragment()
    }

    /**
     * Row clicks are ignored, and the adapter also reports every row as disabled.
     */
    private fun onScrollNoop(view: View, position: Int) {}

    /**
     * Opens the coin purchase screen only once the order detail has data.
     */
    private fun openWallet() {
        orderDetail?.data?.let { presentFragment(BuyCoinFragment()) }
    }

    /**
     * Gives each row a position in order. Example: amountRow 0, collectorRow 1, orderInfoRow 2,
     * payTypeRow 3, spacer 4, buyCoinRow 5, so itemCount is 6. Adding a row means updating both
     * this count and getItemViewType.
     */
    private fun initRowIndexes() {
        itemCount = 0
        amountRow = itemCount++
        collectorRow = itemCount++
        orderInfoRow = itemCount++
        payTypeRow = itemCount++
        // 空白间隔行
        itemCount++
        buyCoinRow = itemCount++
    }

    /**
     * Called from readArguments; each observer added here needs a matching removeObserver in
     * unregisterNotifications.
     */
    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.orderDetailLoaded)
        notificationCenter.addObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.addObserver(this, NotificationCenter.orderPayResult)
        notificationCenter.addObserver(this, NotificationCenter.nosecretTokenRefreshed)
        notificationCenter.addObserver(this, NotificationCenter.currencyIconLoaded)
        notificationCenter.addObserver(this, NotificationCenter.closeOrderPay)
        notificationCenter.addObserver(this, NotificationCenter.orderPayChanged)
        notificationCenter.addObserver(this, NotificationCenter.orderPayError)
    }


    private fun unregisterNotifications() {
        notificationCenter.removeObserver(this, NotificationCenter.orderDetailLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayResult)
        notificationCenter.removeObserver(this, NotificationCenter.nosecretTokenRefreshed)
        notificationCenter.removeObserver(this, NotificationCenter.currencyIconLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.closeOrderPay)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayChanged)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayError)
    }

    /**
     * 显示购币提示
     */
    private fun showBalanceNotEnough() {
        // Dismisses the sheet before switching the overlay to the warning icon and the balance
        // text; the action button still only closes the screen.
        hideOrderProgress()
        pageState = STATE_BALANCE_LOW
        successLayout?.visibility = View.VISIBLE
        var drawable = Theme.createTintedDrawable(context!!, R.drawable.icon_transfer_defead_night, ContextCompat.getColor(context!!, R.color.colorff9700))
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        successIcon?.setImageDrawable(drawable)
        titleText?.text = LocaleController.getString("", R.string.BalanceNotEnough)
        actionButton?.text = LocaleController.getString("", R.string.BackToGame)
    }

    /**
     * 提示设置密码
     */
    private fun showNoPasswordGuide() {
        // The sheet is dismissed first so the dialog is not hidden behind it. Choosing Set opens
        // the pay settings screen, and cancel only closes the dialog.
        payDialog?.dismiss()
        showConfirmDialog(LocaleController.getString("", R.string.NoPasswordGuide), LocaleController.getString("", R.string.Set), DialogInterface.OnClickListener { dialog, which ->
            presentFragment(WalletPaySettingFragment())
        }, LocaleController.getString("", R.string.cancel), null)
    }

    /**
     * 显示订单失效
     */
    private fun showOrderInvalid() {
        // Unlike the other result screens, this builds a new overlay on each call and adds it to
        // the root below the action bar. It uses 100 as the top margin when the bar height is not
        // available.
        val layout = rootLayout ?: return
        hideOrderProgress()
        actionBar?.setTitle(LocaleController.getString("", R.string.agentweb_tips))
        val layout1 = FrameLayout(layout.context)
        layout1.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
        layout1.isClickable = true
        layout.addView(layout1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0f, actionBar?.getBarHeight()?.toFloat() ?: 100f, 0f, 0f))
        val view = TextView(layout.context)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(32).toFloat())
        view.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        view.text = LocaleController.getString("", R.string.OrderInvalid)
        layout1.addView(view, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 80f, 0f, 0f))
    }

    /**
     * 显示支付失败
     */
    private fun showPayFailed() {
        // Reuses the shared overlay with the warning icon, the pay-failed title and a Back label;
        // the button still finishes the fragment.
        hideOrderProgress()
        successLayout?.visibility = View.VISIBLE
        var drawable = Theme.createTintedDrawable(context!!, R.drawable.icon_transfer_defead_night, ContextCompat.getColor(context!!, R.color.colorff9700))
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        successIcon?.setImageDrawable(drawable)
        titleText?.text = LocaleController.getString("PayFaile", R.string.PayFaile)
        actionButton?.text = LocaleController.getString("Back", R.string.Back)
    }

    /**
     * Maps a payment error code to the UI. The sheet is refreshed first in every case, and nothing
     * more happens once the fragment has no context. Codes without their own branch fall through
     * to showPayFailed.
     */
    private fun handlePayResult(res: PayRes?, errorCode: Int) {
        payDialog?.refreshContent()
        if (context == null) return
        when (errorCode) {
            0 -> {
                // 支付成功
                showPotatoPayment()
            }
            8006 -> {
                // 订单失效
                showOrderInvalid()
            }
            8008 -> {
                // 余额不足
                showBalanceNotEnough()
            }
            8009 -> {
                // 账户锁定
                hideOrderProgress()
                AndroidUtilities.showShortToast(LocaleController.getString("AccountLocked", R.string.AccountLocked))
            }
            8010 -> {
                // The data carries remain and freezetime, which are formatted into the message;
                // without data no dialog is shown. Retry later refreshes the sheet, and forgot
                // password opens email verification.
                val data = res?.data
                data?.let {
                    val template = LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)
                    val msg = String.format(template, data.remain, data.freezetime)
                    showConfirmDialog(msg, LocaleController.getString("RetryLater", R.string.RetryLater), DialogInterface.OnClickListener { dialog, which ->
                        onRetryLaterClick(dialog, which)
                    }, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), DialogInterface.OnClickListener { dialog, which ->
                        onForgotPasswordLockedClick(dialog, which)
                    })
                }
            }
            8011 -> {
                // 用户没有密码 弹窗提示设置密码
                showNoPasswordGuide()
            }
            8012 -> {
                // 密码错误
                val data = res?.data
                // remain is formatted into the message. Forgot password dismisses the sheet and
                // opens email verification; Retry refreshes the sheet and closes the dialog.
                data?.let {
                    val template = LocaleController.getString("PayPasswordError", R.string.PayPasswordError)
                    val msg = String.format(template, data.remain)
                    showConfirmDialog(msg, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), DialogInterface.OnClickListener { dialog, which ->
                        onForgotPasswordClick(dialog, which)
                    }, LocaleController.getString("Retry", R.string.Retry), DialogInterface.OnClickListener { dialog, which ->
                        onRetryPasswordClick(dialog, which)
                    })
                }
            }
            8014 -> {
                // token过期
                val nosecretToken = if (TextUtils.isEmpty(token)) selectedPayWay?.token else token
                walletRequestManager.refreshNosecretToken(pubKeyId, nosecretToken)
            }
            8015, 8019, 8020 -> {
                // 这些错误码不做处理
            }
            else -> {
                // 支付失败
                showPayFailed()
            }
        }
        // The loading view stays visible for 8014 because the token refresh and retry are still
        // running.
        if (errorCode != 8014) {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * Leaves the sheet and moves to email verification; the locked-account variant below does the
     * same.
     */
    private fun onForgotPasswordClick(dialog: DialogInterface, which: Int) {
        payDialog?.dismiss()
        presentFragment(WalletEmailVerifyFragment())
    }

    /**
     * Keeps the sheet open with fresh content so the user can type the password again.
     */
    private fun onRetryPasswordClick(dialog: DialogInterface, which: Int) {
        payDialog?.refreshContent()
        dialog.dismiss()
    }

    private fun onRetryLaterClick(dialog: DialogInterface, which: Int) {
        payDialog?.refreshContent()
        dialog.dismiss()
    }

    private fun onForgotPasswordLockedClick(dialog: DialogInterface, which: Int) {
        payDialog?.dismiss()
        presentFragment(WalletEmailVerifyFragment())
    }

    /**
     * Marks the payment as done so onFragmentDestroy skips cancelOrder. It sets no icon or texts
     * and relies on the success content that initViews put in the overlay.
     */
    private fun showPotatoPayment() {
        hideOrderProgress()
        pageState = STATE_PAYING
        potatoPayment = true
        successLayout?.visibility = View.VISIBLE
        actionBar?.setTitle(LocaleController.getString("", R.string.PotatoPayment))
    }

    /**
     * Shows the sheet and passes it the order data, currency icon and pay configuration; it does
     * nothing when the sheet was never created.
     */
    private fun showPayDialog() {
        payDialog?.let {
            it.show()
            it.showTransferResult(orderDetail?.data, currencyIcon, payConfig)
        }
    }

    /**
     * Writes the text into the sheet's input only while password pay is selected.
     */
    private fun setPayPassword(password: String) {
        if (payType == PAY_TYPE_PWD)
            payDialog?.getInputView()?.setText(password)
    }

    /**
     * Empty string when the order detail or its currency is missing; used in the fingerprint
     * request.
     */
    private fun getCurrency(): String = orderDetail?.data?. currency?: ""

    private fun getAmount(): String = orderDetail?.data?.amount ?: ""

    /**
     * Returns the token of the first fingerprint pay way, or an empty string when there is none or
     * no configuration yet; the value is passed to openFingerPay.
     */
    private fun getFingerToken(): String {
        val payways = payConfig?.payway_get ?: return ""
        for (payway in payways) {
            if (payway.type == PAY_TYPE_FINGER) {
                return payway.token
            }
        }
        return ""
    }

    /**
     * Encrypts a string with keyBytes, taking the first 16 bytes as the key and the last 16 as the
     * IV. Example: a 32-byte shared key gives key = bytes 0–15 and IV = bytes 16–31, while a
     * 16-byte key makes both the same bytes. In this file it is called only with the no-secret
     * token.
     */
    private fun encryptPassword(password: String?): String {
        val pubKey = ByteArray(16)
        val iv = ByteArray(16)
        keyBytes?.let {
            System.arraycopy(it, 0, pubKey, 0, 16)
            System.arraycopy(it, it.size - 16, iv, 0, 16)
        }
        val encrypt = Utilities.encrypt(password?.toByteArray(), pubKey, iv)
        val cipher = org.welnovel.messenger.Utilities.encodeToString(encrypt)
        return cipher
    }


    /**
     * Shows the loading view and asks for the order detail; the orderDetailLoaded handler hides it
     * again.
     */
    private fun setLoading() {
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.getOrderDetail(orderId)
    }


    /**
     * Builds the password proof: hashBytes of the typed input, then SHA-256 over that hash
     * followed by the bytes of "PCPAY", because digest(input) first adds input to the data already
     * given. If SHA-256 is unavailable the plain hash is used. The result is then encrypted with
     * the same key and IV split as encryptPassword.
     */
    private fun hashPassword(): String {
        val password = payDialog?.getInputText()
        val raw = org.welnovel.messenger.Utilities.hashBytes(password?.toByteArray())
        var rawPumped = raw
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(raw)
            rawPumped = messageDigest.digest("PCPAY".toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.e("RPM-> SHA256 error")
        }
        val pubKey = ByteArray(16)
        val iv = ByteArray(16)
        keyBytes?.let {
            System.arraycopy(it, 0, pubKey, 0, 16)
            System.arraycopy(it, it.size - 16, iv, 0, 16)
        }
        val encrypt = org.welnovel.messenger.Utilities.encrypt(rawPumped, pubKey, iv)
        val cipher = org.welnovel.messenger.Utilities.encodeToString(encrypt)
        return cipher
    }

    /**
     * Called by the confirm button. It needs order data and requests the pay configuration for the
     * order's currency and amount; payConfigLoaded then opens the sheet.
     */
    private fun submitBalancePay() {
        val data = orderDetail?.data?:return
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.getPayConfig(fromMiniProgram,data.currency,data.amount)
    }

    /**
     * Called by the result screens; it dismisses the sheet and sets isFinished.
     */
    private fun hideOrderProgress() {
        isFinished = true
        payDialog?.dismiss()
    }

    /**
     * True only when a pwdpay entry has support == 1. When there are several pwdpay entries the
     * last one decides, and a missing configuration gives false.
     */
    private fun hasPasswordPay(): Boolean {
        var hasPasswordPay = false
        payConfig?.let{
            val payWays = it.payway_get?:return@let
            payWays.forEach {
                if(it.type == PAY_TYPE_PWD){
                    hasPasswordPay = it.support == 1
                }
            }
        }
        return hasPasswordPay
    }

    /**
     * Used by the orderPayError alert, so closing the alert closes the screen.
     */
    private fun onDialogDismiss(dialog: DialogInterface) {
        finishFragment()
    }

    /**
     * Negotiates a fresh shared key before password or no-secret pay. Any connection state other
     * than 3 stops here with a toast, and the sheet input is cleared only when the network is
     * reported available. The public key is sent as a compressed EC point.
     */
    private fun exchangePubKey() {
        if (connectionsManager.getConnectionState() != 3) {
            if (ConnectionsManager.isNetworkAvailable()) {
                payDialog?.getInputView()?.clear()
            }
            AndroidUtilities.showToast(LocaleController.getString("NetworkDisable", R.string.NetworkDisable), context)
            return
        }
        loadingView?.visibility = View.VISIBLE
        try {
            keyPair = org.welnovel.messenger.Utilities.generateKeyPair()
            // A null pair ends the attempt after logging; an exception is only logged.
            if (keyPair == null) {
                FileLog.e("RPM-> generate pubkey error 01")
                return
            }
        } catch (e: Exception) {
            FileLog.e("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
        }
        val pubKey = org.welnovel.messenger.Utilities.encodeToString((keyPair?.public as BCECPublicKey).q.getEncoded(true))
        walletRequestManager.exchangePublicKey(pubKey, object : NotificationCallback {
            override fun onResult(vararg args: Any) {
                // Handling is posted to the UI thread because it touches views and starts the
                // payment.
                AndroidUtilities.runOnUIThread(Runnable {
                    if (args.isNotEmpty()) {
                        val result = args[0] as ExchgPubKey
                        if (result.errno == "ERR_OK") {
                            // The shared key comes from the local private key and the server's
                            // public key; its id is kept for payOrder.
                            keyBytes = org.welnovel.messenger.Utilities.computeSharedKey(keyPair?.private, result.data.publickey)
                            pubKeyId = result.data.pubkeyid
                            // At least 16 bytes are required because the key and the IV are each
                            // taken as 16 bytes from this array.
                            if (keyBytes != null && keyBytes!!.size >= 16) {
                                payWithSelectedWay()
                                return@Runnable
                            }
                        }
                    } else {
                        FileLog.e("RPM_v2-> exchange pubkey error")
                    }
                    // Every path that does not reach payWithSelectedWay ends here, with loading
                    // hidden and a pay-failed toast.
                    loadingView?.visibility = View.GONE
                    AndroidUtilities.showShortToast(LocaleController.getString("PayFaile", R.string.PayFaile))
                })
            }
        })
    }

    /**
     *  使用用户选择的支付方式进行支付
     */
    private fun payWithSelectedWay() {
        // Walks the configured pay ways and acts on one whose type equals payType; nothing is sent
        // when there is no configuration or no matching way. The nonce is the way's own value, or
        // connectionsManager's current time when that value is 0.
        val payWays = payConfig?.payway_get ?: return
        for (payWay in payWays) {
            if (payType == PAY_TYPE_PWD && payWay.type == PAY_TYPE_PWD) {
                val pw = hashPassword()
                walletRequestManager.payOrder(orderId, payWay.type, if (payWay.nonce == 0L) connectionsManager.getCurrentTime().toLong() else payWay.nonce, pubKeyId, pw)
                return
            }
            // No-secret pay remembers the way for the 8014 handler and sends the encrypted token,
            // preferring the refreshed token when one exists.
            if (payType == PAY_TYPE_NOSECRET && payWay.type == PAY_TYPE_NOSECRET) {
                selectedPayWay = payWay
                walletRequestManager.payOrder(orderId, payWay.type, if (payWay.nonce == 0L) connectionsManager.getCurrentTime().toLong() else payWay.nonce, pubKeyId,
                    encryptPassword(if (TextUtils.isEmpty(token)) payWay.token else token))
                return
            }
            // Fingerprint pay fills the request and a separate sign bean with identical fields.
            // The bean's JSON data is sorted, turned into map text and signed with the sheet's
            // Signature, and the resulting bytes travel as payRequest.sign.
            if (payType == PAY_TYPE_FINGER && payWay.type == PAY_TYPE_FINGER) {
                val payRequest = PayOrderRequest()
                val signBean = BiometricPayReqSign()

                payRequest.orderId = orderId
                signBean.orderId = orderId
                payRequest.payType = payType
                signBean.payType = payType
                val nonce = if (payWay.nonce == 0L) connectionsManager.getCurrentTime().toLong() else payWay.nonce
                payRequest.nonce = nonce
                signBean.nonce = nonce
                payRequest.token = payWay.token
                signBean.token = payWay.token
                payRequest.amount = getAmount()
                signBean.amount = getAmount()
                payRequest.coinType = getCurrency()
                signBean.coinType = getCurrency()

                val dataToSign = Utilities.sortData(signBean.toJson().data)
                FileLog.d("payOrder--sortData ready")

                val mapData = Utilities.toMapData(dataToSign)
                FileLog.d("payOrder mapData ready")
                val bytes = FingerprintKeyManager.getInstance().signWith(mapData.toByteArray(Charset.defaultCharset()), signature)
                payRequest.sign = bytes
                walletRequestManager.payOrderBySign(payRequest)
            }
        }
    }

    /**
     * Unless a payment succeeded (potatoPayment), the order is cancelled. The soft input mode
     * saved in onCreateView is restored here, when the screen closes.
     */
    override fun onFragmentDestroy() {
        unregisterNotifications()
        if (!potatoPayment) {
            walletRequestManager.cancelOrder(orderId)
        }
        parentActivity?.window?.setSoftInputMode(softInputMode)
        super.onFragmentDestroy()
        // Mini-program callers get their app id back, followed by an end notification.
        if (fromMiniProgram) {
            notificationCenter.postNotificationName(NotificationCenter.miniProgramPayBack, miniProgramAppId)
            notificationCenter.postNotificationName(NotificationCenter.miniProgramPayEnd)
        }
        // A redirect URL takes precedence over orderPayClosed; when no app can open it the error
        // is logged and not thrown.
        val redirectUrl = orderDetail?.data?.redirectUrl
        if (!redirectUrl.isNullOrEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(redirectUrl)
            try {
                parentActivity?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                FileLog.e("open redirect url error $e")
            }
        } else if (endType.isEmpty()) {
            notificationCenter.postNotificationName(NotificationCenter.orderPayClosed)
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the sheet.
        payDialog?.onPause()
    }

    override fun createView(context: Context): View {
        // Saves the window's current soft input mode before forcing ADJUST_PAN and portrait, so
        // onFragmentDestroy can restore it.
        softInputMode = parentActivity?.window?.attributes?.softInputMode ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        parentActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        parentActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Must be set before initViews, because the sheet and the tinted drawables there read it.
        this.context = context
        initActionBar()
        fragmentView = FrameLayout(context!!)
        fragmentView.setBackgroundColor(Theme.getColor("discoveryBackground"))
        rootLayout = fragmentView as FrameLayout
        initViews(fragmentView as FrameLayout)
        walletRequestManager.loadUserInfo {}
        // The order detail request goes out last, after all views exist to receive the result.
        setLoading()
        return fragmentView
    }

    /**
     * Each handler reads args by position: args[0] carries the payload, and for a failed pay
     * result args[0] is the code and args[2] the PayRes.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        when (id) {
            NotificationCenter.orderDetailLoaded -> {
                loadingView?.visibility = View.GONE

                // Storing the detail rebinds every row and then triggers the currency icon
                // request.
                orderDetail = args[0] as OrderDetailRes
                adapter?.notifyDataSetChanged()
                loadCurrencyIcon()
            }
            NotificationCenter.payConfigLoaded -> {
                loadingView?.visibility = View.GONE

                payConfig = args[0] as PayConfigRes
                // The sheet opens only when password pay is supported; otherwise the user is
                // pointed to setting a password.
                if (hasPasswordPay()) {
                    showPayDialog()
                } else {
                    showNoPasswordGuide()
                }
            }
            NotificationCenter.orderPayResult -> {
                val errorCode = args[0] as Int
                // On success the chosen type is saved as the last pay type unless it was
                // no-secret. A password payment made with useSignature also enables fingerprint
                // pay, using the typed text and the fingerprint token.
                if (errorCode == 0) {
                    if (payType != PAY_TYPE_NOSECRET) {
                        AppConfig2.getInstance(currentAccount).setLastPayType(payType)
                    }
                    if (payType == PAY_TYPE_PWD && useSignature) {
                        walletRequestManager.openFingerPay(payDialog?.getInputText().toString(), getFingerToken())
                    }
                    handlePayResult(null, errorCode)
                } else {
                    val res = args[2] as PayRes?
                    handlePayResult(res, errorCode)
                }
            }
            NotificationCenter.nosecretTokenRefreshed -> {
                val tokenRes = args[0] as ModifyNosecretTokenRes
                // Retries only when no refreshed token existed yet and the new one is non-empty.
                // Because token is then set, a second 8014 ends in showPayFailed and does not
                // loop.
                if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenRes.result.token)) {
                    token = tokenRes.result.token
                    exchangePubKey()
                } else {
                    showPayFailed()
                }
            }
            NotificationCenter.currencyIconLoaded -> {
                // The icon's arrival rebinds the rows so the buy-coin row can update its button.
                currencyIcon = args[0] as CurrencyIconRes
                adapter?.notifyDataSetChanged()
            }
            NotificationCenter.closeOrderPay -> finishFragment()
            NotificationCenter.orderPayError -> {
                loadingView?.visibility = View.GONE
                val errorMsg = args[0] as String
                // Closing the alert closes the screen; the same message is also shown as a toast.
                showAlert(errorMsg, DialogInterface.OnDismissListener { dialog ->
                    onDialogDismiss(dialog)
                })
                AndroidUtilities.showToast(args[0] as String, parentActivity)
            }
        }
    }

    private fun loadCurrencyIcon() {
        orderDetail?.data?.let { walletRequestManager.getCurrencyIcon(it.currency) }
    }

    /**
     * Maps the fixed row indexes to cell kinds: type 0 is the amount, type 1 the label and value
     * rows, type 2 the buttons, and -1 the 30dp spacer.
     */
    inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // No row is selectable, so taps give no highlight.
            return false
        }

        override fun getItemCount(): Int = this@OrderPayActivity.itemCount

        override fun getItemViewType(position: Int): Int {
            if (position == amountRow){
                return 0
            }else if(position == collectorRow || position == orderInfoRow || position == payTypeRow){
                return 1
            }else if (position == buyCoinRow){
                return 2
            }
            return -1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when(viewType){
                -1 -> {
                    view = EmptyCell(context)
                    view.setHeight(AndroidUtilities.dp(30f))
                }
                0 -> {
                    // A fixed 180dp height with 74dp top padding pushes the centered amount down.
                    view = AmountCell(context!!)
                    view.setPadding(0,AndroidUtilities.dp(74f),0,0)
                    view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(180f))
                }
                1 -> view = TextSettingsCell(context).apply {
                    setTextSize(16)
                    setValueTextSize(16)
                    setTextColor(Theme.getColor(Theme.key_settingsCellText))
                    setValueTextColor(Theme.getColor(Theme.key_settingsCellValue))
                    setHeight(AndroidUtilities.dp(44f))
                    setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                }
                2 -> {
                    view = ActionCell(context!!)
                    view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                }
            }
            return RecyclerListView.ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when ( holder.itemViewType ) {
                0 -> {
                    val cell = holder.itemView as AmountCell
                    // Rows stay empty until the order detail arrives; a later notifyDataSetChanged
                    // binds them.
                    val data = orderDetail?.data?:return
                    // Example: amount "12.5" and currency "XYZ" give "12.5XYZ". Characters 0–4 get
                    // 45sp bold, characters 4–7 get 15sp, and the whole text gets the theme color.
                    val span = SpannableStringBuilder(data.amount + data.currency)
                    span.setSpan(AbsoluteSizeSpan(AndroidUtilities.sp(45f)), 0, data.amount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(AbsoluteSizeSpan(AndroidUtilities.sp(15f)), data.amount.length, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(StyleSpan(Typeface.BOLD), 0, data.amount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    cell.amountView?.text = span
                }
                1 -> {
                    val cell: TextSettingsCell = holder.itemView as TextSettingsCell
                    cell.setNeedDivider(false)
                    val data: OrderDetailRes.OrderData = orderDetail?.data ?: return
                    if (position == collectorRow) {
                        cell.setTextAndValue(LocaleController.getString("CollectMoneySide", R.string.CollectMoneySide), data.appName, true)
                    } else if (position == orderInfoRow) {
                        cell.setTextAndValue(LocaleController.getString("OrderInfo", R.string.OrderInfo), data.title, true)
                    } else if (position == payTypeRow) {
                        // The pay type row always shows the coin wallet text, whatever method is
                        // chosen later.
                        cell.setTextAndValue(LocaleController.getString("PayType", R.string.PayType), LocaleController.getString("CoinWallet", R.string.CoinWallet), false)
                    }
                }
                2 -> {
                    val actionCell: ActionCell = holder.itemView as ActionCell
                    // Visibility changes only when the icon info list has entries, and then it
                    // follows buy_coins_support == 1 of the first entry. Otherwise the button
                    // keeps its current visibility.
                    val currencyRes: CurrencyIconRes = currencyIcon ?: return
                    val iconInfoList = currencyRes.icon_info ?: return
                    if (iconInfoList.isNotEmpty()) {
                        val iconInfo:CurrencyIconRes.IconInfo? = currencyIcon?.icon_info?.get(0)
                        actionCell.setBuyCoinVisible(iconInfo != null && iconInfo?.buy_coins_support == 1)
                    }
                }
            }
        }

        inner class AmountCell(context: Context): FrameLayout(context){
            /**
             * Holds the centered amount text that onBindViewHolder fills with the styled span.
             */
            var amountView: TextView? = null
            init {
                amountView = TextView(context)
                addView(amountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,Gravity.CENTER))
            }
        }

        /**
         * 操作栏View 包含确认按钮/ 购币按钮
         */
        inner class ActionCell(context: Context) : LinearLayout(context) {
            /**
             * Buy-coin button that setBuyCoinVisible shows or hides.
             */
            var button: TextView? = null

            init {
                orientation = VERTICAL
                val confirmBtn = TextView(context)
                confirmBtn.setText(LocaleController.getString("reward_confirm", R.string.reward_confirm))
                val background = GradientDrawable()
                background.cornerRadius = AndroidUtilities.dp(10f).toFloat()
                background.setColor(ContextCompat.getColor(this@OrderPayActivity.context!!, R.color.color007ee5))
                confirmBtn.background = Theme.createSelectorDrawable(background)

                confirmBtn.setTextColor(Color.WHITE)
                confirmBtn.setGravity(Gravity.CENTER)
                confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                // 49dp tall, with 40dp side margins and 40dp of space above.
                addView(confirmBtn, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 49, 40f, 40f, 40f, 0f))
                confirmBtn.setOnClickListener {
                    onRewardConfirmClick()
                }

                button = TextView(context)
                button?.text = LocaleController.getString("BuyCoinForBalance", R.string.BuyCoinForBalance)
                button?.isEnabled = false  // 默认置灰
                button?.background = Theme.createStrokeDrawable(AndroidUtilities.dpf(10f), Theme.getColor("key_global_light_color"), AndroidUtilities.dp(1.5F), 0)
                button?.setTextColor(Theme.getColor("key_global_theme_color"))
                button?.gravity = Gravity.CENTER
                button?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                // Placed 20dp below the confirm button, with the same side margins.
                addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 49, 40f, 20f, 40f, 0f))
                button?.setOnClickListener {
                    onBuyCoinButtonClick()
                }
            }

            /**
             * Confirm starts the pay flow through submitBalancePay.
             */
            private fun onRewardConfirmClick() {
                submitBalancePay()
            }

            private fun onBuyCoinButtonClick() {
                openWallet()
            }

            /**
             * Only visibility changes; the enabled flag set in init is left as it is.
             */
            fun setBuyCoinVisible(enabled: Boolean) {
                button?.visibility = if (enabled) View.VISIBLE else View.GONE
            }
        }

    }

}
