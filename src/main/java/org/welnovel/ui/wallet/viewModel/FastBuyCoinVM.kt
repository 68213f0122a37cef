/*
 * Backs a fast coin-purchase screen: it loads the purchase config, turns the supported pay types
 * into selectable icons and fixed amount options, and places an order. The order result opens a
 * browser page, an external app or a QR dialog. showPayTypeDialog fetches the config into
 * payConfig, and initPayTypes/reloadPayTypes turn it into payTypes, rateItems and the observable
 * fields the binding shows. onPayClick then settles one pay type for the chosen amount, either
 * directly or through a picker dialog, before createOrder sends the request. The currently
 * selected pay type is stored in publicKeyHex, which is read and written across these steps.
 */
package org.welnovel.ui.wallet.viewModel

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.ImageUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BuyCoinManager
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.databinding.FastBuyCoinBinding
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.components.qrCode.QrCodeHelper
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.EmptyDialogListener
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.ptactivities.InnerBrowseActivity
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.adapter.BuyCoinAmount
import org.welnovel.ui.wallet.adapter.CoinAdapter
import org.welnovel.ui.wallet.adapter.BuyCoinPayIconAdapter
import org.welnovel.ui.wallet.adapter.BuyCoinPayType
import org.welnovel.ui.wallet.adapter.AmountAdapter
import org.welnovel.ui.wallet.adapter.AmountAdapter2
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.coinConfigs
import org.welnovel.ui.wallet.model.fetchMainInfo
import org.welnovel.ui.wallet.model.publicKeyHex
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog
import org.welnovel.ui.wallet.view.CoinTypeDialog
import kotlin.math.roundToLong

