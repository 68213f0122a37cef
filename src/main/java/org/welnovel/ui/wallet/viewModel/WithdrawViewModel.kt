/*
 * Backs a withdrawal form: observable fields bound to the screen hold the coin, chain, balance and
 * user inputs, and a shared listener turns every input change into a fee, an error state, a submit
 * flag and a net received amount. setCoin must run first, because it picks the chain, loads the
 * balance and attaches the listener to address, memo and amount. onChainSelected swaps the chain
 * and reruns the same listener. showPasswordDialog asks for the wallet password, sends the
 * withdrawal request over ConnectionsManager and branches on the reply's result and error code.
 * The selected chain is read only through currentChain, so fee and limit rules always follow the
 * latest chain.
 */
package org.welnovel.ui.wallet.viewModel

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.google.gson.GsonBuilder
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.ScanInfo
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.ptactivities.QrScanActivity
import org.welnovel.ui.wallet.WithdrawFragment
import org.welnovel.ui.wallet.model.CurrencyPickerData
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.WithdrawRequest
import org.welnovel.ui.wallet.model.WithdrawResponse
import org.welnovel.ui.wallet.model.checkPasswordAndEmailSet
import org.welnovel.ui.wallet.model.formatWithCoinScale
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.PRECISION_CONFIG
import org.welnovel.ui.wallet.model.tradableCoins
import org.welnovel.ui.wallet.model.openWalletUrl
import org.welnovel.ui.wallet.model.setPasswordWithCallback
import org.welnovel.ui.wallet.view.CurrencyChooseDialog
import org.welnovel.ui.wallet.view.PasswordDialog
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment
import org.welnovel.tgnet.ApiTypes

class WithdrawViewModel(val context: WithdrawFragment) {

    /**
     * Captured once when the view model is built; the request and the wallet notifications both
     * use this account.
     */
    private val accountId = context.currentAccount

    val selectedCoin = ObservableField<WalletInfo.CoinInfo>(WalletInfo.CoinInfo())
    val balance = ObservableField("0.0")
    val address = ObservableField("")
    val memo = ObservableField("")
    val amount = ObservableField("")
    /**
     * Text in the chain's fee precision; it is both shown and sent with the request, and
     * BigDecimal parses it for the received amount.
     */
    val fee = ObservableField("")
    val receiveAmount = ObservableField("0.0")
    val memoRequired = ObservableBoolean(false)
    val submitEnabled = ObservableBoolean(false)
    val errorVisible = ObservableBoolean(false)
    val errorMessage = ObservableField("")
    val chainSelectorVisible = ObservableBoolean(false)
    /**
     * Null until setCoin sees a coin with at least one chain; a coin with no chains leaves the
     * previous chain in place.
     */
    var selectedChain = ObservableField<WalletInfo.CoinInfo.Chain>()


    private val currentChain: WalletInfo.CoinInfo.Chain?
        get() = selectedChain.get()


