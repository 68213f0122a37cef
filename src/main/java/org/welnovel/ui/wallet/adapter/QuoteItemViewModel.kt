/*
 * Turns a Quote into the display values for one quote row: a styled title, a scaled volume, a
 * local-currency price, the raw price, a signed gain and a rising flag. Nothing is filled until
 * refresh is called, and each call recomputes every field from the current quote. If the volume or
 * price cannot be parsed or divided, the exception is caught and that text falls back to the bare
 * label or to empty.
 */
package org.welnovel.ui.wallet.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.wallet.model.Quote
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo

class QuoteItemViewModel(var quote: Quote) {

    val titleText = ObservableField<CharSequence>("")
    /**
     * Always formats with two decimals. DecimalFormat rounds HALF_EVEN by default, unlike the
     * HALF_UP divisions.
     */
    private val decimalFormat: DecimalFormat = DecimalFormat("0.00")
    /**
     * Chinese locales scale volume by 10^4 and 10^8; other locales scale by 10^3 and 10^6.
     */
    private val tenThousand = BigDecimal(10000)
    private val hundredMillion = BigDecimal(1_0000_0000)
    private val thousand = BigDecimal(1000)
    private val million = BigDecimal(1_000_000)

    val volumeText = ObservableField<String>("")

    val localPriceText = ObservableField<String>("")
    /**
     * Gains of zero or more get a "+" prefix: 0.0 gives "+0.0%" and -1.5 gives "-1.5%".
     */
    val changeText = ObservableField<String>("")
    /**
     * Shown exactly as the string in quote.curprice, without formatting.
     */
    val priceText = ObservableField<String>("")
    /**
     * True for zero gain as well as positive gain.
     */
    val rising = ObservableBoolean()

    /**
     * Volume thresholds use strict greater-than. With vol "250000000", Chinese shows 2.50 plus the
     * YI string and other locales show 250.00M. A vol of exactly 1000 in a non-Chinese locale
     * stays 1000.00, while 1500 becomes 1.50K.
     */
    fun refresh() {

        //标题
        titleText.set(
                SpannableString(quote.symbol + " /" + quote.base)
                        .apply {
                            // The span runs from the end of the symbol to the end of the text,
                            // covering " /" and the base. For "BTC /USDT" that is indexes 3 to 9.
                            setSpan(ForegroundColorSpan(-6842471), quote.symbol.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // The true flag makes the size 12 dip.
                            setSpan(AbsoluteSizeSpan(12, true), quote.symbol.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

        )


        //成交量
        volumeText.set(
                "${LocaleController.getString("Volume", R.string.Volume)}${
                    try {
                        val quotePrice = BigDecimal(quote.vol)

                        " " + if (LocaleController.getInstance().isChinese) {
                            if (quotePrice > hundredMillion) {
                                quotePrice.divide(hundredMillion, 2, RoundingMode.HALF_UP).toPlainString() + LocaleController.getString("YI", R.string.YI)
                            } else if (quotePrice > tenThousand) {
                                quotePrice.divide(tenThousand, 2, RoundingMode.HALF_UP).toPlainString() + LocaleController.getString("WAN", R.string.WAN)
                            } else {
                                decimalFormat.format(quotePrice)
                            }

                        } else {
                            if (quotePrice > million) {
                                quotePrice.divide(million, 2, RoundingMode.HALF_UP).toPlainString() + "M"
                            } else if (quotePrice > thousand) {
                                quotePrice.divide(thousand, 2, RoundingMode.HALF_UP).toPlainString() + "K"
                            } else {
                                decimalFormat.format(quotePrice)
                            }
                        }
                    } catch (e: Exception) {
                        ""
                    }

                }"
        )

        //法币价格


        localPriceText.set(
                try {
                    // Uses the first currency_conf entry whose state is 1, or null if no entry has
                    // that state.
                    var cur: WalletInfo.CurrencyConfig? = null
                    for (index in currentWalletInfo.currency_conf) {
                        if (index.state == 1) {
                            cur = index
                            break
                        }
                    }

                    // A non-numeric curprice throws here, and the catch sets the text to empty.
                    val cnyRate = BigDecimal(quote.curprice)
                    if (null != cur)
                        // For CNY, the price is divided by cny_rate to two places and prefixed
                        // with cur.symbol. For example, price 100 with rate 0.5 gives
                        // symbol+"200.00". A zero rate throws and yields empty text. Any other
                        // case shows "$" plus the price.
                        if (cur.currency == "CNY")
                            "${cur.symbol}${decimalFormat.format(cnyRate.divide(BigDecimal(currentWalletInfo.cny_rate), 2, RoundingMode.HALF_UP))}"
                        else
                            "$${decimalFormat.format(cnyRate)}"
                    else
                        "$${decimalFormat.format(cnyRate)}"

                } catch (e: Exception) {
                    ""
                }

        )

        //价格
        priceText.set(quote.curprice)

        //涨跌幅
        changeText.set("${if (quote.gain >= 0.0) "+" else ""}${quote.gain}%")

        //是否涨了
        rising.set(quote.gain >= 0.0)

    }

}
