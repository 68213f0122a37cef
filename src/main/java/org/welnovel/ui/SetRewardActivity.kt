/*
 * Lets the user pick a coin type and a min–max reward amount for a channel message, then sends
 * that range to the server. createView builds an error banner, a currency row, two amount inputs
 * and a confirm button, then starts loadCoinList. The loaded coins preselect the first coin and
 * fill a bottom sheet that opens from the currency row. Every edit to either input reparses both
 * amounts into shared fields and runs validateRange. That check either shows an error and disables
 * confirm, or hides the error and enables it. Confirm sends the selected coin and the stored
 * amounts as JSON and closes the screen on success.
 */
package org.welnovel.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AwardConfig
import org.welnovel.messenger.CoinRewardRange
import org.welnovel.messenger.DecimalDigitsInputFilter
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.RewardDetailCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.showToast
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.tgnet.ApiTypes

class SetRewardActivity : BaseFragment() {

    /**
     * Set in createView; showCoinPicker dereferences it with !!, so the coin list must only load
     * after createView has stored it.
     */
    private var context: Context? = null

    private var currencyCell: RewardDetailCell? = null
    private var minItem: RewardDetailCell? = null
    private var maxItem: RewardDetailCell? = null
    private var confirmButton: Button? = null
    private var errorView: TextView? = null

    /**
     * Built when the coin list arrives; until then it is null and a tap on the currency row passes
     * null to showDialog.
     */
    private var coinPopup: AlertDialog3.BottomSheetBuilder? = null
    /**
     * minAmount and maxAmount hold the last parsed input values, with blank or unparsable text
     * read as 0.0; updateView revalidates with them and submitReward sends them.
     */
    private var minAmount: Double = 0.0
    private var maxAmount: Double = 0.0
    private var progressDialog: LottieLoadingDialog? = null

    /**
     * Null until the coin list loads; while null, validateRange reports the "select a coin" error
     * instead of checking amounts.
     */
    private var selectedCoin: AwardConfig.AwardCoinConfig? = null
    /**
     * -1 marks a missing argument; onFragmentCreate refuses to open the screen if chatId or
     * messageId keeps it.
     */
    private var chatId: Int = -1
    private var accessHash: Long = -1
    private var messageId: Int = -1
    /**
     * Filled with chatId and accessHash in createView and used as the peer of both the load and
     * the submit request.
     */
    private var channelRef = TLRPC.TL_inputChannel()

    /**
     * Also disables confirm, so any failed check in validateRange blocks submitting until a later
     * check passes.
     */
    private fun showError(errorMessage: String) {
        errorView?.visibility = View.VISIBLE
        errorView?.text = errorMessage
        updateConfirmButton(true)
    }

    /**
     * Picks one of four backgrounds by theme and state; the text is black only when the button is
     * enabled in dark theme, and white in every other case.
     */
    private fun updateConfirmButton(disabled: Boolean) {
        confirmButton?.isEnabled = !disabled
        confirmButton?.setTextColor(
            Color.parseColor(if ((!disabled) && Theme.isDarkTheme()) "#000000" else "#ffffff"))
        confirmButton?.setBackgroundResource(
            if (Theme.isDarkTheme())
                if (disabled) R.drawable.award_btn_disable_dark else R.drawable.award_btn_normal_dark
            else
                if (disabled) R.drawable.award_btn_disable else R.drawable.award_btn_normal)
    }

    /**
     * Does nothing until a coin is selected. After that, the inputs accept only as many decimal
     * places as the coin's decimal, and the hints show the coin's limits.
     */
    private fun refreshCells() {
        val coinData = this.selectedCoin ?: return
        minItem?.setInputFilters(arrayOf(
            DecimalDigitsInputFilter().setDecimalPlaces(coinData.decimal)))
        maxItem?.setInputFilters(arrayOf(
            DecimalDigitsInputFilter().setDecimalPlaces(coinData.decimal)))
        currencyCell?.setValues(LocaleController.getString("Currency", R.string.reward_currency),
            coinData.cointype)
        minItem?.setInputHint(coinData.min)
        maxItem?.setInputHint(coinData.max)
    }

