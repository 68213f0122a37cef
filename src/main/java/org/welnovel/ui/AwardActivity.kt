/*
 * Lets the user pick an amount of a coin to award for a channel message and asks the server for a
 * payment link. The arguments carry the channel id, access hash and message id, and may carry a
 * ready config; without one, the config is fetched through connectionsManager and parsed from
 * JSON. Once a config is known, the min and max bounds and the selected coin are derived, and
 * updateHintAndFilters fills the hint, decimal filter, coin name and icon. Each edit of the amount
 * field updates enteredAmount and runs validateAmount, which shows an error or a USD estimate and
 * sets the pay button. Pressing the button sends the amount and coin, and the returned URL opens
 * in VirtualCurrencyActivity.
 */
package org.welnovel.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.math.BigDecimal
import org.welnovel.messenger.AvatarDrawable
import org.welnovel.messenger.AwardConfig
import org.welnovel.messenger.AwardPayLink
import org.welnovel.messenger.DecimalDigitsInputFilter
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.hide
import org.welnovel.messenger.show
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.tgnet.ApiTypes

class AwardActivity(val args: Bundle) : BaseFragment() {


    /**
     * Parsed from the config's max string, where an empty string counts as 0.0; in that case any
     * positive amount fails the upper-bound check.
     */
    private var maxAmount: Double = 0.0
    private var enteredAmount: Double = 0.0
    /**
     * The config coin whose cointype equals the config's own cointype; it stays null when none
     * matches, and then sendAward returns without sending anything.
     */
    private var selectedCoin: AwardConfig.AwardCoinConfig? = null
    private var awardConfig: AwardConfig? = null
    private var progressDialog: LottieLoadingDialog? = null
    private var coinTypeView: TextView? = null
    private var coinNameView: TextView? = null
    private var usdView: TextView? = null
    private var amountHintView: TextView? = null
    private var amountSuffixView: TextView? = null
    private var amountInput: EditText? = null
    private var coinIconView: BackupImageView? = null
    private var payButton: Button? = null
    private var errorTextView: TextView? = null
    private var minAmount: Double = 0.0
    /**
     * The value -1 marks a missing argument; readArguments rejects the fragment when chatId or
     * messageId is still -1.
     */
    private var chatId: Int = -1
    private var accessHash: Long = -1
    private var messageId: Int = -1
    /**
     * Its channel_id and access_hash are filled from chatId and accessHash in createView before
     * any request reads this object.
     */
    private var peer: TLRPC.InputChannel = TLRPC.InputChannel()

    @SuppressLint("CheckResult")
    private fun loadAwardConfig() {
        // The config read is sent as a PeerConfigReset with an empty CaptchaAnswer; the reply is
        // expected to be a CaptchaAnswer whose data holds the config JSON.
        val req = ApiTypes.PeerConfigReset().apply {
            id = messageId
            peer = this@AwardActivity.peer
            config = TLRPC.CaptchaAnswer().apply {
                //no data loads.
            }
        }

        connectionsManager.rxRequest(req)
                .map(AwardConfigParser::invoke)
                .compose(RxSchedulers.applySchedulers())
                .map {
                    // awardConfig is stored before the empty-coins check, so a config with no
                    // coins still stays set while the thrown exception goes to
                    // AwardConfigErrorHandler.
                    awardConfig = it
                    if (it.coins.isEmpty()) {
                        throw Exception("There is no enabled coin type.")
                    } else {
                        it
                    }
                }
                .doOnSubscribe {
                    progressDialog?.show()
                }
                .doFinally {
                    progressDialog?.dismiss()
                }.subscribe({
                    FileLog.d(it.toString())
                    // An empty bound string becomes 0.0; for example, min "" and max "10" give
                    // minAmount 0.0 and maxAmount 10.0.
                    minAmount = (if (it.min.isEmpty()) "0.00" else it.min).toDouble()
                    maxAmount = (if (it.max.isEmpty()) "0.00" else it.max).toDouble()
                    // Every coin is checked, so if several share the config's cointype, the last
                    // match becomes selectedCoin.
                    for (c in it.coins) {
                        if (it.cointype == c.cointype) {
                            selectedCoin = c
                        }
                    }
                    updateHintAndFilters()
                }, AwardConfigErrorHandler::handleConfigError)
    }

    private fun sendAward() {
        // Without a selected coin there is no cointype to send, so the method returns before
        // building the request.
        val currentCoin: AwardConfig.AwardCoinConfig = selectedCoin
                ?: return
        val req = ApiTypes.PeerConfigSet().apply {
            id = messageId
            peer = this@AwardActivity.peer
            config = TLRPC.CaptchaAnswer().apply {
                // The payload is the Gson JSON of an AvatarDrawable built from the amount as a
                // string and the coin's cointype, carried in the CaptchaAnswer data field.
                data = Gson().toJson(AvatarDrawable(enteredAmount.toString(), currentCoin.cointype))
            }
        }

        connectionsManager.rxRequest(req).map(AwardResponseParser::invoke)
                .compose(RxSchedulers.applySchedulers())
                .doOnSubscribe {
                    progressDialog?.show()
                }
                .doFinally {
                    progressDialog?.dismiss()
                }
                .subscribe({
                    // The parsed AwardPayLink's url is handed to the next screen under the key
                    // "url".
                    val args = Bundle().apply {
                        putString("url", it.url)
                    }

                    val virtualCurrencyActivity = VirtualCurrencyActivity(args)
                    presentFragment(virtualCurrencyActivity, true)
                }, AwardSendErrorHandler::handleSendError)

    }