    // Recomputes fee, validation state and the received amount whenever the inputs change
    private val recalcListener = object : Observable.OnPropertyChangedCallback() {
        // Only address, memo and amount changes trigger this. setCoin and onChainSelected call it
        // directly.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Reset first so that every early return below leaves submit disabled and the received
            // amount at zero.
            errorVisible.set(false)
            submitEnabled.set(false)
            receiveAmount.set("0.0")

            try {
                // Text that is not a number counts as 0.0, which takes the minimum-fee branch.
                val parsedAmount = amount.get()!!.toDoubleOrNull() ?: 0.0
                val percentRate = currentChain?.percentRate ?: 0.0
                if (parsedAmount > 0 && percentRate > 0) {
                    val rateUsed = percentRate
                    val scale = currentChain?.percentRatePrecision ?: 0
                    // Example with scale 2: amount 123.45 times rate 0.002 gives about 0.2469,
                    // which roundFee turns into 0.246 and then 0.25, before clamping to the
                    // chain's fee bounds.
                    var amountFee = roundFee(parsedAmount * rateUsed, scale)
                    val min = currentChain!!.percentFeeMin
                    val max = currentChain!!.percentFeeMax
                    if (amountFee < min) amountFee = min else if (amountFee > max) amountFee = max
                    // Locale.US keeps a dot as the decimal separator, which the BigDecimal parse
                    // of the fee further down needs.
                    fee.set(String.format(Locale.US, "%." + scale + "f", amountFee))

                } else {
                    // With no chain this yields empty text, which in turn keeps submit disabled.
                    fee.set(minFeeText())
                }

                if ((amount.get() ?: "").isNotEmpty() && (amount.get() ?: "0").toDouble() > balance.get()!!.toDouble()
                ) {
                    errorVisible.set(true)
                    errorMessage.set(LocaleController.getString("BalanceLow", R.string.BalanceLow))
                    return
                }
                // A missing required memo returns without an error message, so only the disabled
                // submit button signals it.
                if ((memo.get() ?: "").isEmpty() && memoRequired.get()) return

                if ((amount.get() ?: "").isNotEmpty()) {
                    // With no chain both bounds are 0, so any positive amount fails the range
                    // check. Example: min "10", max "5000", amount 8 shows the range error.
                    val minWithdraw = (currentChain?.minWithdraw ?: "0").toDouble()
                    val maxWithdraw = (currentChain?.maxWithdraw ?: "0").toDouble()
                    val requested = (amount.get() ?: "0").toDouble()
                    if (!(minWithdraw <= requested && requested <= maxWithdraw)) {
                        errorVisible.set(true)
                        errorMessage.set(
                            LocaleController.getFormattedString(
                                "range",
                                R.string.wallet_amount_range,
                                BigDecimal(currentChain?.minWithdraw ?: "0").toPlainString(),
                                BigDecimal(currentChain?.maxWithdraw ?: "0").toPlainString()
                            )
                        )
                        return
                    }
                }

                submitEnabled.set((amount.get() ?: "").isNotEmpty() && (fee.get() ?: "").isNotEmpty() && (address.get() ?: "").isNotEmpty())

                if ((amount.get() ?: "").isNotEmpty() && (fee.get() ?: "").isNotEmpty()) {
                    // Example: amount 100 and fee 0.25 give 99.75, scaled to the coin's precision
                    // limit or 2 digits; rounding mode 4 is BigDecimal's half-up.
                    val receive = BigDecimal(amount.get()).subtract(BigDecimal(fee.get()))
                    // A symbol with no PRECISION_CONFIG entry throws here; the catch then turns
                    // off the submit flag that was just enabled.
                    val precision = PRECISION_CONFIG[selectedCoin.get()!!.symbol]!!
                    receiveAmount.set(receive.setScale(precision.limit?.toInt() ?: 2, 4).toPlainString())
                }

            } catch (e: Exception) {
                // Any failure in the recalculation disables submit and shows the exception message
                // as the error.
                e.printStackTrace()
                submitEnabled.set(false)
                errorVisible.set(true)
                errorMessage.set(e.message)
            }

        }
    }

    // Truncates to one extra digit, then rounds up to the requested scale
    private fun roundFee(value: Double, scale: Int): Double {
        // BigDecimal(double) keeps the exact binary value, so the truncation to scale+1 digits
        // removes float noise before rounding up.
        val bd = BigDecimal(value)
        val degraded = BigDecimal(bd.setScale(scale + 1, RoundingMode.DOWN).toString())
        return degraded.setScale(scale, RoundingMode.UP).toDouble()
    }

    private fun minFeeText(): String {
        val chain = currentChain
        // A zero percent rate selects the chain's flat minFee, any other rate selects
        // percentMinFee; with no chain the result is empty text.
        val amount = if (chain?.percentRate == 0.0) chain?.minFee else chain?.percentMinFee
        return amount ?: ""
    }

    private fun updateMemoRequired() {
        val coin = selectedCoin.get()
        val chain = currentChain
        // Without a chain, the coin's hasMemo alone decides whether a memo is required.
        val usememo = (chain == null || chain.usememo == 1)
        memoRequired.set(coin != null && coin.hasMemo() && usememo)

    }

    fun showWithdrawLimits() {
        val coin = selectedCoin.get()
        coin?.run {
            // Lists the single, daily and total limits of the selected coin, each followed by its
            // symbol.
            context.showAlertDialog(
                LocaleController.getString("quotaTips", R.string.wallet_withdraw_limit_title),
                "${LocaleController.getString("single", R.string.wallet_withdraw_limit_single)}:  ${this.limits.SINGLE_LIMIT} ${this.symbol}\n" +
                        "${LocaleController.getString("daily", R.string.wallet_withdraw_limit_daily)}:  ${this.limits.DAY_LIMIT} ${this.symbol}\n" +
                        "${LocaleController.getString("total", R.string.wallet_withdraw_limit_total)}:  ${this.limits.SUM_LIMIT} ${this.symbol}"
            )
        }
    }

    fun showCoinPicker(v: View) {
        AndroidUtilities.hideKeyboard(v)

        // Picker entries are built in tradableCoins order, so an index in the picker maps to that
        // list.
        val coins = tradableCoins
        val currencyList = ArrayList<CurrencyPickerData>()
        coins.forEach {
            currencyList.add(CurrencyPickerData(it.symbol, it.coinName))
        }
        val chooseDialog = CurrencyChooseDialog(context.parentActivity, false)
        chooseDialog.hideEmptyView()
        // The search field starts with the current symbol.
        chooseDialog.query = selectedCoin.get()?.symbol ?: ""
        context.showDialog(chooseDialog.showCurrencies(currencyList, false))
        // The selected index is applied to a fresh tradableCoins list. That list must keep
        // the same order as the one the picker was built from.
        chooseDialog.setCallbackNotNull { _ ->
            val list = tradableCoins
            setCoin(list[chooseDialog.selectedIndex])
            chooseDialog.dismiss()
        }
    }

    fun showWithdrawTips() {
        context.showAlert(currentWalletInfo.withdraw_tips)
    }

    fun showMemoHelp() {
        context.showAlert(LocaleController.getString("MemoHelpInfo", R.string.MemoHelpInfo))
    }

    fun showPasswordDialog() {
        // Stops before showing the dialog when checkPasswordAndEmailSet fails.
        if (!checkPasswordAndEmailSet(context)) return
        val passwordDialog = PasswordDialog(context.parentActivity)
        passwordDialog.setCallback({
            context.showLoading(false)
            // setPasswordWithCallback supplies the encrypted password and nonce that go into the
            // request.
            setPasswordWithCallback(it, context) { encryptedPassword, nonce ->
                ConnectionsManager.getInstance(accountId)
                    .sendRequest(
                        ApiTypes.HeaderData().apply {
                            this.header = 8L
                            // The symbol, amount and address fields start non-empty or set, so the
                            // !! calls hold. Memo and fee fall back to empty text, and the chain
                            // name is empty when no chain is selected.
                            this.data = WithdrawRequest(
                                selectedCoin.get()!!.symbol,
                                amount.get()!!,
                                address.get()!!,
                                System.currentTimeMillis(),
                                encryptedPassword,
                                "",
                                nonce,
                                memo.get() ?: "",
                                fee.get() ?: "",
                                "",
                                currentChain?.name ?: ""
                            ).toJson()
                        }, WithdrawResponse::class.java
                    )
                    .compose(RxSchedulers.applySchedulers())
                    .doFinally {
                        // doFinally runs after both success and error, so the password dialog and
                        // loading indicator close in either case.
                        AndroidUtilities.runOnUIThread {
                            passwordDialog.dismiss()
                            context.resetLoadingDialog()
                        }
                    }
                    .compose(RxSchedulers.mainThread())
                    .subscribe({ rsp ->
                        when (rsp.result) {
                            "ok" -> {
                                // The reply's wallet detail replaces the shared wallet info, and
                                // listeners get the new assets and info before the success dialog
                                // appears.
                                currentWalletInfo = rsp.coin_detail
                                NotificationCenter.getInstance(accountId).run {
                                    postNotificationName(NotificationCenter.walletAssetsDidUpdate, rsp.coin_detail.assets)
                                    postNotificationName(NotificationCenter.walletInfoDidUpdate, rsp.coin_detail)
                                }
                                context.showConfirmDialog(
                                    LocaleController.getString("success", R.string.wallet_withdraw_success),
                                    LocaleController.getString("viewDetail", R.string.wallet_view_detail),
                                    DialogInterface.OnClickListener { dialog, which ->
                                        dialog.dismiss()
                                        openWalletUrl(rsp.orderdetail_url, context, true)
                                    },
                                    LocaleController.getString("ok", R.string.OK),
                                    DialogInterface.OnClickListener { _, _ ->
                                        context.finishFragment()
                                    })
                            }
                            "pending" -> {
                                // A pending withdrawal is reported as a success, and the screen
                                // closes once the alert is dismissed.
                                context.showAlertWithDismiss(
                                    LocaleController.getString("success", R.string.wallet_withdraw_success),
                                    DialogInterface.OnDismissListener {
                                        context.finishFragment()
                                    })
                            }
                            else -> {
                                // This error code offers password recovery or a retry. Retry
                                // clears and reopens the same dialog, whose callback sends a new
                                // request.
                                if (rsp.e == 100010) {
                                    context.showConfirmDialog(
                                        rsp.message,
                                        LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            context.presentFragment(WalletEmailVerifyFragment())
                                        },
                                        LocaleController.getString("Retry", R.string.Retry),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            passwordDialog.clearInput()
                                            dialog.dismiss()
                                            passwordDialog.show()
                                        })
                                } else {
                                    // Any other result shows the failure alert and closes the
                                    // screen on dismiss.
                                    context.showAlertWithDismiss(
                                        LocaleController.getString("failed", R.string.wallet_withdraw_failed),
                                        DialogInterface.OnDismissListener {
                                            context.finishFragment()
                                        })
                                }
                            }
                        }
                    }, {
                        AndroidUtilities.runOnUIThread {
                            // An error whose message is "100020" opens the set-password dialog;
                            // any other error shows its message.
                            if ("100020" == it.message) {
                                AndroidUtilities.showSetWalletPasswordDialog(context, null)
                            } else {
                                context.showAlert(it.message)
                            }
                        }
                    })
            }
        })
        // The request is sent only from the dialog callback, after the user enters a password.
        passwordDialog.show()
    }

    fun onChainSelected(chain: WalletInfo.CoinInfo.Chain) {
        selectedChain.set(chain)
        // A chain change resets the fee to the chain's minimum, then the fee and all checks are
        // recomputed.
        fee.set(minFeeText())
        updateMemoRequired()
        // The listener ignores its arguments, so null and 0 simply force a full recalculation.
        recalcListener.onPropertyChanged(null, 0)
    }

    fun setAddress(addr: String) {
        // Once setCoin has attached the listener, this triggers a recalculation like any other
        // edit.
        address.set(addr)
    }


    fun setCoin(coin: WalletInfo.CoinInfo) {
        // The chosen symbol is also saved in AppConfig.
        AppConfig.instance.setCoinSymbol(coin.symbol)
        selectedCoin.set(coin)
        // Old chain options are removed before the new coin's chains are added.
        context.clearChainOptions()
        // With several chains the first one is selected and every chain is offered with its index.
        // With one chain it is selected and the selector is hidden. With none, the selector and
        // the chain stay as they were.
        if (coin.chains.size > 1) {
            chainSelectorVisible.set(true)
            coin.chains.forEachIndexed { i, entity ->
                if (i == 0) {
                    selectedChain.set(entity)
                }
                context.addChainOption(entity, i)
            }
        } else {
            if (coin.chains.size == 1) {
                selectedChain.set(coin.chains[0])
                chainSelectorVisible.set(false)
            }
        }
        // Runs after the chain is set, because both the memo rule and the minimum fee read
        // currentChain.
        updateMemoRequired()
        fee.set(minFeeText())
        // Reset first so a coin with no matching asset shows zero instead of the previous coin's
        // balance.
        balance.set("0.0")
        val bal = currentWalletInfo.assets.balance.find { it.symbol == coin.symbol }
        if (bal != null) {
            balance.set(formatWithCoinScale(bal.amount, coin.symbol))
        }

        context.setAmountSymbol(coin.symbol)
        // The listener is attached here, so edits made before the first setCoin trigger no
        // recalculation.
        address.addOnPropertyChangedCallback(recalcListener)
        memo.addOnPropertyChangedCallback(recalcListener)
        amount.addOnPropertyChangedCallback(recalcListener)
        // Computes the initial state for the new coin before any user edit.
        recalcListener.onPropertyChanged(null, 0)
    }


    fun fillMaxAmount() {
        // Copies the whole balance; the fee is not subtracted, so the received amount shown is
        // balance minus fee.
        amount.set("${balance.get()}")
    }

    fun clearAddress() {
        address.set("")
    }

    fun clearMemo() {
        memo.set("")
    }

    /**
     * Empty clipboard text leaves the address unchanged.
     */
    fun pasteAddress() {
        val text = AndroidUtilities.getClipboardText(context.parentActivity)
        if (!text.isNullOrEmpty()) {
            address.set(text.toString())
        }
    }

    fun pasteMemo() {
        // Same rule as pasteAddress: an empty clipboard leaves the memo as it is.
        val text = AndroidUtilities.getClipboardText(context.parentActivity)
        if (!text.isNullOrEmpty()) {
            memo.set(text.toString())
        }
    }

    fun scanQrCode() {
        val qrScanActivity = QrScanActivity()
        val args = Bundle().also {
            // The scanner gets these flags plus a ScanInfo serialized to JSON with Gson.
            it.putBoolean("isBtc", true)
            it.putBoolean("resumeSensor", false)
            it.putString("scanJson", GsonBuilder().create().toJson(ScanInfo("", 1)))
        }
        qrScanActivity.arguments = args
        context.presentFragment(qrScanActivity)
    }
}
