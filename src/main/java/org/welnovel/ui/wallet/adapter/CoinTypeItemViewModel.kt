package org.welnovel.ui.wallet.adapter

import android.graphics.drawable.GradientDrawable
import androidx.databinding.ObservableField
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.view.createStrokedDrawable

/**
 * Values are read from type once at construction. The stroked background uses itemBgColorValue
 * parsed as a colour.
 */
class CoinTypeItemViewModel(val type: BuyCoinPayType) {
    var nameText: ObservableField<String> = ObservableField(type.name)
    var iconUrlNight:String = type.iconUrlNightValue;
    var textColor = Theme.getColor("key_pay_type_text")
    var background: GradientDrawable = createStrokedDrawable(Theme.parseColor(type.itemBgColorValue))
}
