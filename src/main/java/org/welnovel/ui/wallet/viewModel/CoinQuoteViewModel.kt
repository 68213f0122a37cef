/*
 * Turns one coin's chart data into observable strings, a rising flag and up and down colors for a
 * data-bound quote row. update copies the data in and formats price and trend with formatDecimal.
 * It strips minus signs, so direction is carried only by rising. The color mode is read from the
 * selected account's config at construction and again on every update, and it decides which theme
 * colors serve as up and down.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.COIN_CURRENCY_CONFIG
import org.welnovel.ui.wallet.model.formatDecimal

class CoinQuoteViewModel {

    val coin = ObservableField<String>("")

    val symbol = ObservableField<String>("")

    val price = ObservableField<String>("")

    val trendsPercent = ObservableField<String>("")

    val trends = ObservableField<String>("")

    val picUrl = ObservableField<String>("")

    /**
     * 是否涨了
     */
    val rising = ObservableBoolean(false)

    val visible = ObservableBoolean(false)

    /**
     * Despite its name, this holds the quotation color mode, not a currency.
     */
    val currencyUnit = ObservableInt(AppConfig2.getInstance(UserConfig.selectedAccount).getQuotationColorMode())

    // Mode 1 shows rising prices in red and falling ones in green
    val upColor = ObservableInt(Theme.getColor(if (currencyUnit.get() == 1) "key_walletFocusItemQuotationRed" else "key_walletFocusItemQuotationGreen"))

    /**
     * Mirror of upColor: mode 1 shows falling prices in green, and any other mode shows them in
     * red.
     */
    val downColor = ObservableInt(Theme.getColor(if (currencyUnit.get() == 1) "key_walletFocusItemQuotationGreen" else "key_walletFocusItemQuotationRed"))

    var detail: WalletInfo.ChartData? = null

    fun update(data: WalletInfo.ChartData) {
        this.detail = data
        this.coin.set(data.coin)
        // An empty price leaves the previous value in place, and also keeps BigDecimal from being
        // handed an empty string.
        if (data.price.isNotEmpty()) {
            val price = BigDecimal(data.price)
            this.price.set(formatDecimal(price))
        }
        // A currency code with no config entry leaves the old symbol unchanged.
        val config = COIN_CURRENCY_CONFIG[data.lc]
        if (config != null) {
            this.symbol.set(config.symbol)
        }
        // Signs are dropped for display, so "-2.5" shows as "2.5".
        this.trendsPercent.set(data.trends_percent.replace("-", ""))
        if (data.trends.isNotEmpty()) {
            this.trends.set(formatDecimal(BigDecimal(data.trends.replace("-", ""))))
        }
        this.picUrl.set(data.pic_url)
        // Only a trends_state of 1 counts as rising, and every other value is shown as falling.
        this.rising.set(data.trends_state == 1)
        // Re-reading the mode here lets a changed color setting take effect on the next update.
        this.currencyUnit.set(AppConfig2.getInstance(UserConfig.selectedAccount).getQuotationColorMode())

        this.upColor.set(Theme.getColor(if (currencyUnit.get() == 1) "key_walletFocusItemQuotationRed" else "key_walletFocusItemQuotationGreen"))
        this.downColor.set(Theme.getColor(if (currencyUnit.get() == 1) "key_walletFocusItemQuotationGreen" else "key_walletFocusItemQuotationRed"))
    }
}
