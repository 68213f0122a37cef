/*
 * Drives a transfer screen: it picks an account mode and a coin, loads that coin's addresses, and
 * checks the typed amount before it lets the user send. The coin list for the current mode is
 * chosen by accountType: depositableCoins for MODE_DEFAULT and exchangeableCoins for MODE_ALT.
 * selectCoin and the address load both feed one amount validator, which writes sendEnabled,
 * showError and errorMessage for the bound views. Sending goes through a password dialog, builds
 * one of two request bodies depending on the mode, and shows a dialog based on the server result.
 * currentWalletInfo must already hold data before selectCoin runs, because the balance lookup
 * dereferences it with !!.
 */
package org.welnovel.ui.wallet.viewModel

import org.welnovel.ui.wallet.model.currentWalletInfo
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import java.math.BigDecimal
import kankan.wheel.widget.WheelView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.TransferActivity
import org.welnovel.ui.wallet.WalletChooseAddressFragment
import org.welnovel.ui.wallet.model.*
import org.welnovel.ui.wallet.model.WalletInfo.CoinInfo
import org.welnovel.ui.wallet.utils.WalletDappHelper
import org.welnovel.ui.wallet.view.CurrencyChooseDialog
import org.welnovel.ui.wallet.view.PasswordDialog
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment
import org.welnovel.tgnet.ApiTypes

/**
 * Holds the transfer screen's bindable state and reads currentWalletInfo, depositableCoins and
 * exchangeableCoins as shared model state; it calls back into the activity for dialogs, fragments
 * and the amount symbol.
 */
class TransferViewModel(val context: TransferActivity) {

    /**
     * Stays null until the first non-empty address response arrives; after that the same list
     * object is cleared and refilled on each load.
     */
    var walletAddresses: ArrayList<AddressModel.AddressItem>? = null
    /**
     * Fixed at construction, so every request, notification and address lookup uses the activity's
     * account at that moment.
     */
    private val accountId: Int = context.currentAccount
    val currentWalletAddressString = ObservableField<String>("")
    val currentWalletAddress = ObservableField<AddressModel.AddressItem>()

    val coin = ObservableField<CoinInfo>(CoinInfo())//当前转账货币信息
    val balance = ObservableField<String>("0.0")
    val amountInput = ObservableField<String>("")//用户提币输入的数量
    private var balanceListener: Observable.OnPropertyChangedCallback? = null
    /**
     * Set to true only by the amount validator, and only when every one of its checks passes.
     */
    val sendEnabled = ObservableBoolean(false)
    val hasNoAddresses = ObservableBoolean(false)

    //用于弹窗错误提示
    val showError = ObservableBoolean(false)
    val loading = ObservableBoolean(false)
    val errorMessage = ObservableField<String>("")


    //1代表exchange account
    var accountType = ObservableField<Int>(MODE_DEFAULT)
    /**
     * True only when both account kinds have coins; showAccountPicker does nothing while it is
     * false.
     */
    var hasMultipleCoins = ObservableBoolean(false);
    val hasAddresses = ObservableBoolean(false)
    /**
     * Holds the name that addresses are requested for and that marks the current entry in the coin
     * picker.
     */
    var selectedCoinName: String = ""

    init {
        // The first depositable coin is preferred, then the first exchangeable one; with neither,
        // an empty CoinInfo is used, and selectCoin's coinName!! throws on it.
        val initialCoin: CoinInfo = if (depositableCoins.isNotEmpty()) {
            depositableCoins[0]
        } else if (exchangeableCoins.isNotEmpty()) {
            exchangeableCoins[0]
        } else {
            CoinInfo()
        }
        if (!initialCoin.coinName.isNullOrEmpty()) {
            selectedCoinName = initialCoin.coinName!!
        }
        // Runs before selectCoin so that accountType already names the mode whose coin was taken.
        updateAccountState()
        selectCoin(initialCoin)

        // The callback is created after the first selectCoin call, so that call finds
        // balanceListener null and attaches nothing. The callback is attached at the end of init.
        balanceListener = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                try {
                    // Validation runs in order: empty input, balance, range, then address. The
                    // first failure stops it, and every path except the address check also sets an
                    // error message. For example, with balance "5.0" and range [1, 100], "7" fails
                    // on balance and "0.5" fails on range.
                    showError.set(false)
                    //检查非法输入
                    val amountString = (amountInput.get() ?: "")
                    if (amountString.isEmpty()) {
                        sendEnabled.set(false)
                    } else {
                        if ((amountInput.get() ?: "").isNotEmpty()) {
                            val amount = (amountInput.get() ?: "0").toDouble()
                            if (amount > balance.get()!!.toDouble()) {
                                sendEnabled.set(false)
                                showError.set(true)
                                errorMessage.set(LocaleController.getString("BalanceLow", R.string.BalanceLow))
                                return
                            }
                        }

                        // range is indexed as [min, max], inclusive at both ends.
                        val min = coin.get()!!.range[0].toDouble()
                        val max = coin.get()!!.range[1].toDouble()
                        val value = amountString.toDouble()
                        val check = min <= value && value <= max

                        if (!check) {
                            sendEnabled.set(false)
                            showError.set(true)
                            errorMessage.set(LocaleController.formatString("range", R.string.wallet_amount_range, BigDecimal(coin.get()!!.range[0]).toPlainString(), BigDecimal(coin.get()!!.range[1]).toPlainString()))
                            return
                        }

                        // This flag is only set in MODE_ALT, so a missing address blocks sending
                        // there without showing an error message.
                        if (hasNoAddresses.get()) {
                            sendEnabled.set(false)
                            return
                        }
                        sendEnabled.set(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    sendEnabled.set(false)
                }
            }
        }
        balanceListener?.let { amountInput.addOnPropertyChangedCallback(it) }
    }