/**
 * View model bound to FastBuyCoinBinding; the Observable* fields drive the layout, and every
 * dialog and screen change goes through the owning BuyCoinFragment.
 */
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class FastBuyCoinVM(
    val activity: BuyCoinFragment,
    val binding: FastBuyCoinBinding
) : Observable.OnPropertyChangedCallback() {

    // ── fields ───────────────────────────────────────────────────────────────────
    private val currentAccount: Int = activity.currentAccount

    /**
     * The amount option currently chosen; an amount of 0f means nothing is chosen, which keeps the
     * confirm button disabled.
     */
    var selection         = BuyCoinAmount()
    /**
     * Price of the active pay type, used as the divisor when converting an amount in formatRate.
     */
    var rate              = 0f
    var amountText        = ObservableField<String>("")
    var amountHint        = ObservableField<String>("")
    var payTypeDesc       = ObservableField<String>("")
    var rateLabel         = ObservableField<String>(LocaleController.getString("buyCoinRateLabel", org.welnovel.messenger.web.R.string.buyCoinRateLabel))
    var showBalance       = ObservableBoolean(false)
    var isEepay           = ObservableBoolean(false)
    var balanceLabel      = ObservableField<CharSequence>()
    var balanceText       = ObservableField<CharSequence>()
    var buyEeLabel        = ObservableField<String>("")
    var amountVisibility  = ObservableInt(View.VISIBLE)
    var payVisibility     = ObservableInt(View.GONE)
    var confirmText       = ObservableField<String>(LocaleController.getString("buyCoinConfirm", org.welnovel.messenger.web.R.string.buyCoinConfirm))
    /**
     * Set only by refreshRateDisplay: true exactly when selection.amount is non-zero.
     */
    val confirmEnabled    = ObservableBoolean(false)
    var isLoaded          = true
    var balanceVisibility = ObservableInt(View.GONE)
    var eeVisibility      = ObservableInt(View.GONE)
    /**
     * True when the loaded config offers more than one pay type.
     */
    var multiPay          = ObservableBoolean(false)
    var rateItems         = ArrayList<BuyCoinAmount>()
    var payTypes: List<BuyCoinPayType> = ArrayList()
    /**
     * Pay type ids collected by initPayTypes, intersected with an amount's supportPayType in
     * resolvePayTypeSelection.
     */
    var payTypeIds        = ArrayList<String>()
    /**
     * Pay type sent with the order; it keeps its previous value when no supported pay type matches
     * the chosen amount.
     */
    var selectedPayType   = ""
    /**
     * Set from a successful order response and sent back by fetchOrderInfo.
     */
    var orderNo           = ""
    val infoLive          = ObservableField<WalletInfo.CoinInfo>(WalletInfo.CoinInfo())
    var info              = BuyCoinManager.CreateOrderResponse()
    var channels: Array<WalletInfo.CoinInfo.Chain>? = null

    private var bitmap: Bitmap? = null
    /**
     * Purchase config from getBuyCoinConfig; null until showPayTypeDialog has completed, so
     * findPayType and getRateOptions return nothing before then.
     */
    private var payConfig: BuyCoinManager.BuyCoinConfigResult? = null
    /**
     * Passed as a fixed field of every place-order request, whatever pay type is selected.
     */
    private val defaultPayType = "USDT-TRC20"
    var coinAdapter: AmountAdapter2? = null
    var payTypeAdapter: BuyCoinPayIconAdapter? = null
    var amountAdapter: AmountAdapter? = null

    /**
     * Help text from the loaded config; null while payConfig is not loaded.
     */
    val rechargeHelp: String?
        get() = payConfig?.recharge_help

    /**
     * Property change notifications are received but ignored.
     */
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {}

    /**
     * Does nothing when the wallet info has no order URL; otherwise it opens that URL with the
     * theme applied.
     */
    fun openOrderUrl() {
        if (currentWalletInfo.buycoins_order_url.isNotEmpty()) {
            val args = Bundle()
            args.putString("url", UrlConfig.applyTheme(currentWalletInfo.buycoins_order_url))
            activity.presentFragment(VirtualCurrencyActivity(args))
        }
    }

        /**
         * Orders immediately only when the pay type is settled here; otherwise the dialog's
         * selection callback calls createOrder later.
         */
        fun onPayClick() {
            val payTypeResult = resolvePayTypeSelection()
            if (payTypeResult) return  // true: a pay type dialog was shown instead

            createOrder()
        }

        /**
         * Returns true only when a picker dialog was shown. With exactly one match, it sets
         * selectedPayType and copies that type's price into rate, the last matching entry winning.
         * With no match, it changes nothing and returns false, so the order uses the previous
         * selectedPayType and rate.
         */
        private fun resolvePayTypeSelection(): Boolean {
            val intersection = CollectionUtils.intersection(selection.supportPayType, payTypeIds)
            if (intersection.size > 1) {
                onPayTypeSelectedDialog(intersection)
                return true
            } else if (intersection.size == 1) {
                selectedPayType = CollectionUtils.get(intersection, 0) as String
                payTypes.forEach {
                    if (it.payType == selectedPayType) {
                        rate = it.price
                    }
                }
            }
            return false
        }

        /**
         * Offers only the pay types from payTypes whose id is in the matching set; picking one
         * sets the pay type and rate and places the order.
         */
        private fun onPayTypeSelectedDialog(matchingPayTypes: Collection<Any?>) {
            val dialog = CoinTypeDialog(activity.parentActivity, ArrayList(payTypes.filter { matchingPayTypes.contains(it.payType) }))
            dialog.listener = object : CoinTypeDialog.SelectListener {
                override fun onItemSelected(coinType: BuyCoinPayType) {
                    selectedPayType = coinType.payType
                    rate = coinType.price
                    createOrder()
                }
            }
            dialog.show()
        }

        /**
         * Requires network; without it, a toast is shown and no request is sent.
         */
        private fun createOrder() {
            if (!AndroidUtilities.isNetworkAvailable(activity.parentActivity)) {
                AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", org.welnovel.messenger.web.R.string.networkConnectFailure))
                return
            }
            // The converted amount is computed from selection.amount and the current rate, so rate
            // must already be settled by resolvePayTypeSelection or the picker dialog.
            val reqId = BuyCoinManager[currentAccount].placeOrder(
                BuyCoinManager.BuyCoinPlaceOrderRequest(
                    selectedPayType,
                    selection.amount,
                    formatRate(selection.amount, rate),
                    rate,
                    defaultPayType,
                    selection.symbol
                )
            ) { res, error, network ->
                activity.dismissProgressDialog()
                // A server message (res) takes precedence over a typed error, and both take
                // precedence over the response body.
                when {
                    res != null -> activity.showErrorToast(res.text)
                    error != null -> handleError(error)
                    else -> {
                        val resp = network?.result
                        if (resp == null) {
                            activity.showErrorToast("order no err")
                        } else {
                            orderNo = resp.orderno
                            // For eepay the config is fetched again so the balance shown by
                            // reloadPayTypes is refreshed after the order.
                            if (isEepay.get()) {
                                showPayTypeDialog(currentAccount)
                            }
                            if (!resp.url.isNullOrEmpty()) {
                                when {
                                    // The paychannel check comes first, so a "365pay" order opens
                                    // InnerBrowseActivity whatever its type value is.
                                    resp.paychannel == "365pay" -> {
                                        val args = Bundle()
                                        args.putString("url", UrlConfig.applyTheme(resp.url))
                                        activity.presentFragment(InnerBrowseActivity(args))
                                    }
                                    resp.type == "h5" -> {
                                        val args = Bundle()
                                        args.putString("url", UrlConfig.applyTheme(resp.url))
                                        args.putBoolean("fromBuyCoin", true)
                                        args.putBoolean("thirdParty", true)
                                        activity.presentFragment(VirtualCurrencyActivity(args))
                                    }
                                    // Hands the URL to any app that can view it; if starting the
                                    // activity throws, a NoInstall toast is shown instead.
                                    resp.type == "wake" -> {
                                        try {
                                            val uri = Uri.parse(resp.url)
                                            val intent = Intent("android.intent.action.VIEW", uri)
                                            activity.parentActivity.startActivity(intent)
                                        } catch (e: Exception) {
                                            ToastUtils2.showToast("NoInstall", org.welnovel.messenger.web.R.string.NoInstall, activity.parentActivity, 1)
                                        }
                                    }
                                    resp.type == "qr" -> showSaveImageDialog(resp.url)
                                }
                            }
                        }
                    }
                }
            }
            // The loading indicator is shown after the request is queued so its cancel action can
            // cancel that request by reqId.
            activity.showLoading(true) {
                ConnectionsManager.getInstance(currentAccount).cancelRequest(reqId, false)
            }
        }

        /**
         * Error code 104019 swaps the amount panel for the pay panel. Code 104021 with eepay
         * selected offers a confirm dialog whose confirm button runs startPayment. Any other
         * error, including 104021 with a different pay type, only shows its message.
         */
        private fun handleError(e: BuyCoinManager.BuyMoneyError) {
            when {
                e.e != null && e.e == 104019 -> {
                    payVisibility.set(View.VISIBLE)
                    amountVisibility.set(View.GONE)
                }
                e.e != null && e.e == 104021 && selectedPayType == "eepay" -> {
                    // The message is the pay type's config name followed by the BalanceNotEnough
                    // text; if the type is not in the config, the name part is "null".
                    val msg = findPayType(selectedPayType)?.name +
                        LocaleController.getString("BalanceNotEnough", org.welnovel.messenger.web.R.string.BalanceNotEnough)
                    activity.showConfirmDialog(
                        msg,
                        LocaleController.getString("BuyEECoins", org.welnovel.messenger.web.R.string.BuyEECoins),
                        ::onBalanceDialogConfirm,
                        LocaleController.getString("", org.welnovel.messenger.web.R.string.Cancel),
                        null
                    )
                }
                else -> {
                    activity.showErrorToast(e.message)
                }
            }
        }

        /**
         * Looks up the config entry for a pay type id; returns null for a null or empty id or when
         * no config is loaded.
         */
        private fun findPayType(payType: String?): BuyCoinManager.BuyCoinSupportPayType? {
            if (payType.isNullOrEmpty()) return null
            return payConfig?.support_paytype?.firstOrNull { it.paytype == payType }
        }

        /**
         * Uses the first selected pay type and does nothing if none is selected; an empty entrance
         * URL in the reply also leads to no navigation.
         */
        fun startPayment() {
            val currentPayType = payTypes.firstOrNull { it.selected }?.payType
            if (currentPayType != null) {
                val reqId = BuyCoinManager[currentAccount].getThirdPartWalletUrl(currentPayType) { res, error, network ->
                    activity.dismissProgressDialog()
                    when {
                        res != null -> activity.showErrorToast(res.text)
                        error != null -> handleError(error)
                        else -> {
                            val url = network?.entranceurl
                            if (!url.isNullOrEmpty()) {
                                val args = Bundle()
                                args.putString("url", url)
                                activity.presentFragment(InnerBrowseActivity(args))
                            }
                        }
                    }
                }
                activity.showLoading(true) {
                    ConnectionsManager.getInstance(currentAccount).cancelRequest(reqId, false)
                }
            }
        }

        /**
         * Sends a cancel-order request for orderNo; a success result is not acted on, and only
         * failures are reported.
         */
        fun fetchOrderInfo() {
            val req = BuyCoinManager.BuyCoinCancelOrderRequest(orderNo)
            BuyCoinManager[currentAccount].cancelCoinOrder(req) { res, error, _ ->
                when {
                    res != null -> activity.showErrorToast(res.text)
                    error != null -> handleError(error)
                }
            }
        }

        /**
         * Fetches the purchase config and rebuilds pay types from it. When coinConfigs is empty,
         * fetchMainInfo is started with no-op callbacks, and this method does not wait for it.
         */
        fun showPayTypeDialog(account: Int) {
            if (coinConfigs.isEmpty()) {
                fetchMainInfo(account, {}, {}, {}, {})
            }
            BuyCoinManager[account].getBuyCoinConfig { res, error, network ->
                when {
                    res != null -> activity.showErrorToast(res.text)
                    error != null -> handleError(error)
                    else -> {
                        payConfig = network?.result
                        initPayTypes()
                    }
                }
            }
        }

        /**
         * Rebuilds payTypes from payConfig and resets selection to an empty amount. If the config
         * has no pay type list, payTypes becomes empty and multiPay keeps its old value.
         */
        private fun initPayTypes() {
            val list = ArrayList<BuyCoinPayType>()
            payConfig?.support_paytype?.let { supportPayType ->
                multiPay.set(supportPayType.size > 1)
                supportPayType.forEachIndexed { index, payType ->
                    val selected: Boolean
                    // A remembered id selects only the matching entry. For example, with
                    // remembered "B" and config types A, B, C, only B is selected; a remembered id
                    // missing from the config leaves no entry selected.
                    if (publicKeyHex.isEmpty()) {
                        // nothing remembered yet: the first pay type is selected and remembered
                        selected = index == 0
                        publicKeyHex = payType.paytype
                    } else {
                        selected = publicKeyHex == payType.paytype
                    }
                    // Each entry carries three icon URLs: one for the current theme, one forced to
                    // day and one forced to night. It also carries the amount that 100 converts to
                    // at this price.
                    val type = BuyCoinPayType(
                        themedUrl(payType.icon_url),
                        themedUrl(payType.icon_url, "day"),
                        themedUrl(payType.icon_url, "night"),
                        payType.bg,
                        payType.name,
                        payType.paytype,
                        selected,
                        payType.price.toFloat(),
                        formatRate(100f, payType.price.toFloat()),
                        payType.symbol,
                        payType.symMark,
                        payType.paytype_des ?: ""
                    )
                    list.add(type)
                    payTypeIds.add(type.payType)
                }
            }
            selection = BuyCoinAmount()
            payTypes = list
            reloadPayTypes()
        }

        /**
         * Currently just a full rebuild through initPayTypes.
         */
        private fun refreshPayTypes() {
            initPayTypes()
        }

        /**
         * Replaces every "{theme}" placeholder, case-sensitively, with the forced theme if one is
         * given, otherwise with "night" or "day" from the current theme.
         */
        private fun themedUrl(url: String, forceTheme: String = ""): String {
            if (forceTheme.isNotEmpty()) {
                return url.replace("{theme}", forceTheme, false)
            }
            return url.replace("{theme}", if (Theme.isCurrentThemeNight()) "night" else "day", false)
        }

        /**
         * Shows the order content as a 400-pixel QR code under the selected pay type id, with a
         * button that saves the dialog as an image.
         */
        private fun showSaveImageDialog(content: String) {
            val progressDialog = LottieLoadingDialog(activity.parentActivity)

            val imageView = ImageView(activity.parentActivity)
            imageView.adjustViewBounds = true

            val btnSave = TextView(activity.parentActivity)
            btnSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            btnSave.setPadding(
                AndroidUtilities.dp(16f), AndroidUtilities.dp(7f),
                AndroidUtilities.dp(16f), AndroidUtilities.dp(7f)
            )
            btnSave.setTextColor(Color.WHITE)
            btnSave.background = Theme.createRoundRectDrawable(
                AndroidUtilities.dp(16f),
                Theme.getColor("key_global_theme_color")
            )
            btnSave.gravity = Gravity.CENTER
            btnSave.text = LocaleController.getString("SaveImage", org.welnovel.messenger.web.R.string.SaveImage)

            val dialogView = android.widget.FrameLayout(activity.parentActivity)
            val linearLayout = LinearLayout(activity.parentActivity)
            linearLayout.orientation = LinearLayout.VERTICAL

            val paytypeDesc = TextView(activity.parentActivity)
            paytypeDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            paytypeDesc.setTextColor(Theme.getColor("key_global_general_text_color"))
            paytypeDesc.gravity = Gravity.CENTER
            paytypeDesc.text = selectedPayType
            linearLayout.addView(paytypeDesc, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 32f, 0f, 32f, 0f))
            linearLayout.addView(imageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 64, 36, 64, 0))
            linearLayout.addView(btnSave, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 32, 0, 16))
            dialogView.addView(linearLayout, -1, -2)

            btnSave.setOnClickListener {
                // The button is made INVISIBLE before the capture so it is absent from the saved
                // image while the layout keeps its size.
                btnSave.visibility = View.INVISIBLE
                activity.showDialog(progressDialog)
                val bitmap = ImageUtils.view2Bitmap(dialogView)
                // Saving as a PNG runs on the thread pool. The UI is restored 500 ms after the
                // save returns, on the UI thread.
                Utilities.threadPool.postRunnable {
                    ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)
                    AndroidUtilities.runOnUIThread({
                        activity.hideLoading()
                        btnSave.visibility = View.VISIBLE
                    }, 500)
                }
            }

            val dialog = org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(activity.parentActivity).setView(dialogView).create()
            imageView.setImageBitmap(QrCodeHelper.createQrBitmap(content, 400))
            dialog.show()
        }

        /**
         * Pushes payTypes to both adapters, then derives the description and eepay state from the
         * first selected type's config entry. The balance is shown only for eepay. The rate items
         * are rebuilt before refreshRateDisplay so its rate label replaces the plain label reset
         * by rebuildRateItems.
         */
        private fun reloadPayTypes() {
            payTypeAdapter?.setIconUrls(payTypes)
            amountAdapter?.setTypes(payTypes)
            val currentPayType = payTypes.firstOrNull { it.selected }
            val currentType = findPayType(currentPayType?.payType)
            payTypeDesc.set(currentType?.paytype_des ?: "")
            isEepay.set(currentType?.paytype == "eepay")
            showBalance.set(isEepay.get())
            if (isEepay.get()) {
                balanceLabel.set(LocaleController.getString("EEWalletBalance", org.welnovel.messenger.web.R.string.EEWalletBalance))
                val balance = formatBalance(currentType?.balance ?: "")
                balanceText.set(balance)
                buyEeLabel.set(LocaleController.getString("BuyEECoins", org.welnovel.messenger.web.R.string.BuyEECoins))
            }
            rebuildRateItems()
            refreshRateDisplay()
        }

        /**
         * Colors the balance and appends a plain " EE" suffix, so "12.5" shows as "12.5 EE" with
         * only the number colored.
         */
        private fun formatBalance(text: String): SpannableStringBuilder {
            val start = SpannableString(text)
            start.setSpan(ForegroundColorSpan(Theme.getColor(Theme.key_wallet_address_text)), 0, start.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return SpannableStringBuilder()
                .append(start).append(" ")
                .append("EE")
        }

        private fun refreshAmountAdapter() { amountAdapter?.setTypes(payTypes) }

        /**
         * Does nothing without loaded pay types. A selection replaces payTypes with the dialog's
         * list and clears the chosen amount, so the confirm button is disabled until a new amount
         * is picked.
         */
        fun showPayTypePicker() {
            if (payTypes.isEmpty()) return
            val dialog = BuyCoinPayTypeSelectBottomDialog(activity.parentActivity, org.welnovel.messenger.web.R.style.BottomDialogStyle, payTypes)
            dialog.singleSelectMode = true
            dialog.setTitleText(LocaleController.getString("buyCoinPayType", org.welnovel.messenger.web.R.string.buyCoinPayType))
            dialog.listener = object : BuyCoinPayTypeSelectBottomDialog.SelectionListener {
                override fun onTypesSelected(types: List<BuyCoinPayType>) {
                    payTypes = types
                    selection.amount = 0f
                    reloadPayTypes()
                }
            }
            dialog.show()
        }

        /**
         * Marks the tapped option in the amount list, makes it the current selection and refreshes
         * the confirm button and rate label.
         */
        fun onItemSelected(itemVm: CoinAdapter) {
            isLoaded = true
            coinAdapter?.select(itemVm)
            selection = itemVm.amount
            refreshRateDisplay()
        }

        /**
         * Takes the rate from the selected amount's price. A zero amount restores the default
         * confirm text and leaves rateLabel unchanged.
         */
        fun refreshRateDisplay() {
            val amount = selection.amount
            rate = selection.price

            if (amount != 0f) {
                confirmText.set(buildConfirmText())
                confirmEnabled.set(true)
                val fmt = LocaleController.getString("buyCoinRateLabelWithAmount", org.welnovel.messenger.web.R.string.buyCoinRateLabelWithAmount)
                rateLabel.set(String.format(fmt, formatRate(amount, rate)))
            } else {
                confirmText.set(LocaleController.getString("buyCoinConfirm", org.welnovel.messenger.web.R.string.buyCoinConfirm))
                confirmEnabled.set(false)
            }
        }

        /**
         * Fills the format with the amount text and the selected symbol; formatAmount trims whole
         * amounts, so 20f appears as "20".
         */
        fun buildConfirmText(): String {
            val fmt = LocaleController.getString("buyCoinConfirmWithAmount", org.welnovel.messenger.web.R.string.buyCoinConfirmWithAmount)
            val amtText = formatAmount(selection.amount)
            return String.format(fmt, amtText, selection.symbol)
        }

        /**
         * Whole values lose the fraction: 5.0f gives "5", while 5.5f stays "5.5" through
         * Float.toString.
         */
        fun formatAmount(amount: Float): String {
            return if (amount.compareTo(amount.roundToLong().toFloat()) == 0) amount.roundToLong().toString()
                   else amount.toString()
        }

        /**
         * Divides money by price and truncates to four decimals: 100 at price 7.3 gives 13.69863…,
         * shown as "13.6986". A zero price returns an empty string instead of dividing.
         */
        private fun formatRate(money: Float, price: Float): String {
            if (price == 0f) return ""
            return DecimalFormat("#0.0000").apply { roundingMode = RoundingMode.FLOOR }
                .format((money / price).toDouble())
        }

        /**
         * Copies the fixed amount list of the pay type's config entry; the list is empty when the
         * type or the config is missing.
         */
        private fun getRateOptions(payType: String): ArrayList<Float> {
            return payConfig?.support_paytype?.firstOrNull { it.paytype == payType }
                ?.fixed_list?.mapTo(ArrayList()) { it }
                ?: ArrayList()
        }

        /**
         * Only selected pay types contribute, and each one in turn is remembered in publicKeyHex.
         * The merged options are shown in ascending order of amount.
         */
        private fun rebuildRateItems() {
            rateItems.clear()
            payTypes.forEach { pt ->
                if (pt.selected) {
                    publicKeyHex = pt.payType
                    addRateItem(pt.payType, getRateOptions(pt.payType), pt.symbol, pt.symMark, pt.price)
                }
            }
            coinAdapter?.setAmounts(rateItems.sortedBy { it.amount })
            rateLabel.set(LocaleController.getString("buyCoinRateLabel", org.welnovel.messenger.web.R.string.buyCoinRateLabel))
        }

        /**
         * Options with equal amounts are merged by exact float equality. For example, A with [10,
         * 50] followed by B with [50, 100] gives 10{A}, 50{A,B} and 100{B}; the merged 50 keeps
         * A's symbol text and price.
         */
        private fun addRateItem(payType: String, options: ArrayList<Float>, amountDesc: String, symbolDesc: String, rateVal: Float) {
            options.forEach { entry ->
                val existing = rateItems.find { it.amount == entry }
                if (existing != null) {
                    existing.supportPayType.add(payType)
                } else {
                    rateItems.add(BuyCoinAmount(entry, arrayListOf(payType), amountDesc, symbolDesc, rateVal))
                }
            }
        }

        /**
         * Warns about an unpaid order; the positive button opens the order page through
         * openOrderUrl.
         */
        fun showUnpaidOrderDialog() {
            val builder = AlertDialog2.AlertDialogBuilder(activity.parentActivity, 0, Theme.getColor("dialogBackgroundForWallet"))
            builder.setMessage(LocaleController.getString("HasUnpaidOrder", org.welnovel.messenger.web.R.string.HasUnpaidOrder))
            builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null)
            builder.setPositiveButton(LocaleController.getString("goToCheck", org.welnovel.messenger.web.R.string.goToCheck), ::onGoToCheckClick)
            activity.showDialog(builder.create())
        }

        /**
         * After a purchase, offers to view the order page; cancel closes the dialog without
         * further action.
         */
        fun showConfirmResultDialog() {
            activity.showConfirmDialog(
                LocaleController.getString("buyCoinConfirmResult", org.welnovel.messenger.web.R.string.buyCoinConfirmResult),
                LocaleController.getString("BuyCoinViewOrder", org.welnovel.messenger.web.R.string.BuyCoinViewOrder),
                ::onGoToCheckClick,
                LocaleController.getString("cancel", org.welnovel.messenger.web.R.string.cancel),
                EmptyDialogListener()
            )
        }

        /**
         * Confirm handler of the insufficient-balance dialog: it starts the third-party wallet
         * flow.
         */
        private fun onBalanceDialogConfirm(dialogInterface: DialogInterface, i: Int) {
            startPayment()
        }

        /**
         * Shared by both order dialogs: it opens the order URL.
         */
        private fun onGoToCheckClick(dialogInterface: DialogInterface, i: Int) {
            openOrderUrl()
        }
}
