package org.welnovel.ui.wallet.adapter

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

class PayTypeItemViewModel(val type : BuyCoinPayType){

    var position: Int = 0

    var title: ObservableField<String> = ObservableField("")

    var typeLabel = type.iconUrlDay

    var detail: ObservableField<String> = ObservableField("")

    var checked : ObservableBoolean = ObservableBoolean(true)

    /**
     * Sets checked to the inverse of the type's flag; type.selected itself is not changed
     * here.
     */
    fun toggleChecked(){
        var value = !type.selected
        checked.set(value)
    }

    /**
     * Copies name, description and selection flag from type into the bound fields.
     */
    fun refresh(){
        title.set(type.name)
        detail.set(type.desc)
        checked.set(type.selected)
    }

}
