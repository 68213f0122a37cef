/*
 * Adapts one CurrencyPickerData row for data binding. Visibilities are fixed once at construction
 * from the icon name, the value and the selected flag. Colours and drawables are read on each
 * access, so they follow the current Theme dark or light setting. An icon name that starts with
 * "icon_" is treated as a local drawable name, which getIcon resolves, and not as a remote
 * picture.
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
import org.welnovel.ui.wallet.model.CurrencyPickerData

class CurrencyItemViewModel (
    val context: Context,
    private val isselected: Boolean,
    val data: CurrencyPickerData
) {
    var mode = 0
        private set

    private var displayContext: Context? = context

    val iconUrl: ObservableField<String> = ObservableField(data.pic_url)
    /**
     * A pic_url such as "icon_x" hides the remote image view and shows the local placeholder
     * instead; a null pic_url shows the image.
     */
    val iconVisibility = if(iconUrl.get()?.startsWith("icon_") == true) View.GONE else View.VISIBLE
    val placeholderVisibility = if(iconUrl.get()?.startsWith("icon_") == true) View.VISIBLE else View.GONE
    val coinName = ObservableField(data.coin_name)
    val value = ObservableField(data.value)
    val selectedVisibility = if (isselected) View.VISIBLE else View.GONE
    /**
     * A null value counts as -1.0 and hides the value, so "0" shows and "-1" hides. A value that
     * does not parse as a number throws here, while the object is being built.
     */
    val valueVisibility = if((value.get()?.toDouble() ?: -1.0) >= 0) View.VISIBLE else View.GONE

    /**
     * getIdentifier returns 0 when no drawable has that name, so the lookup falls back to
     * icon_default.
     */
    fun getIcon(): Drawable {
        val resource = displayContext?.resources?.getIdentifier(iconUrl.get(), "drawable", displayContext?.packageName)
        val id = if (resource == 0) {
            R.drawable.icon_default
        }else resource
        return (displayContext?.resources?.getDrawable(id!!)!!)
    }
    val secondaryColor: Int
        get() {
            return displayContext!!.resources.getColor(if (Theme.isDark()) R.color.color787878 else R.color.colorb2b2b2)
        }
    fun isSelected():Boolean{
        return isselected
    }

    val primaryColor: Int
        get() {
            return displayContext!!.resources.getColor(if(Theme.isDark()) R.color.colorffffff else R.color.color323232)
        }
    val highlightColor: Int
        get() {
            return Color.parseColor(if(Theme.isDark()) "#4A4C63" else "#E6E6E6")
        }

    /**
     * The same select icon is used in both themes; in the light theme it is tinted with a fixed
     * blue.
     */
    val checkIcon: Drawable
        get() {
            return if(Theme.isDark()) context.resources.getDrawable(R.drawable.icon_dw_currency_select)
                    else BitmapUtils.tintDrawable(context.resources.getDrawable(R.drawable.icon_dw_currency_select), Color.parseColor("#007EE5"))
        }
}
