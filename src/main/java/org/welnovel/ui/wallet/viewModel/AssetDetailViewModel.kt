/*
 * Backs an asset detail screen through data-binding observables. bindCoin fills the balance,
 * price, change-rate and button-state fields from one coin and its matching coin config, then
 * refreshes the support tip from the current wallet info. Currency switching is lazy: the first
 * click loads the currency list, and each later click moves a cyclic index, requests that
 * currency's info, broadcasts it through NotificationCenter and reloads assets. The open methods
 * push follow-up fragments on the hosting WalletPasswordFragment and pass the selected coin's type
 * in a Bundle, which is an empty string if bindCoin has not run.
 */
package org.welnovel.ui.wallet.viewModel

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import java.math.BigDecimal
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.ChargeActivity
import org.welnovel.ui.wallet.CoinKLineFragment
import org.welnovel.ui.wallet.TransferActivity
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.wallet.WithdrawFragment
import org.welnovel.ui.wallet.model.WalletChangeCurrencyRs
import org.welnovel.ui.wallet.model.WalletCurrencyRes
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.findCoinConfig
import org.welnovel.ui.wallet.model.formatDecimal
import org.welnovel.ui.wallet.model.formatTwoDecimals
import org.welnovel.ui.wallet.model.formatWithCoinScale
import org.welnovel.ui.wallet.model.coinConfigs
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.utils.WalletDappHelper

class AssetDetailViewModel(val context:WalletPasswordFragment) {
    val balanceText = ObservableField("")
    val symbolText = ObservableField("")
    val convertedText = ObservableField("")
    val changeBaseText = ObservableField("")
    val priceText = ObservableField<SpannableStringBuilder>(SpannableStringBuilder(""))
    val changeText = ObservableField("-")
    val assetTipsText = ObservableField("")
    val positiveChange = ObservableBoolean()
    val loading = ObservableBoolean(false)
    val buyState = ObservableField(ButtonState.HIDE)
    val transferState = ObservableField(ButtonState.HIDE)
    val exchangeState = ObservableField(ButtonState.HIDE)
    val tradeState = ObservableField(ButtonState.HIDE)
    val tipsVisibility = ObservableField(View.GONE)

    /**
     * The account index is read once, at construction, and is used as the account for every helper
     * request and for NotificationCenter.
     */
    private val requestCode = UserConfig.selectedAccount
    /**
     * Only bindCoin assigns this, so it stays null until the first bind.
     */
    private var selectedCoin: WalletInfo.WalletAssets.AssetCoin? = null
    private var currencies = arrayListOf<WalletCurrencyRes.CurrencyListData>()
    /**
     * The index is advanced before it is used, so the first switch picks entry 1, or entry 0 when
     * the list has one item.
     */
    private var currencyIndex = 0
    /**
     * Only read when opening CoinKLineFragment, which receives it under the "focused" key.
     */
    var focused = false

    fun bindCoin(coin: WalletInfo.WalletAssets.AssetCoin) {
        selectedCoin = coin

        balanceText.set(formatTwoDecimals(coin.balanceValue))
        symbolText.set(coin.currency)
        convertedText.set(formatWithCoinScale(coin.balance, coin.coinType))
        changeBaseText.set(formatWithCoinScale(coin.locked, coin.coinType))

        val ssb = SpannableStringBuilder(LocaleController.getString("currentPrice", R.string.currentPrice))
        // The label comes first, so start is where the price begins and end covers only the
        // number. For a label of length 6 and price "1.25", the spans cover 6 to 10 and leave out
        // the space and the currency.
        val start = ssb.length
        // rawPrice must be a decimal string, because the BigDecimal constructor throws
        // NumberFormatException for anything else, including an empty string.
        val priceStr = formatDecimal(BigDecimal(coin.rawPrice))
        ssb.append(priceStr + " " + coin.currency)

        val end = start + priceStr.length
        val colorSpan = ForegroundColorSpan(Theme.getColor("key_walletAssetDetailCurrentPrice"))
        ssb.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val styleSpan = StyleSpan(android.graphics.Typeface.BOLD)
        ssb.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        priceText.set(ssb)
        var changRate = ""
        // A sign is added only for non-negative rates: "1.5" becomes "+1.5%" and "-2" stays "-2%".
        if (coin.changeRate.startsWith("-")) {
            changRate += ""
        } else {
            changRate += "+"
        }
        changRate += coin.changeRate
        changRate += "%"
        changeText.set(changRate)
        // The change counts as positive whenever the text has no minus sign; get() cannot be null
        // here because the field was just set.
        positiveChange.set(changeText.get()?.contains("-")?.not()?:false)
        // The config must match coinType exactly; if none matches, all four button states keep
        // their earlier values, which is HIDE on a fresh instance.
        val coinConfig = coinConfigs.firstOrNull { it.coinType == coin.coinType }
        coinConfig?.let {
            // Each status maps the same way: 1 enables the button, 0 hides it, and any other value
            // disables it.
            buyState.set(if (it.buyStatus == 1) ButtonState.ENABLE else if (it.buyStatus==0)ButtonState.HIDE else ButtonState.DISABLE)
            transferState.set(if (it.transferStatus == 1) ButtonState.ENABLE else if (it.transferStatus==0)ButtonState.HIDE else ButtonState.DISABLE)
            // Exchange merges deposit and withdraw. It is enabled if either is 1, hidden only if
            // both are 0, and disabled otherwise; deposit 0 with withdraw 2 gives DISABLE.
            exchangeState.set(
                if (it.depositStatus != 1 && it.withdrawStatus != 1) {
                    if (it.depositStatus == 0 && it.withdrawStatus == 0) ButtonState.HIDE else ButtonState.DISABLE
                } else ButtonState.ENABLE
            )
            tradeState.set(if (it.tradeStatus == 1) ButtonState.ENABLE else if (it.tradeStatus==0)ButtonState.HIDE else ButtonState.DISABLE)
        }

        updateSupportTips()
    }

