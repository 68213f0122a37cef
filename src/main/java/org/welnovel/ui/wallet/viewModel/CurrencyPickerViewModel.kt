/*
 * Holds the state for a currency picker list. It shares two observables that it receives from its
 * caller: the selected index and the selected data. showCurrencies stores the list and builds a
 * fresh WalletItemAdapter, which is published through adapterState, so bound views pick up the new
 * adapter. selectCurrency relies on the list stored by the last showCurrencies call to turn a
 * chosen item into an index. Colours and backgrounds are read from the theme on each call.
 */
package org.welnovel.ui.wallet.viewModel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.databinding.ObservableField
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.adapter.WalletItemAdapter
import org.welnovel.ui.wallet.model.CurrencyPickerData

class CurrencyPickerViewModel(val context: Context,
        selectedPositionField:ObservableField<Int>,
        selectedDataField:ObservableField<CurrencyPickerData>
) {
    val tag = "CurrencyPickerViewModel"
    val adapterState = ObservableField<WalletItemAdapter>()
    private var currencies:ArrayList<CurrencyPickerData> = arrayListOf()
    var selectedPosition:ObservableField<Int> = selectedPositionField
    var selectedData:ObservableField<CurrencyPickerData> = selectedDataField
    var searchQuery = ""
    var title: String = LocaleController.getString("wallet_choose_currency", R.string.wallet_choose_currency)
    val backgroundColor = Theme.getColor("key_global_f7f7f7_1c1c1e")
    val accentColor = Theme.getColor(Theme.keyAccent)
    val textColor = Theme.getColor("key_global_general_text_color")

    fun getSearchBoxColor(): Int {
        return Color.parseColor(if (Theme.isDark()) "#282828" else "#E6E6E6")
    }

    fun getListBackgroundColor(): Int {
        return context.resources.getColor(if (Theme.isDark()) R.color.color1c1c1e else R.color.colorf7f7f7)
    }

    fun getListBackground(): Drawable {
        return context.resources.getDrawable(
                if (Theme.isDark())
                    R.drawable.currency_picker_listview_bg_dark
                else
                    R.drawable.currency_picker_listview_bg
        )
    }
    fun getTitleBackground(): Drawable {
        return context.resources.getDrawable(
                if (Theme.isDark())
                    R.drawable.currency_picker_title_bg_dark
                else
                    R.drawable.currency_picker_title_bg
        )
    }

    /**
     * Finds the index by matching coin_name against the stored list. If several rows share a name,
     * the last match wins. If none match, the previous position is kept, but selectedData is still
     * replaced.
     */
    fun  selectCurrency(data: CurrencyPickerData) {
        currencies.forEachIndexed { index, d ->
            if(data.coin_name.equals(d.coin_name)){
                selectedPosition?.set(index)
            }
        }
        selectedData.set(data)
    }

    /**
     * The list is stored before the adapter is built, so the indexes that selectCurrency computes
     * line up with the rows the adapter shows. A new adapter is created on every call, using
     * whatever searchQuery holds at that moment. showSearch sets whether that adapter shows
     * dividers.
     */
    fun showCurrencies(dataList:ArrayList<CurrencyPickerData>, showSearch:Boolean){
        currencies = dataList
        adapterState.set(WalletItemAdapter(context,searchQuery,dataList,this))
        adapterState.get()?.showDivider = showSearch
    }

}
