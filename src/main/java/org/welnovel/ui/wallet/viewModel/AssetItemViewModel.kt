/*
 * Formats one asset coin for a list row, once, at construction. The name and rate are copied as
 * they are, the converted amount is cut to two decimals with an optional currency-symbol prefix,
 * and the balance is rounded to the coin's configured precision. The formatted strings are written
 * back into data, so a second view model over the same coin formats values that are already
 * formatted.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableField
import java.math.BigDecimal
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.formatTwoDecimals
import org.welnovel.ui.wallet.model.COIN_CURRENCY_CONFIG
import org.welnovel.ui.wallet.model.PRECISION_CONFIG

class AssetItemViewModel(val data: WalletInfo.WalletAssets.AssetCoin) {
    val nameText = ObservableField("")
    val rateText = ObservableField("")
    val amountText = ObservableField("")
    val valueText = ObservableField("")

    init {
        nameText.set(data.coinType)
        rateText.set(data.rate)
        // An empty amount is left as it is, so the row shows just "≈ ".
        if (data.convertedAmount.isNotEmpty()) {
            data.convertedAmount = formatTwoDecimals(data.convertedAmount)
        }
        valueText.set("≈ ${data.convertedAmount}")

        // For a known currency the symbol goes between "≈ " and the amount and replaces the text
        // set above.
        COIN_CURRENCY_CONFIG[data.currency]?.let {
            valueText.set("≈ ${it.symbol}${data.convertedAmount}")
        }
        if (data.balance.isNotEmpty()) {
            val dec = BigDecimal(data.balance)
            // Without a precision entry the limit is 2. With limit 4, "0.123456" rounds half-up to
            // "0.1235"; toPlainString keeps exponent notation out of the result.
            val limit = PRECISION_CONFIG[data.coinType]?.limit?.toInt() ?: 2
            data.balance = dec.setScale(limit, BigDecimal.ROUND_HALF_UP).toPlainString()
        }
        amountText.set(data.balance)
    }
}
