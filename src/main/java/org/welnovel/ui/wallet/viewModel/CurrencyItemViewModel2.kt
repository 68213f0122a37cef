/*
 * Supplies text, colors and a selection icon for one address row, switching between dark and light
 * values through the theme.
 */
package org.welnovel.ui.wallet.viewModel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.databinding.ObservableField
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.AddressModel

class CurrencyItemViewModel2(val context: Context, val item: AddressModel.AddressItem, val selected: Boolean) {

    val title = ObservableField<String>("")

    val subtitle = ObservableField<String>("")

    /**
     * Computed once from selected, so changing selection needs a new instance.
     */
    val visibility = if (selected) View.VISIBLE else View.GONE

    /**
     * Title and subtitle are copied from the item once, and later changes to the item are not
     * reflected.
     */
    init {
        title.set(item.title())
        subtitle.set(item.subtitle())
    }

    /**
     * Like the other color getters, this checks the theme on every read, so a theme switch shows
     * up the next time the binding reads it.
     */
    val hintColor: Int
        get() {
            return if (Theme.isDarkTheme()) {
                Color.parseColor("#87839F")
            } else {
                context.resources.getColor(R.color.color787878)
            }
        }

    val separatorColor: Int
        get() = Color.parseColor(if (Theme.isDarkTheme()) "#4A4C63" else "#E6E6E6")

    val cardColor: Int
        get() {
            return if (Theme.isDarkTheme()) {
                Color.parseColor("#312F4F")
            } else {
                context.resources.getColor(R.color.colorffffff)
            }
        }

    val titleColor: Int
        get() {
            return if (Theme.isDarkTheme()) {
                context.resources.getColor(R.color.colorffffff)
            } else {
                context.resources.getColor(R.color.color323232)
            }
        }

    val iconDrawable: Drawable
        get() {
            // In the light theme the icon is tinted a fixed blue, and in the dark theme it is used
            // untinted.
            return if(!Theme.isDarkTheme()) {
                BitmapUtils.tintDrawable(context.resources.getDrawable(R.drawable.icon_dw_currency_select), Color.parseColor("#007EE5"))
            } else {
                context.resources.getDrawable(R.drawable.icon_dw_currency_select)
            }
        }
}
