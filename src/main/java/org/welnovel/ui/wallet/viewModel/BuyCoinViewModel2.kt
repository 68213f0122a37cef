/*
 * Drives a buy-coin screen by holding the selected coin, amount, payer name and pay method in
 * observable fields bound to BuyCoinBinding, and re-checking them whenever the amount or name
 * changes. CoinTypeAdapter lists the coins, and a tap on one goes to onCoinSelected, which reloads
 * that coin's pay methods, chains and prompts. Submitting runs a fixed chain: submitBuy asks
 * ensurePayMethod for a method, then checkUnpaidOrder, then validates the amount and name, then
 * calls submitOrder, which opens ConfirmPaymentFragment through openBuyFragment when an order
 * comes back. The shared currentPayMethodIndex is set by the picker and goes back to 0 after each
 * order attempt or coin change, so each new submission asks for a method again.
 */
package org.welnovel.ui.wallet.viewModel

import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.nio.charset.Charset
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BuyCoinManager
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.ViewUtils
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.databinding.BuyCoinBinding
import org.welnovel.messenger.databinding.BuyableCoinTypeBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.myviews.SelectionSet
import org.welnovel.ui.wallet.BuyCoinFragment2
import org.welnovel.ui.wallet.ConfirmPaymentFragment
import org.welnovel.ui.wallet.model.BuyCoinInfo
import org.welnovel.ui.wallet.model.CurrencyPickerData
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.formatTwoDecimals
import org.welnovel.ui.wallet.model.parseBigDecimalOrZero
import org.welnovel.ui.wallet.view.CurrencyChooseDialog