    private fun isAccountTypeOne() = accountType.get() == MODE_ALT

    private fun isAccountTypeZero() = accountType.get() == MODE_DEFAULT


    /**
     * The selected index becomes the mode directly, so the picker's entries must stay in the order
     * MODE_DEFAULT then MODE_ALT. Addresses are always reloaded for the resulting coin.
     */
    private fun onCurrencySelected(picker: CurrencyChooseDialog, os: Array<Any>) {
        accountType.set(picker.selectedIndex)
        // The coin chosen stays when the account picked has it too; otherwise the account's first
        // coin is taken.
        if (isAccountTypeZero()) {
            if (depositableCoins.isNotEmpty() && depositableCoins.none { it.coinName == selectedCoinName }) {
                selectedCoinName = depositableCoins[0].coinName!!
                selectCoin(depositableCoins[0])
            }
        } else {
            if (exchangeableCoins.isNotEmpty() && exchangeableCoins.none { it.coinName == selectedCoinName }) {
                selectedCoinName = exchangeableCoins[0].coinName!!
                selectCoin(exchangeableCoins[0])
            }
        }

        loadWalletAddresses()
        picker.dismiss()
    }

    /**
     * In MODE_DEFAULT the flag is always false, because that request body carries no address.
     */
    private fun updateNoAddressFlag() {
        if (isAccountTypeOne()) {
            hasNoAddresses.set((walletAddresses?.size ?: 0) == 0)
        } else {
            hasNoAddresses.set(false)
        }
    }

    private fun updateHasAddressFlag() {
        if (isAccountTypeOne()) {
            hasAddresses.set((walletAddresses?.size ?: 0) > 0)
        } else {
            hasAddresses.set(false)
        }
    }


    /**
     * The lookup is keyed by selectedCoinName, so callers must set that name before calling this.
     */
    private fun loadWalletAddresses() {
        loading.set(false)
        WalletDappHelper.requestAddress(accountId, selectedCoinName) { os ->
            onWalletAddressesLoaded(os)
        }
    }

    /**
     * A null or empty response, or a null first element, returns early and leaves the current
     * addresses and flags as they were.
     */
    private fun onWalletAddressesLoaded(os: Array<out Any?>?) {
        if (os.isNullOrEmpty()) {
            return
        }

        val first = os[0] ?: return
        val list = first as ArrayList<AddressModel.AddressItem>
        if (walletAddresses == null) {
            walletAddresses = ArrayList(list.size)
        }
        walletAddresses!!.clear()
        walletAddresses!!.addAll(list)
        // The flags are updated before the validator is rerun, because the validator reads
        // hasNoAddresses.
        updateNoAddressFlag()
        updateHasAddressFlag()
        balanceListener?.onPropertyChanged(null, 0)

        val empty = walletAddresses?.size == 0
        currentWalletAddressString.set(
                if (empty) {
                    ""
                } else {
                    walletAddresses!![0].address
                }
        )
        // loading stays true only when the loaded list is empty, which makes openWalletAddressList
        // ignore taps.
        loading.set(walletAddresses?.size == 0)

        if (!walletAddresses.isNullOrEmpty()) {
            currentWalletAddress.set(walletAddresses!![0])
        }
    }

    /**
     * Only the first callback acts: it stores the fetched info as currentWalletInfo, which
     * selectCoin and openWalletDownload read.
     */
    fun registerWalletCallbacks() = fetchMainInfo(accountId, {
        currentWalletInfo = it
    }, {

    }, {

    }, {

    })

    fun openWalletAddressList() {
        // loading is true only after a load that returned no addresses, so an empty list is never
        // opened.
        if (loading.get()) {
            return
        }
        val fragment = WalletChooseAddressFragment()
        fragment.arguments = Bundle()
        fragment.arguments!!.putSerializable("walletAddressList", walletAddresses)
        // The observable holders themselves are passed under these keys, not their current values.
        fragment.arguments!!.putSerializable("currentWalletAddressString", currentWalletAddressString)
        fragment.arguments!!.putSerializable("currentWalletAddress", currentWalletAddress)
        context.presentFragment(fragment)
    }