    private fun setPayButtonEnabled(enabled: Boolean) {
        payButton?.isEnabled = !enabled
        payButton?.setTextColor(Color.parseColor(if (enabled || !Theme.isDarkTheme()) "#ffffff" else "#000000"))
        payButton?.setBackgroundResource(if (Theme.isDarkTheme()) {
            if (enabled) R.drawable.award_btn_disable_dark else R.drawable.award_btn_normal_dark
        } else {
            if (enabled) R.drawable.award_btn_disable else R.drawable.award_btn_normal
        })
    }

    @SuppressLint("SetTextI18n")
    private fun validateAmount() {
        // The USD line is hidden up front and shown again only when every check passes and the
        // estimate rounds to at least 0.01.
        usdView?.hide()
        // Until a config exists nothing is checked, so the pay button keeps whatever state it
        // already has.
        val config: AwardConfig = awardConfig ?: return
        // The checks run as min, then max, then zero, and the first failure wins; with min "1" and
        // an amount of 0, the smaller-than message shows rather than the zero message.
        if (enteredAmount < minAmount) {
            errorTextView?.text = LocaleController.formatString("smallerThan", R.string.reward_error_smaller_than, config.min)
            errorTextView?.show()
            setPayButtonEnabled(true)
            return
        }
        if (enteredAmount > maxAmount) {
            errorTextView?.text = LocaleController.formatString("biggerThan", R.string.reward_error_bigger_than, config.max)
            errorTextView?.show()
            setPayButtonEnabled(true)
            return
        }
        if (enteredAmount == 0.0) {
            errorTextView?.text = LocaleController.getString("cantbe0", R.string.reward_error_amount_cant_be_0)
            errorTextView?.show()
            setPayButtonEnabled(true)
            return
        }
        selectedCoin?.let { currentCoin ->
            val usdDecimal = BigDecimal(currentCoin.usd)
            val enteredDecimal = BigDecimal(enteredAmount)
            // The coin's usd value times the amount is rounded half-up to two places; for example,
            // usd 0.5 times 3.0 gives 1.50, which is shown, while 0.5 times 0.001 rounds to 0.00
            // and stays hidden.
            val result = usdDecimal.multiply(enteredDecimal).setScale(2, BigDecimal.ROUND_HALF_UP)
            if (result.toDouble() >= 0.01) {
                usdView?.show()
                usdView?.text = (LocaleController.formatString("rate", R.string.rewardexchange_rate, result.toPlainString()))
            }
        }
        errorTextView?.hide()
        setPayButtonEnabled(false)
    }

    /**
     * Called from both config paths, the prefetched argument in createView and the network load,
     * after minAmount, maxAmount and selectedCoin are set.
     */
    private fun updateHintAndFilters() {
        awardConfig?.run {
            amountInput?.hint = LocaleController.formatString("amountRange", R.string.reward_amount_range, min, max)
        }
        selectedCoin?.run {
            // This assignment replaces all existing filters on the field with a single decimal
            // filter set to the coin's decimal count.
            amountInput?.filters = arrayOf(DecimalDigitsInputFilter().setDecimalPlaces(decimal) as InputFilter)
            coinNameView?.text = cointype
            amountSuffixView?.text = cointype
            coinIconView?.setImagePath(icon, null, null)
        }

    }

