package org.welnovel.ui.wallet.adapter

import android.graphics.drawable.GradientDrawable
import androidx.databinding.ObservableField
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.view.createStrokedDrawable

/**
 * Values are read from type once at construction. The stroked background uses itemBgColor.
 */
class CoinTypeItemViewModel(val type: BuyCoinPayType) {
    var nameText: ObservableField<String> = ObservableField(type.name)
    var iconUrlNight:String = type.iconUrlNight;
    var textColor = Theme.getColor("key_pay_type_text")
    var background: GradientDrawable = createStrokedDrawable(type.itemBgColor)
}