    private fun updateSupportTips() {
        currentWalletInfo.run {
            // Every non-matching entry before a match sets GONE, and a case-insensitive match sets
            // VISIBLE and stops the loop. An empty list leaves the visibility unchanged.
            for (l in buycoins_support_info.supportsymbol) {
                if (l.symbol.lowercase() == selectedCoin?.coinType?.lowercase()) {
                    tipsVisibility.set(View.VISIBLE)
                    assetTipsText.set(l.asserttips)
                    break
                } else {
                    tipsVisibility.set(View.GONE)
                }
            }
        }

    }

    private fun loadCurrencies() {
        // Only the first result element is used, as the currency list, and switchCurrency runs
        // right away, so the loading click also switches.
        WalletDappHelper.requestCurrencyList(requestCode, context) { os ->
            os?.let {
                if (it.size > 0) {
                    it[0]?.let {
                        currencies = it as ArrayList<WalletCurrencyRes.CurrencyListData>
                        switchCurrency(context)
                    }
                }
            }
        }
    }

    private fun switchCurrency(fragment: BaseFragment) {
        currencies?.let {
            // The index wraps around: with 3 currencies it goes 0→1→2→0. It changes before the
            // request, whatever the response.
            currencyIndex = if (currencyIndex >= it.size - 1) 0 else currencyIndex + 1
            val currency = it[currencyIndex].currency
            WalletDappHelper.requestCurrencyInfo(requestCode, fragment, currency) { os ->
                os?.let {
                    if (it.size > 0) {
                        it[0]?.let {
                            val changeCurrencyRs = it as WalletChangeCurrencyRs
                            // Listeners on this account receive coin_detail first, then assets are
                            // requested again under the new currency.
                            NotificationCenter.getInstance(requestCode).postNotificationName(NotificationCenter.walletCurrencyChanged, changeCurrencyRs.coin_detail)
                            WalletDappHelper.requestAssets(requestCode, fragment)
                        }
                    }
                }
            }
        }
    }

    fun onCurrencySwitchClick() {
        // An empty list means the currencies have not been loaded yet.
        if (currencies == null || currencies.isEmpty()) {
            loadCurrencies()
        } else {
            switchCurrency(context)
        }
    }

    fun openBuyCoins() {
        context.presentFragment(BuyCoinFragment())
    }

    fun openDeposit() {
        val fragment = TransferActivity()
        val bundle = Bundle()
        bundle.putString("coinType", selectedCoin?.coinType ?: "")
        fragment.setArguments(bundle)
        context.presentFragment(fragment)
    }

    fun openWithdraw() {
        val fragment = WithdrawFragment()
        val bundle = Bundle()
        bundle.putString("coinType", selectedCoin?.coinType ?: "")
        fragment.setArguments(bundle)
        context.presentFragment(fragment)
    }

    fun openTransactions() {
        val fragment = ChargeActivity()
        val bundle = Bundle()
        bundle.putString("coinType", selectedCoin?.coinType ?: "")
        fragment.setArguments(bundle)
        context.presentFragment(fragment)
    }

    fun openExchangeOrMaintenance() {
        // The click does anything only while loading is true. Then exchangeStatus 2 shows the
        // maintenance tips, and any other status, or a missing config, opens the K-line screen.
        if (loading.get()) {
            val coinType = selectedCoin?.coinType ?: ""
            val config = findCoinConfig(coinType)
            if (config?.exchangeStatus == 2) {
                context.showTipsDialog(currentWalletInfo.exchange_maintain_tips)
            } else {
                val fragment = CoinKLineFragment()
                fragment.setArguments(Bundle())
                // getArguments returns the Bundle set on the line above, so both values land in
                // it.
                fragment.getArguments().putString("coin_type",selectedCoin?.coinType)
                fragment.getArguments().putBoolean("focused",focused)
                context.presentFragment(fragment)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestCheck() {
        WalletDappHelper.requestDappList(context)
    }


    /**
     * Drives the four button-state fields, following the status mapping in bindCoin.
     */
    enum class ButtonState {
        ENABLE,
        DISABLE,
        HIDE
    }
}