    override fun readArguments(): Boolean {
        chatId = args.getInt("chatID", -1)
        accessHash = args.getLong("accessHash", -1)
        messageId = args.getInt("messageId", -1)
        try {
            // A missing or non-AwardConfig extra makes the cast throw; the exception is caught, so
            // awardConfig stays null and createView loads the config from the network.
            awardConfig = args.getSerializable("coinConfigs") as AwardConfig
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The fragment is accepted only when both chatID and messageId were present; accessHash is
        // not checked.
        return chatId != -1 && messageId != -1
    }

    override fun createView(context: Context): View {
        actionBar.title = LocaleController.getString("reward", R.string.reward)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                finishFragment()
            }
        }
        progressDialog = LottieLoadingDialog(context)
        // peer must be filled before loadAwardConfig runs at the end of this method, because the
        // request reads it.
        peer.channel_id = chatId
        peer.access_hash = accessHash
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_award, null)
        // swallow clicks so they don't reach views underneath
        fragmentView.setOnClickListener { }
        fragmentView.findViewById<View>(R.id.decorView).setBackgroundColor(Theme.getColor("key_setRewardBg"))
        fragmentView.findViewById<View>(R.id.contentContainer).setBackgroundColor(Theme.getColor("key_rewardContainerBg"))

        errorTextView = fragmentView.findViewById(R.id.errorText)
        coinTypeView = fragmentView.findViewById(R.id.coinType)
        coinNameView = fragmentView.findViewById(R.id.coinName)
        usdView = fragmentView.findViewById(R.id.usd)
        amountHintView = fragmentView.findViewById(R.id.award_amount_hint)
        payButton = fragmentView.findViewById(R.id.award_btn)
        amountInput = fragmentView.findViewById(R.id.award_amount_input)
        amountSuffixView = fragmentView.findViewById(R.id.award_amount_suffix)
        coinIconView = fragmentView.findViewById(R.id.coinIcon)

        errorTextView?.hide()
        errorTextView?.setBackgroundColor(Theme.getColor("key_setRewardErrorBg"))
        errorTextView?.setTextColor(Theme.getColor("key_setRewardErrorContent"))
        coinTypeView?.setTextColor(Theme.getColor("key_setRewardItemContent"))
        coinTypeView?.text = LocaleController.getString("cointype", R.string.reward_coin_type)
        amountHintView?.text = LocaleController.getString("awardAmount", R.string.reward_amount)
        amountHintView?.setTextColor(Theme.getColor("key_setRewardItemContent"))
        coinNameView?.text = ""
        coinNameView?.setTextColor(Theme.getColor("key_setRewardCurrency"))
        amountSuffixView?.setTextColor(Theme.getColor("key_setRewardItemContent"))
        usdView?.hide()
        payButton?.isEnabled = false
        payButton?.text = LocaleController.getString("payNow", R.string.reward_confirm)
        payButton?.setBackgroundResource(if (Theme.isDarkTheme()) R.drawable.award_btn_disable_dark else R.drawable.award_btn_disable)
        payButton?.setOnClickListener {
            sendAward()
        }

        amountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                // Empty text counts as 0.0, and text that does not parse, such as a lone ".", also
                // falls back to 0.0, so validateAmount always gets a number.
                enteredAmount = (if (text.isEmpty()) "0.00" else text).toDoubleOrNull() ?: 0.0
                validateAmount()
            }
        })
        amountInput?.setTextColor(Theme.getColor("key_setRewardItemContent"))
        amountInput?.setHintTextColor(Theme.getColor("key_setRewardItemContentHint"))
        fragmentView.findViewById<View>(R.id.divider1).setBackgroundColor(Theme.getColor("key_rewardDivider"))
        fragmentView.findViewById<View>(R.id.divider2).setBackgroundColor(Theme.getColor("key_rewardDivider"))

        // This branch runs only after all views are bound above, because both paths end in
        // updateHintAndFilters, which writes into those views.
        if (awardConfig == null) {
            loadAwardConfig()
        } else {
            minAmount = (if (awardConfig!!.min.isEmpty()) "0.00" else awardConfig!!.min).toDouble()
            maxAmount = (if (awardConfig!!.max.isEmpty()) "0.00" else awardConfig!!.max).toDouble()
            for (c in awardConfig!!.coins) {
                if (awardConfig!!.cointype == c.cointype) {
                    selectedCoin = c
                }
            }
            updateHintAndFilters()
        }

        return fragmentView
    }

    /**
     * The parser rejects any reply other than a CaptchaAnswer, and the exception reaches the
     * subscriber's error callback.
     */
    private object AwardConfigParser : (TlObject) -> AwardConfig {

        override operator fun invoke(it: TlObject): AwardConfig {
            if (it !is TLRPC.CaptchaAnswer) {
                throw Exception("Illegal Return Type.")
            }
            return GsonBuilder().create().fromJson<AwardConfig>(it.data, AwardConfig::class.java)
        }
    }

    /**
     * Errors are only logged, so a failed load leaves the hint empty and the pay button in its
     * initial disabled state.
     */
    private object AwardConfigErrorHandler {
        fun handleConfigError(e: Throwable) {
            FileLog.e(e)
        }
    }

    private object AwardResponseParser : (TlObject) -> AwardPayLink {

        /**
         * Like AwardConfigParser, it accepts only a CaptchaAnswer and reads its data as JSON, here
         * into an AwardPayLink.
         */
        override operator fun invoke(response: TlObject): AwardPayLink {
            if (response is TLRPC.CaptchaAnswer) {
                return GsonBuilder().create().fromJson<AwardPayLink>(response.data, AwardPayLink::class.java)
            } else {
                throw Exception("Invalid return type")
            }
        }
    }

    private object AwardSendErrorHandler {
        /**
         * Errors are only logged, so the screen stays open with the entered amount when sending
         * fails.
         */
        fun handleSendError(e: Throwable) {
            FileLog.e(e)
        }
    }
}
