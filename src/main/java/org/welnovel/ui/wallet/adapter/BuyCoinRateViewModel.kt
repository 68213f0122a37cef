/*
 * Builds one pay type's rate line once at construction, filling the localized buyCoinRateText
 * format with the type's name, symbol and rate amount, and uses a fixed theme text colour.
 */
package org.welnovel.ui.wallet.adapter

import androidx.databinding.ObservableField
import org.welnovel.messenger.LocaleController.getString
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

class BuyCoinRateViewModel(val type: BuyCoinPayType) {

    var text = ObservableField("")
    val textColor:Int;

    init {
        text.set(String.format(getString("buyCoinRateText", R.string.buyCoinRateText),
            type.name, type.symbol, type.rateAmount))

        textColor = Theme.getColor("key_buy_coin_main_text");
    }
}
