/*
 * Holds the observable text, background and text colour of one amount tile for data binding.
 * refresh formats the amount with its symbol and then reapplies colours through setSelected, so
 * the tile's look follows the stored selected flag.
 */
package org.welnovel.ui.wallet.adapter

import android.graphics.drawable.Drawable
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.view.createStrokedDrawable
import kotlin.math.roundToInt

class CoinAdapter(val amount: BuyCoinAmount) {

    private var selected = false;
    var text = ObservableField("");

    var background = ObservableField<Drawable>(createStrokedDrawable(
        Theme.getColor("key_buy_coin_container_bg")))
    var textColor = ObservableInt(Theme.getColor("key_buy_coin_main_text"))

    fun isSelectedFlag() = selected

    /**
     * Stores the flag without changing any colours; the next refresh applies it, which lets the
     * list mark a tile before binding it.
     */
    fun setSelectedFlag(selected: Boolean) {
        this.selected = selected
    }


    fun refresh() {
        amount.amount.let {
            // whole amounts are shown without a fractional part
            if (it.compareTo(it.roundToInt()) == 0) {
                text.set(amount.symbolMark + "${it.roundToInt()}")
            } else {
                // For example, 12.5 rounds to 13, does not compare equal, and shows as the symbol
                // plus 12.5, while 10.0 equals 10 and took the branch above.
                text.set(amount.symbolMark + "$it")
            }
        }
        setSelected(selected)
    }


    fun setSelected(value: Boolean) {
        selected = value
        if (value) {
            background.set(
                createStrokedDrawable(
                    Theme.getColor("key_buy_coin_container_selected_bg")
                )
            )
            textColor.set(Theme.getColor("key_buy_coin_selected_text"))
        } else {
            background.set(
                createStrokedDrawable(
                    Theme.getColor("key_buy_coin_container_bg")
                )
            )
            textColor.set(Theme.getColor("key_buy_coin_main_text"))
        }
    }
}