    fun showAccountPicker() {
        if (!hasMultipleCoins.get()) {
            return
        }
        // The order matters: the otc entry is index 0 (MODE_DEFAULT) and the poc entry is index 1
        // (MODE_ALT), matching how onCurrencySelected reads selectedIndex.
        val list = ArrayList<CurrencyPickerData>(2)

        list.add(CurrencyPickerData(TransferActivity.holder.otcAccountText, "icon_sto_white"))
        list.add(CurrencyPickerData(TransferActivity.holder.pocAccountText, "icon_poc"))
        val picker = CurrencyChooseDialog(context.parentActivity, false)
        // query is set to the text of the current mode's entry.
        picker.query = if (isAccountTypeZero()) TransferActivity.holder.otcAccountText else TransferActivity.holder.pocAccountText
        picker.dialogTitle = LocaleController.getString("wallet_choose_account", R.string.wallet_choose_account)
        context.showDialog(picker.showCurrencies(list))
        picker.setCallbackNotNull { os ->
            onCurrencySelected(picker, os)
        }
    }

    fun showCoinPicker() {
        val list = ArrayList<CurrencyPickerData>()
        if (isAccountTypeZero()) {
            depositableCoins.forEach {
                list.add(CurrencyPickerData(it.coinName, it.pic_url))
            }
        } else {
            exchangeableCoins.forEach {
                list.add(CurrencyPickerData(it.coinName, it.pic_url))
            }
        }

        // With zero or one coin there is nothing to choose, so no picker opens.
        if (list.isEmpty() || list.size == 1) {
            return
        }
        val picker = CurrencyChooseDialog(context.parentActivity, false)
        picker.query = selectedCoinName
        context.showDialog(picker.showCurrencies(list))
        picker.setCallbackNotNull { os ->
            onCurrencyIndexSelected(picker, os)
        }
    }

    /**
     * selectedIndex indexes the same list that showCoinPicker built for the current mode, so the
     * two stay aligned as long as the mode and the list do not change while the picker is open.
     */
    private fun onCurrencyIndexSelected(picker: CurrencyChooseDialog, os: Array<Any>) {
        if (isAccountTypeZero()) {
            selectCoin(depositableCoins[picker.selectedIndex])
        } else {
            selectCoin(exchangeableCoins[picker.selectedIndex])
        }
        picker.dismiss()
    }


    /**
     * The balance is reset to "0.0" before the lookup, so a coin with no entry in the wallet
     * assets shows zero instead of the previous coin's balance. The call ends by rerunning the
     * validator against the new balance and range.
     */
    fun selectCoin(coin: CoinInfo) {
        selectedCoinName = coin.coinName!!
        loadWalletAddresses()
        this.coin.set(coin)
        balance.set("0.0")
        val currency = currentWalletInfo!!.assets.balance.firstOrNull { currency -> currency.coinName == coin.coinName }
        if (currency != null) {
            balance.set(formatWithCoinScale(currency.amount, coin.coinName))
        }
        context.applyAmountSymbol(coin.coinName!!)
        balanceListener?.let {
            amountInput.addOnPropertyChangedCallback(it)
            it.onPropertyChanged(null, 0)
        }
    }

    /**
     * Setting amountInput fires the validator, so the full balance is still checked against the
     * coin's range.
     */
    fun resetAmountToBalance() {
        amountInput.set(balance.get().toString())
    }


    /**
     * The match is case-sensitive and the loop does not stop at the first hit, so the last
     * matching entry wins; for example, ["BTC", "WBTC"] with "BTC" selects index 1.
     */
    private fun selectWheelItem(typeView: WheelView?, typeArray: Array<String>?, defaultName: String?) {
        if (TextUtils.isEmpty(defaultName) || typeView == null || typeArray == null) {
            return
        }
        typeArray.forEachIndexed { index, s ->
            if (s.contains(defaultName!!, false)) {
                typeView.currentItem = index
            }
        }
    }

    /**
     * MODE_DEFAULT is used whenever any depositable coin exists; otherwise MODE_ALT. Only
     * exchangeable coins with status 1 count toward hasMultipleCoins.
     */
    private fun updateAccountState() {
        val oto = exchangeableCoins.any { it.status == 1 }
        val poc = depositableCoins.isNotEmpty()
        accountType.set(if (poc) MODE_DEFAULT else MODE_ALT)
        hasMultipleCoins.set(oto && poc)
    }