class BuyCoinViewModel2(
    val activity: BuyCoinFragment2,
    val binding: BuyCoinBinding
) : Observable.OnPropertyChangedCallback() {

    private val accountId = activity.currentAccount

    /**
     * One selection listener shared by every coin item's view model, so selecting one item can
     * affect the others.
     */
    private val selectionSet = SelectionSet()

    /**
     * Max/min hint text; it is filled by updateAmountPrompt and empty when the coin has no usable
     * range.
     */
    var amountPrompt = ObservableField<String>("")

    val amountInput = ObservableField<String>("")

    /**
     * Shows the selected coin's chain limits as "min - max", or is empty when the coin has no
     * chain info.
     */
    var rangePrompt = ObservableField<String>("")

    var amountLabel = ObservableField<String>(LocaleController.getString("PurchaseAmount", R.string.PurchaseAmount))

    var remark = ""
    var paySupport = ""

    /**
     * Pay methods of the selected coin; showPayPicker builds its choices from this array, and the
     * index the user picks is mapped back through it.
     */
    var payMethods: Array<WalletInfo.CoinInfo.PayMethod>? = null

    /**
     * Chains of the selected coin; submitOrder sends only the first entry's chain, or "default"
     * when the list is null or empty.
     */
    var coinChains: ArrayList<WalletInfo.CoinInfo.Chain>? = null

    /**
     * Holds the chosen method's number field, not its position in payMethods; 0 means no method is
     * chosen yet, and ensurePayMethod opens the picker in that case.
     */
    var currentPayMethodIndex = 0

    /**
     * Starts with the address saved for this account and is written back by saveWalletAddress only
     * after an order is created; its trimmed text is also what the payer-name check measures.
     */
    val walletAddress = ObservableField<String>(AppConfig.instance.getWalletAddress(activity.currentAccount))

    /**
     * Starts as an empty CoinInfo, so later get() calls usually see a value even before bindCoins
     * runs.
     */
    val selectedCoin = ObservableField<WalletInfo.CoinInfo>(WalletInfo.CoinInfo())

    // Keeps the amount input numeric and limits the number of decimal places to decimalScale
    val filters = arrayOf(object : InputFilter {
        // Accepts "0", a value like "0.xx", or a number with no leading zero and an optional
        // fraction, so input such as "007" is cut down to its first allowed match.
        var decimalRegex = Regex("(0\\.\\d*|[1-9]\\d*\\.?\\d*|0)")
        val digitRegex = Regex("\\d*")
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {

            // Deletions (blank source) and any edit while the field holds exactly "0" pass through
            // unfiltered.
            if (source == null || source.isBlank() || dest != null && "0" == dest.toString()) {
                return source ?: ""
            }

            var input = source
            // Text before and after the replaced range shows whether the field already has a
            // decimal point and how many digits follow it.
            val beforeDecimal = dest?.subSequence(0, dstart) ?: ""
            val afterDecimal = dest?.subSequence(dend, dest.length) ?: ""

            val dst = dest?.replaceRange(dstart, dend, source) ?: ""
            if (!AndroidUtilities.isEmpty(dst)) {
                if (beforeDecimal.contains('.') || afterDecimal.contains('.')) {
                    // A point already exists, so only the leading digits of the new text are kept;
                    // for example, typing ".5" into "1.2" keeps nothing.
                    input = digitRegex.find(source, 0)?.value ?: ""
                } else {
                    // A point typed after existing digits is matched as "." plus digits, because
                    // decimalRegex would not accept a value that starts with a point.
                    input = (if (beforeDecimal.isNotEmpty() && source[0] == '.') Regex("\\.\\d*") else decimalRegex).find(source, 0)?.value ?: ""
                }
            }
            // A scale of zero or less turns off the fraction-length limit, and only the regex
            // filtering above applies.
            if(decimalScale <= 0) return input

            // Inserted text has its own point, so its fraction is shortened. For example, pasting
            // "1.2345" into an empty field with scale 2 gives decimal ".2345", 0 + 5 - 1 = 4 > 2,
            // and the text is cut to "1.23".
            if(input.contains(".")){
                val decimalCount = input.indexOf(".")
                val decimal = input.subSequence(decimalCount, input.length)
                val count = afterDecimal.length
                // Digits already after the cursor exceed the scale, so only the integer part of
                // the inserted text is kept.
                if(count > decimalScale) return input.substring(0, decimalCount)
                if(count + decimal.length - 1 > decimalScale ){
                    val newDecimalCount = decimalScale - count;
                    input = input.subSequence(0, decimalCount + 1 + newDecimalCount)
                }
            } else {
                // Digits typed after an existing point share the remaining fraction slots. For
                // example, dest "12.3" with "45" typed at the end leaves 2 - (4 - 2 - 1 + 0) = 1
                // slot, so only "4" is inserted and the field shows "12.34".
                if(beforeDecimal.contains(".")){
                    val decimalCount = beforeDecimal.indexOf(".")
                    val newDecimalCount = decimalScale - (beforeDecimal.length - decimalCount - 1 + afterDecimal.length)
                    if(newDecimalCount < 0 ) return ""
                    if(newDecimalCount < input.length) return input.subSequence(0, newDecimalCount )
                }
            }
            return input
        }
    })

    /**
     * The filter reads this on every keystroke, so changing it affects the next edit without
     * rebuilding the filter.
     */
    var decimalScale = 2
    val coinAdapter = CoinTypeAdapter()
    /**
     * Despite its name, this is set by updateSubmitState to "amount valid and payer name valid",
     * and showPayPicker uses it to decide whether to continue submitting.
     */
    val payerNameNeeded = ObservableBoolean(false)
    /**
     * Unit price text from buildUnitPriceText, rebuilt whenever the selected coin changes.
     */
    val unitPriceText = ObservableField<String>("")
    /**
     * Shows "place order" while the amount is empty and the estimated payment once an amount is
     * typed.
     */
    val submitText = ObservableField<String>(LocaleController.getString("PlaceOrder", R.string.PlaceOrder))

    /**
     * Tokens of createOrder requests still in flight; the loading dialog's cancel action removes a
     * token and cancels that request.
     */
    val requests = ArrayList<Int>()

    /**
     * Carries the order number, either from an unpaid-order check or from a newly created order,
     * into openBuyFragment.
     */
    var orderSummary = BuyCoinManager.CreateOrderResponse()

    /**
     * Currency used both to look up the coin price and in the unit price text.
     */
    var currency: String = "CNY"

    /**
     * Changes to payerNameNeeded also reach onPropertyChanged, but they match neither of its
     * branches and have no effect.
     */
    init {
        amountInput.addOnPropertyChangedCallback(this)
        payerNameNeeded.addOnPropertyChangedCallback(this)
        walletAddress.addOnPropertyChangedCallback(this)
    }

    /**
     * With scrollNow false, positions up to 5 are scrolled to as they are, and larger positions
     * scroll two items further (8 goes to 10) so the items after the selected one also show.
     * Scroll errors are swallowed.
     */
    private fun scrollToIndex(index: Int, scrollNow: Boolean) {
        try {
            if (scrollNow) {
                binding.coinListView.scrollToPosition(index)
            } else {
                if (index <= 5) {
                    binding.coinListView.scrollToPosition(index)
                } else {
                    val scrollIndex = if (index + 1 >= 5) {
                        index + 2
                    } else {
                        index - 2
                    }
                    binding.coinListView.scrollToPosition(scrollIndex)
                }
            }
        } catch (ignore: Exception) {}
    }

    /**
     * Only strings with a point are trimmed: "100.0" becomes "100" and "0.50" becomes "0.5", while
     * "100" stays as it is.
     */
    private fun trimTrailingZeros(value: String): String {
        return if (value.contains('.')) value.trimEnd('0').trimEnd('.') else value
    }

    /**
     * The prompt is filled only when min is below max and min is non-zero. The format receives
     * max first, then min.
     */
    private fun updateAmountPrompt() {
        val coin = selectedCoin.get() ?: return
        val minValue = coin.minAmount()
        val maxValue = coin.maxAmount()
        if (minValue < maxValue && minValue != 0f) {
            val prompt = LocaleController.getString("BuyAmountPrompt",R.string.BuyAmountPrompt )
            amountPrompt.set(
                String.format(
                    prompt,
                    trimTrailingZeros(maxValue.toString()),
                    trimTrailingZeros(minValue.toString())
                )
            )
        } else {
            amountPrompt.set("")
        }
    }

    /**
     * The error view appears only for a non-empty, invalid amount, so an empty field shows no
     * error.
     */
    private fun updateSubmitState() {
        val amountValid = isAmountValid()
        val emptyAmount = binding.amountInputView.text.toString() == ""
        binding.amountErrorView.visibility = if (!amountValid && !emptyAmount) View.VISIBLE else View.GONE
        payerNameNeeded.set(amountValid && isPayerNameValid())
    }

    /**
     * Returns the coin whose type matches, else the first coin, else a new empty CoinInfo, so the
     * result is never actually null.
     */
    private fun findCoinByType(defaultCoinType: String?, coins: List<WalletInfo.CoinInfo>): WalletInfo.CoinInfo? {
        var selectedCoin: WalletInfo.CoinInfo? = null
        if (!defaultCoinType.isNullOrEmpty()) {
            for (coin in coins) {
                if (coin.coinType == defaultCoinType) {
                    selectedCoin = coin
                    break
                }
            }
        }
        if (selectedCoin == null && coins.isNotEmpty()) {
            selectedCoin = coins[0]
        }
        if (selectedCoin == null) {
            selectedCoin = WalletInfo.CoinInfo()
        }
        return selectedCoin
    }

    /**
     * Runs when the coin list arrives; its updates mirror onCoinSelected for the default coin, but
     * it keeps the current pay method index.
     */
    fun bindCoins(coins: List<WalletInfo.CoinInfo>, defaultCoinType: String) {
        val selectedCoinInfo = findCoinByType(defaultCoinType, coins)
        if (selectedCoinInfo != null) {
            payMethods = selectedCoinInfo.payConfig.payList
            coinChains = selectedCoinInfo.chains
            paySupport = selectedCoinInfo.payConfig.paySupport
            // paySupport is assigned first, so isBizhuanPay here sees the new coin's value.
            payerNameNeededLiveDate.set(isBizhuanPay())
            selectedCoin.set(selectedCoinInfo)
            unitPriceText.set(buildUnitPriceText())
            coinAdapter.replaceCoins(coins)
            // With zero or one coin there is nothing to choose from, so the list is hidden.
            binding.coinListView.visibility =
                if (coins.size <= 1) View.GONE else View.VISIBLE
            val chainInfo = selectedCoinInfo.chainInfo()
            if (chainInfo != null) {
                rangePrompt.set(
                    String.format(
                        "%s - %s",
                        chainInfo.min,
                        chainInfo.max
                    )
                )
            } else {
                rangePrompt.set("")
            }
            scrollToCoin(coins, defaultCoinType)
        }
        updateAmountPrompt()
        updatePayerNameState()
        updatePayerHint()
    }

    /**
     * Typing an amount updates the estimated-payment label and re-checks submit state; a change to
     * the name or address only re-checks submit state.
     */
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        if (sender == amountInput) {
            val amount = amountInput.get()
            if (!amount.isNullOrEmpty()) {
                // Estimate = amount × price in currency, formatted by formatTwoDecimals: for
                // example, "2.5" at a price of "7.10" gives 17.750 before formatting.
                val inputValue = BigDecimal(amount)
                val priceStr = selectedCoin.get()?.getPrice(currency)
                // A missing price, or one whose value is zero, shows "--" in the
                // estimate.
                if (priceStr.isNullOrEmpty()) {
                    submitText.set(LocaleController.formatString("EstimatedPayment", R.string.EstimatedPayment, "--"))
                } else if (parseBigDecimalOrZero(priceStr).compareTo(BigDecimal.ZERO) == 0) {
                    submitText.set(LocaleController.formatString("EstimatedPayment", R.string.EstimatedPayment, "--"))
                } else {
                    submitText.set(
                        LocaleController.formatString(
                            "EstimatedPayment",
                            R.string.EstimatedPayment,
                            formatTwoDecimals(inputValue.multiply(parseBigDecimalOrZero(priceStr)).toPlainString())
                        )
                    )
                }
            } else {
                submitText.set(LocaleController.getString("PlaceOrder", R.string.PlaceOrder))
            }
            updateSubmitState()
        } else if (sender == walletAddress) {
            updateSubmitState()
        }
    }

    /**
     * Falls back to position 0 when no coin of that type is in the list.
     */
    private fun scrollToCoin(list: List<WalletInfo.CoinInfo>, coin: String?) {
        val size = list.size
        var index = 0
        for (i in 0 until size) {
            if (list[i].coinType == coin) {
                index = i
                break
            }
        }
        scrollToIndex(index, true)
    }

    /**
     * Runs when a coin item is tapped: it switches the selected coin and recomputes its price
     * text, range, pay methods and prompts.
     */
    private fun onCoinSelected(viewHolder: BuyableCoinTypeBinding, position: Int) {
        ViewUtils.hideKeyboard(binding.amountInputView)
        selectedCoin.set(viewHolder.model)
        unitPriceText.set(buildUnitPriceText())
        val chainInfo = selectedCoin.get()?.chainInfo()
        if (chainInfo != null) {
            rangePrompt.set(
                String.format("%s - %s", chainInfo.min, chainInfo.max)
            )
        } else {
            rangePrompt.set("")
        }
        // Clearing the method index makes the next submit open the picker with the new coin's pay
        // methods.
        currentPayMethodIndex = 0
        paySupport = ""
        remark = ""
        // If payConfig is null, payMethods and coinChains keep their earlier values while
        // paySupport stays empty.
        selectedCoin.get()?.let { coin ->
            coin.payConfig?.also {
                payMethods = it.payList
                paySupport = it.paySupport
                coinChains = coin.chains
            }
        }
        // Pay state is refreshed before the submit check so updateSubmitState judges the name
        // against the new coin's requirement.
        scrollToIndex(position, false)
        updatePayerNameState()
        updatePayerHint()
        updateSubmitState()
        updateAmountPrompt()
    }

    /**
     * Shows "--" when the price is missing or formats to empty; the coin type goes in the last
     * slot of the format.
     */
    private fun buildUnitPriceText(): String {
        val priceStr = selectedCoin.get()?.getPrice(currency) ?: ""
        val unitPrice = formatTwoDecimals(priceStr)
        return LocaleController.formatString(
            "BuyCoinUnitPrice",
            R.string.BuyCoinUnitPrice,
            if (unitPrice.isNullOrEmpty()) "--" else unitPrice,
            currency,
            selectedCoin.get()?.coinType
        )
    }

    /**
     * True only when paySupport is "bizhuan"; it controls whether a payer name is needed, its
     * hint, and the red star.
     */
    var payerNameNeededLiveDate = ObservableBoolean(true)
    val payerNameHintLiveData = ObservableField<String>(
        LocaleController.getString("YourBankAccoountName", R.string.YourBankAccoountName)
    )
    val fillPayerHintSpannableStringBuilder = ObservableField<SpannableStringBuilder>(SpannableStringBuilder())
    val busy = ObservableField<Boolean>(false)

    private fun isBizhuanPay(): Boolean = paySupport == "bizhuan"

    /**
     * When no name is needed this always passes. Otherwise the trimmed text must be at least 4
     * bytes in GBK, so "Wang" or two CJK characters pass, while "Li" fails.
     */
    private fun isPayerNameValid(): Boolean {
        if (!payerNameNeededLiveDate.get()) return true

        val name = walletAddress.get()?.trim() ?: ""
        if (name.isEmpty()) return false

        val gbkBytes = name.toByteArray(Charset.forName("GBK"))
        return gbkBytes.size >= 4
    }

    /**
     * The hint text is empty whenever no payer name is needed.
     */
    private fun updatePayerNameState() {
        payerNameNeededLiveDate.set(isBizhuanPay())
        payerNameHintLiveData.set(
            if(payerNameNeededLiveDate.get())
                LocaleController.getString("YourBankAccoountName", R.string.YourBankAccoountName)
            else ""
        )
    }

    /**
     * Returns false after opening the picker; the picker callback then calls submitBuy again once
     * a method is chosen and the form is ready.
     */
    private fun ensurePayMethod(): Boolean {
        if (currentPayMethodIndex == 0) {
            showPayPicker()
            return false
        }
        return true
    }

    /**
     * A red "*" is put before the hint only when the name is needed; otherwise the span covers an
     * empty range.
     */
    private fun updatePayerHint() {
        val builder = SpannableStringBuilder(if (payerNameNeededLiveDate.get()) "*" else "")
        builder.setSpan(
            ForegroundColorSpan(0xffff0000.toInt()),
            0, if (payerNameNeededLiveDate.get()) 1 else 0,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(
            LocaleController.getString(
                "FillPayerName",
                R.string.FillPayerName
            )
        )
        fillPayerHintSpannableStringBuilder.set(builder)
    }

    /**
     * Amount must parse and fall within the chain's [min, max], limits included. With min "10" and
     * max "500", "5" fails, while "10" and "500" pass.
     */
    private fun isAmountValid(): Boolean {
        val inputAmount = amountInput.get()
        val coinInfo = selectedCoin.get()
        var inputVal: BigDecimal? = null
        var min: BigDecimal? = null
        var max: BigDecimal? = null
        val chainLimit = coinInfo?.chainInfo()
        if (chainLimit != null) {
            try {
                // If either limit fails to parse, one of min or max stays null, and the range
                // check below is skipped.
                max = BigDecimal(chainLimit.max)
                min = BigDecimal(chainLimit.min)
            } catch (ex: Exception) {
                FileLog.x(ex)
            }
        }
        if (inputAmount != null) {
            try {
                inputVal = BigDecimal(inputAmount)
            } catch (ex: Exception) {}
        }
        if (inputVal == null) return false
        // Without usable limits, any amount greater than zero is accepted, and "0" or an
        // unparsable amount is rejected.
        if (min == null || max == null)return inputVal.compareTo(BigDecimal.ZERO) > 0
        if (inputVal.compareTo(min) < 0 || inputVal.compareTo(max) > 0) return false
        return true
    }

    /**
     * Sends the order; it is reached only from submitBuy, after the pay method, unpaid check,
     * amount and name have all passed.
     */
    private fun submitOrder() {
        if (!AndroidUtilities.isNetworkAvailable(activity.parentActivity)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure))
            return
        }
        val manger = BuyCoinManager(accountId)
        val coinType = selectedCoin.get()?.coinType ?: ""
        val chain = if (coinChains != null && coinChains!!.isNotEmpty()) coinChains!![0].chain else "default"
        // The amount is sent as a Float parsed from the input, and currentPayMethodIndex goes as
        // the chosen method number.
        val reqToken = manger.createOrder(
            BuyCoinManager.CreateOrderRequest(
                coinType,
                amountInput.get()?.toFloat() ?: 0f,
                2,
                null,
                chain,
                walletAddress.get()?.trim() ?: "",
                paySupport,
                currentPayMethodIndex,
            )
        ) { error: TLRPC.TL_error?, response, order ->
                activity.dismissProgressDialog()
                // Any server response clears the method index. An unpaid-order response shows the
                // unpaid view; any other response shows the error view and its message.
                if (response != null) {
                    resetPending()
                    // 104007: the user still has an unpaid order
                    if (response.e != 104007) {
                        binding.unpaidOrderView.visibility = View.GONE
                        binding.errorView.visibility = View.VISIBLE
                        activity.showErrorMessage(response.message)
                    } else {
                        binding.unpaidOrderView.visibility = View.VISIBLE
                        binding.errorView.visibility = View.GONE
                    }
                } else if (error != null) {
                    resetPending()
                    activity.showErrorMessage(error.text)
                }
                // Only a returned order saves the address, stores the summary and moves on to
                // payment confirmation.
                if (order != null) {
                    saveWalletAddress()
                    orderSummary = order
                    openBuyFragment()
                }
        }
        requests.add(reqToken)
        // Cancelling the loading dialog drops the token and cancels the network request, so the
        // callback above should not run for it.
        activity.showLoading(true) {
            requests.remove(reqToken)
            ConnectionsManager.getInstance(accountId).cancelRequest(reqToken, false)
        }
    }

    /**
     * Nothing is shown when there are no pay methods, and submission then stops silently because
     * the index stays 0.
     */
    private fun showPayPicker() {
        val pickers = ArrayList<CurrencyPickerData>()
        payMethods?.let {
            for (method in it) {
                pickers.add(CurrencyPickerData(method.name, method.payIconUrl))
            }
        }
        if (pickers.isEmpty()) return
        val helper = CurrencyChooseDialog(activity.parentActivity, false)
        helper.dialogTitle = LocaleController.getString("PaymentWay", R.string.PaymentWay)
        // The dialog is shown before its callback is attached; the callback runs when the user
        // picks an entry.
        activity.showDialog(helper.showCurrencies(pickers))
        helper.setCallbackNotNull(object : NotificationCallback {
            override fun onResult(vararg args: Any) {
                payMethods?.let {
                    if (it.isNotEmpty()) {
                        // The picked row maps to its method's number, which becomes the index sent
                        // with the order.
                        currentPayMethodIndex = it[helper.selectedIndex].number
                        // Submission resumes only if the amount and name were valid at the last
                        // check; otherwise the choice is simply stored.
                        if (payerNameNeeded.get()) {
                            submitBuy()
                        }
                    }
                }
                helper.dismiss()
            }
        })
    }

    /**
     * Offered when checkUnpaidOrder reports an open order; the positive button opens the order
     * page.
     */
    fun showUnpaidDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(activity.parentActivity, 0, Theme.getColor("dialogBackgroundForWallet"))
        builder.setMessage(LocaleController.getString("HasUnpaidOrder", R.string.HasUnpaidOrder))
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        builder.setPositiveButton(LocaleController.getString("goToCheck", R.string.goToCheck)) { _, _ ->
            openOrderPage()
        }
        activity.showDialog(builder.create())
    }

    private fun saveWalletAddress() {
        AppConfig.instance.saveWalletAddress(activity.currentAccount, walletAddress.get()?.trim() ?: "")
    }

    /**
     * autoSubmit is set and the order number comes from orderSummary. The method index is cleared
     * afterwards so a later purchase asks for a method again.
     */
    private fun openBuyFragment() {
        val args = Bundle()
        args.putSerializable("buyInfo", BuyCoinInfo().also {
            it.payType = paySupport
            it.orderNo = orderSummary.orderNo
            it.autoSubmit = true
        })
        val payment = ConfirmPaymentFragment()
        payment.arguments = args
        AndroidUtilities.runOnUIThread { activity.presentFragment(payment) }
        currentPayMethodIndex = 0
    }

    /**
     * Enables and focuses the payer-name input, and places the cursor at the end of its text.
     */
    fun focusAmountInput() {
        binding.payerNameInputView.isEnabled = true
        binding.payerNameInputView.requestFocus()
        binding.payerNameInputView.setSelection(binding.payerNameInputView.text?.length ?: 0)
    }

    fun resetPending() {
        currentPayMethodIndex = 0
    }

    /**
     * Steps run in order: pay method, network, unpaid-order check, empty amount, payer name, then
     * submitOrder; each failing step shows a prompt and stops.
     */
    fun submitBuy() {
        if (!ensurePayMethod()) return
        if (!AndroidUtilities.isNetworkAvailable(activity.parentActivity)) {
            AndroidUtilities.showToast(
                LocaleController.getString(
                    "networkConnectFailure",
                    R.string.networkConnectFailure
                )
            )
            return
        }
        checkUnpaidOrder {
            if (it != null && it.isNotEmpty()) {
                // The flag comes from checkUnpaidOrder: true means an unpaid order already exists
                // for this coin type.
                if (it[0] as Boolean) {
                    showUnpaidDialog()
                } else {
                    // A null amount skips every remaining check, and nothing is submitted.
                    amountInput.get()?.let {
                        if (AndroidUtilities.isEmpty(it)) {
                            AndroidUtilities.showToast(LocaleController.getString("ErrorForBuyQuantity", R.string.ErrorForBuyQuantity))
                            binding.amountInputView.requestFocus()
                            return@checkUnpaidOrder
                        }
                        if (!isPayerNameValid()) {
                            AndroidUtilities.showToast(LocaleController.getString("NameCantEmpty", R.string.NameCantEmpty))
                            binding.payerNameInputView.requestFocus()
                            return@checkUnpaidOrder
                        }
                        submitOrder()
                    }
                }
            }
        }
    }

    /**
     * The callback gets one Boolean, true only when checkRes is 1 and an order number is present.
     * That order number is kept in orderSummary. If no coin is selected or no response arrives,
     * the callback is never called; a failed check shows its error instead.
     */
    fun checkUnpaidOrder(callback: NotificationCallback?) {
        val coinInfo = selectedCoin.get() ?: return
        BuyCoinManager(activity.currentAccount).checkUnpaidOrder(coinInfo.coinType) { err, status, response ->
            response?.let {
                // An unpaid order counts only with checkRes 1 and a non-empty order number; e.g.
                // checkRes 1 with an empty number reports false.
                val hasUnpaid = it.checkRes == 1 && it.orderData.orderNo.length > 0
                if (hasUnpaid) {
                    FileLog.o("has unpaid order")
                    orderSummary.orderNo = it.orderData.orderNo
                }
                callback?.onResult(hasUnpaid)
            }
            if (response == null) {
                (status?.message ?: err?.text)?.let { activity.showErrorMessage(it) }
            }
        }
    }

    /**
     * Does nothing when the order URL is empty; otherwise it opens the URL with the theme applied.
     */
    fun openOrderPage() {
        if (currentWalletInfo.buycoins_order_url.length > 0) {
            val args = Bundle()
            args.putString("url", UrlConfig.applyTheme(currentWalletInfo.buycoins_order_url))
            activity.presentFragment(VirtualCurrencyActivity(args))
        }
    }

    /**
     * The address row is hidden only when the field's text is exactly empty.
     */
    fun walletAddressVisibility(): Int {
        return if (walletAddress.get().toString() == "") View.GONE else View.VISIBLE
    }

    /**
     * Only hides the keyboard.
     */
    fun showOrderHelp() {
        AndroidUtilities.hideKeyboard(activity.fragmentView)
    }

    /**
     * Lists the buyable coins. Each row is highlighted when its coin type equals the selected
     * coin's type, and taps go to onCoinSelected.
     */
    inner class CoinTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val coins = ArrayList<WalletInfo.CoinInfo>()
        private var tokenLiveData = ObservableField<Int>()

        /**
         * Clears and notifies the old range first, then adds the new coins and refreshes
         * everything.
         */
        fun replaceCoins(data: List<WalletInfo.CoinInfo>) {
            val oldSize = coins.size
            coins.clear()
            notifyItemRangeChanged(0, oldSize)
            coins.addAll(data)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = coins.size

        /**
         * The position is stored in the item tag, and the selection state is pushed through the
         * row's listener each time a row is bound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewHolder = DataBindingUtil.getBinding<BuyableCoinTypeBinding>(holder.itemView)
            itemViewHolder?.let {
                holder.itemView.tag = position
                it.model = coins[position]
                it.viewModel?.let { model ->
                    model.listener?.setSelected(model, coins[position].coinType == selectedCoin.get()?.coinType)
                }
                it.executePendingBindings()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val binding = DataBindingUtil.inflate<BuyableCoinTypeBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_buyable_coin_type,
                parent,
                false
            )
            // The tap handler passes tokenLiveData's value, or 0 when it holds nothing, as the
            // position used for scrolling.
            val bindVM = SelectableItemViewModel(tokenLiveData) {
                onCoinSelected(binding, tokenLiveData.get() ?: 0)
            }
            // Every row gets the same selectionSet as its listener.
            bindVM.listener = selectionSet
            binding.viewModel = bindVM
            return CoinViewHolder(binding.root)
        }

        inner class CoinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

}