    /**
     * One watcher is shared by both inputs, so a change in either one reparses both amounts.
     */
    private val WatchListener = object : TextWatcher {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Example: min "1.5" and max "" give minAmount 1.5 and maxAmount 0.0; with a coin
            // range of 1 to 100, validateRange then reports min > max.
            val minStr = minItem?.let {
                if (it.inputText.isNotEmpty()) it.inputText else "0.00"
            } ?: "0.00"
            minAmount = minStr.toDoubleOrNull() ?: 0.0
            val maxStr = maxItem?.let {
                if (it.inputText.isNotEmpty()) it.inputText else "0.00"
            } ?: "0.00"
            maxAmount = maxStr.toDoubleOrNull() ?: 0.0
            validateRange(minAmount, maxAmount)
        }
    }

    /**
     * Checks run in order and the first failure wins. Example: with a coin range of 1 to 100, min
     * 5 and max 200 report "too large", while min 0.5 reports "too small" whatever max is.
     */
    private fun validateRange(min: Double, max: Double) {
        val coinData = this.selectedCoin
        if (coinData != null) {
            if (min < coinData.min.toDouble()) {
                showError(LocaleController.getString("tooSmall", R.string.reward_error_too_small))
                return
            }
            if (max > coinData.max.toDouble()) {
                showError(LocaleController.getString("tooLarge", R.string.reward_error_too_large))
                return
            }
            if (min > max) {
                showError(
                    LocaleController.getString("min>max", R.string.reward_error_min_bigger_than_max)
                )
                return
            }
            if (max < min) {
                showError(
                    LocaleController.getString("max<min", R.string.reward_error_max_bigger_than_min)
                )
                return
            }
            // Catches zero when the coin's own minimum allows it, for example a min of "0".
            if ((min == 0.0) || (max == 0.0)) {
                showError(LocaleController.getString("cantbe0", R.string.reward_error_amount_cant_be_0))
                return
            }
            // Reached only when every check passes; this is the one path that enables confirm.
            hideError()
        } else {
            showError(LocaleController.getString("select", R.string.reward_error_select_coin))
        }
    }

    /**
     * Uses the stored minAmount and maxAmount, not the live input text, and the coin currently
     * selected.
     */
    @SuppressLint("CheckResult")
    private fun submitReward() {
        // Without a selected coin, only a toast is shown and no request is sent.
        val coin = this.selectedCoin ?: return showToast("You must select a coin type")

        // The range travels as Gson JSON in a TL_captchaAnswer's data, built from the coin type,
        // then maxAmount, then minAmount.
        val request = ApiTypes.PeerConfigUpdate().apply {
            id = (messageId)
            peer = (channelRef)
            config = TLRPC.TL_captchaAnswer().apply {
                data = Gson().toJson(
                    CoinRewardRange(coin.cointype, this@SetRewardActivity.maxAmount,
                        this@SetRewardActivity.minAmount))
            }
        }

        // The progress dialog shows on subscribe and is dismissed in doFinally after success,
        // error or disposal; an error is only logged, so the screen stays open.
        this.connectionsManager
            .rxRequest(request)
            .compose(RxSchedulers.applySchedulers())
            .doOnSubscribe { showDialogOnSubscribe() }
            .doFinally { dismissDialogOnTerminate() }
            .subscribe(::acceptSubmitResult, SubmitErrorLogger::invoke)
    }

    private fun showDialogOnSubscribe() {
        progressDialog?.show()
    }

    private fun dismissDialogOnTerminate() {
        progressDialog?.dismiss()
    }

    /**
     * The cast is needed because the subscriber receives Any; a successful reply closes the
     * screen.
     */
    private fun acceptSubmitResult(response: Any) {
        FileLog.d((response as TlObject).toString())
        finishFragment()
    }

    @SuppressLint("CheckResult")
    private fun loadCoinList() {
        ApiTypes.PeerConfigReset().apply {
            id = (messageId)
            peer = (channelRef)
            config = TLRPC.TL_captchaAnswer()
        }
            .let(this.connectionsManager::rxRequest)
            .map(CoinListParser::invoke)
            .compose(RxSchedulers.applySchedulers())
            .map(CoinListValidator::invoke)
            .doOnSubscribe { showDialogOnLoadStart() }
            .doFinally { dismissDialogOnLoadEnd() }
            .subscribe(::acceptLoadResult, LoadCoinsErrorLogger::invoke)
    }

    private fun showDialogOnLoadStart() {
        progressDialog?.show()
    }

    private fun dismissDialogOnLoadEnd() {
        progressDialog?.dismiss()
    }

    /**
     * Only reached after CoinListValidator has passed, so coins holds at least one entry.
     */
    private fun acceptLoadResult(coinList: Any) {
        FileLog.d((coinList as AwardConfig).toString())
        this.showCoinPicker(coinList.coins)
    }

    private fun hideError() {
        errorView?.visibility = View.GONE
        updateConfirmButton(false)
    }

    /**
     * Indexing the first coin relies on the validator's non-empty guarantee; the sheet is only
     * built here and shown later by onCurrencyClick.
     */
    private fun showCoinPicker(coinList: ArrayList<AwardConfig.AwardCoinConfig>) {
        selectedCoin = coinList[0]
        refreshCells()
        val context = context!!

        coinPopup = AlertDialog3.BottomSheetBuilder(context).also { builder ->
            val container = LinearLayout(context).also {
                it.orientation = LinearLayout.VERTICAL
                // One centred row per coin, each 45 high; tapping a row selects that coin.
                coinList.forEach { coin ->
                    TextView(context).also { text ->
                        text.textSize = AndroidUtilities.dp(5f).toFloat()
                        text.gravity = Gravity.CENTER
                        text.text = coin.cointype
                        text.setTextColor(Theme.getColor("moment_itemContentText"))
                        text.setOnClickListener { view -> onCoinPicked(coin, view) }
                    }.also { view ->
                        it.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 45))
                    }
                }
            }

            builder.setCustomView(container)
        }
    }

    /**
     * Replaces the selection, re-applies that coin's decimal filter and hints, then closes the
     * sheet and revalidates.
     */
    private fun onCoinPicked(coin: AwardConfig.AwardCoinConfig, view: View) {
        selectedCoin = coin
        refreshCells()
        updateView()
    }

    /** After a coin is picked: closes the coin sheet and checks the entered range against the new coin. */
    private fun updateView() {
        dismissCurrentDialog()
        validateRange(minAmount, maxAmount)
    }


    /**
     * Returns false to refuse opening when chatID or messageId is missing; accessHash also
     * defaults to -1 but is not checked.
     */
    override fun onFragmentCreate(): Boolean {
        chatId = arguments.getInt("chatID", -1)
        accessHash = arguments.getLong("accessHash", -1)
        messageId = arguments.getInt("messageId", -1)
        return chatId != -1 && messageId != -1
    }

    /**
     * Views are built before loadCoinList runs, because the load result calls refreshCells and
     * showCoinPicker, which use these cells and the stored context.
     */
    override fun createView(context: Context): View {
        this.context = context
        actionBar.apply {

            setTitle(LocaleController.getString("setReward", R.string.set_reward))
            setBackButtonImage(R.drawable.ic_ab_back)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    finishFragment()
                }
            })
        }

        progressDialog = LottieLoadingDialog(context)

        // Filled here rather than at declaration because chatId and accessHash are only known
        // after onFragmentCreate.
        channelRef.also {
            it.channel_id = chatId
            it.access_hash = accessHash
        }

        (LinearLayout(context)).run {
            fragmentView = this
            setBackgroundColor(Theme.getColor("key_setRewardBg"))
            // A click listener makes the background clickable, so taps on empty space are handled
            // here and do nothing.
            setOnClickListener(::ignoreClick)
            orientation = LinearLayout.VERTICAL

            errorView = TextView(context).apply {
                textSize = AndroidUtilities.dp(5f).toFloat()
            }
            errorView?.setTextColor(Theme.getColor("key_setRewardErrorContent"))
            errorView?.setBackgroundColor(Theme.getColor("key_setRewardErrorBg"))
            errorView?.gravity = Gravity.CENTER
            errorView?.visibility = View.GONE
            addView(errorView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 33))

            currencyCell = RewardDetailCell(context)
            currencyCell?.setOnClickListener(::onCurrencyClick)
            currencyCell?.hideContent()
            currencyCell?.setLastValueColor(Theme.getColor("key_setRewardCurrency"))
            currencyCell?.setArrowVisible(true)
            currencyCell?.setValues(LocaleController.getString("Currency", R.string.reward_currency), "")
            // mutate keeps the colour filter on this copy and off other users of the same
            // drawable.
            val arrow = context.resources.getDrawable(R.drawable.btn_arrow_r).mutate()
            arrow.setColorFilter(Theme.getColor("key_setRewardCurrency"), PorterDuff.Mode.SRC_IN)
            currencyCell?.setArrowDrawable(arrow)
            addView(currencyCell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 44))

            minItem = RewardDetailCell(context)
            minItem?.hideContent()
            minItem?.showInput()
            minItem?.setValues(LocaleController.getString("min", R.string.reward_min), "")
            minItem?.setInputHint("0.00")
            // Both inputs start with the generic "0.00" hint and no decimal filter; refreshCells
            // swaps in the coin's values once one is selected.
            minItem?.addInputWatcher(WatchListener)
            addView(minItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 44, 0f, 12.5f, 0f,
                0f))

            maxItem = RewardDetailCell(context)
            maxItem?.hideContent()
            maxItem?.showInput()
            maxItem?.setValues(LocaleController.getString("max", R.string.reward_max), "")
            maxItem?.setInputHint("0.00")
            maxItem?.addInputWatcher(WatchListener)
            addView(maxItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 44, 0f, 12.5f, 0f,
                0f))

            // Starts disabled with the disabled style; only hideError enables it, after a full
            // pass of validateRange.
            confirmButton = Button(context).apply {
                isEnabled = (false)
                setBackgroundResource(if (Theme.isDarkTheme())
                    R.drawable.award_btn_disable_dark
                else
                    R.drawable.award_btn_disable
                )
                setTextColor(Color.parseColor("#ffffff"))
                gravity = Gravity.CENTER
                text = LocaleController.getString("confirm", R.string.OK)
                textSize = AndroidUtilities.dp(6f).toFloat()
                setOnClickListener(::onConfirmClick)
            }
            addView(confirmButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 44, 20f, 35f,
                20f, 0f))
        }

        // Started last, once the context and all cells exist.
        loadCoinList()

        return fragmentView
    }

    private fun ignoreClick(view: View) {}

    /**
     * Creates a new dialog from the stored builder on each tap; onCoinPicked closes it through
     * dismissCurrentDialog.
     */
    private fun onCurrencyClick(view: View) {
        showDialog(coinPopup?.create())
    }

    private fun onConfirmClick(view: View) {
        submitReward()
    }
}