    fun showPasswordDialog() {
        // Nothing happens unless checkPasswordAndEmailSet returns true for this activity.
        if (checkPasswordAndEmailSet(context)) {
            val dialog = PasswordDialog(context.parentActivity)
            dialog.setCallback({
                context.showProgress(true)
                setPasswordWithCallback(it, context) { encryptedPassword, number ->
                    val request = ApiTypes.HeaderData()
                    // The exchange body carries the destination address and its addressKey (empty
                    // when no address is selected). The withdraw body carries neither.
                    if (isAccountTypeOne()) {//exchange
                        request.header = 8
                        request.data = ExchangeTransferRequest(
                                coin.get()!!.coinName
                                , amountInput.get()!!
                                , currentWalletAddressString.get()!!
                                , System.currentTimeMillis()
                                , encryptedPassword
                                , ""
                                , number, "potato_wallet"
                                , "0", "potato_wallet_xchg", currentWalletAddress.get()?.addressKey
                                ?: "").toJson()
                    } else {
                        request.header = 10 //withdraw
                        request.data = TransferRequest(coin.get()!!.coinName
                                , amountInput.get()!!
                                , System.currentTimeMillis()
                                , encryptedPassword
                                , number).toJson()
                    }

                    // doFinally dismisses the password dialog and hides the progress indicator on
                    // the UI thread after both success and error.
                    ConnectionsManager.getInstance(accountId).sendRequestObservable(request, WithdrawResponse::class.java)
                            .compose(RxSchedulers.io())
                            .doFinally { AndroidUtilities.runOnUIThread { dialog.dismiss();context.showProgress(false) } }
                            .compose(RxSchedulers.mainThread())
                            .subscribe(
                                    onNext@{
                                        handleWithdrawResponse(it, dialog)
                                    },
                                    {
                                        AndroidUtilities.runOnUIThread {
                                            // Only this exact error message opens the dialog for
                                            // setting a wallet password; any other error text is
                                            // shown as it is.
                                            if ("100020" == it.message) {
                                                AndroidUtilities.showSetWalletPasswordDialog(context, null)
                                            } else {
                                                context.showAlert(it.message)
                                            }
                                        }
                                    }
                            )
                }

            })
            dialog.show()
        }
    }

    /**
     * The result string is checked before the error code, so "ok" or "pending" takes precedence
     * even when e is 100010. On "ok" the returned coin_detail replaces currentWalletInfo and is
     * broadcast to listeners before the dialog is shown.
     */
    private fun handleWithdrawResponse(response: WithdrawResponse, dialog: PasswordDialog) {
        when {
            (response.result == "ok" || response.result == "pending") -> {
                if (response.result == "ok") {
                    currentWalletInfo = response.coin_detail
                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletAssetsUpdated, response.coin_detail.assets)
                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletInfoUpdated, response.coin_detail)
                    context.showConfirmDialog(
                            LocaleController.getString("success", R.string.wallet_transfer_success),
                            LocaleController.getString("viewDetail", R.string.wallet_view_detail),
                            DialogInterface.OnClickListener { _dialog, _ ->
                                _dialog.dismiss()
                                // The detail page is opened with orderdetail_url from this same
                                // response.
                                openWalletUrl(response.orderdetail_url, context, true)
                            },
                            LocaleController.getString("ok", R.string.OK),
                            DialogInterface.OnClickListener { _, _ ->
                                context.finishFragment()
                            }
                    )
                } else if (response.result == "pending") {
                    context.showAlertWithDismiss(
                            LocaleController.getString("success", R.string.wallet_transfer_success)
                    ) {
                        // Both "pending" and unmatched failures close the screen once their alert
                        // is dismissed.
                        context.finishFragment()
                    }
                }
            }
            // This branch leaves the screen open: Retry clears the password field so the user can
            // enter it again.
            response.e == 100010 -> {
                // wrong password
                context.showConfirmDialog(
                        response.message,
                        LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                        DialogInterface.OnClickListener { _, _ ->
                            context.presentFragment(WalletEmailVerifyFragment())
                        },
                        LocaleController.getString("Retry", R.string.Retry),
                        DialogInterface.OnClickListener { _dialog, _ ->
                            dialog.clearInput()
                            _dialog.dismiss()
                        }
                )
            }
            else -> {
                context.showAlertWithDismiss(
                        LocaleController.getString("failed", R.string.wallet_transfer_failed)
                ) {
                    context.finishFragment()
                }
            }
        }
    }

    fun openWalletDownload() {
        // Does nothing until registerWalletCallbacks has stored wallet info.
        currentWalletInfo?.apply {
            BrowserUtils.openUrl(context.parentActivity, ptwallet_download)
        }
    }


    companion object {
        /**
         * These values double as picker indexes, because onCurrencySelected stores selectedIndex
         * straight into accountType.
         */
        const val MODE_DEFAULT = 0
        const val MODE_ALT = 1

    }
}
