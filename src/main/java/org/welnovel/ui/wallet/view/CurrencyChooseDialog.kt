/*
 * Wraps a separate bottom sheet built in init, and showCurrencies, dismiss and
 * setOnDismissListener all act on that sheet. Selection state flows from CurrencyPickerViewModel
 * through two observable fields. Their change callbacks copy the values into selectedIndex and
 * selectedCurrency and, for the index, notify callback.
 */
package org.welnovel.ui.wallet.view

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.CurrencyChooseBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.wallet.model.CurrencyPickerData
import org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel

class CurrencyChooseDialog(
        context: Context,
        needFocus: Boolean
) : AlertDialog3(context, needFocus) {

    /**
     * Assigned inside the apply block while the builder chain runs, so it is set before any line
     * below reads it.
     */
    private lateinit var binding: CurrencyChooseBinding
    private val selectedIndexData: ObservableField<Int> = ObservableField()
    private val selectedCurrencyData: ObservableField<CurrencyPickerData> = ObservableField()
    //所选下标
    var selectedIndex = 0
    var selectedCurrency: CurrencyPickerData? = null

    private var bottomSheet: AlertDialog3?
    var callback: NotificationCallback?= null
    /**
     * query and dialogTitle reach the view model only in showCurrencies, so they must be set
     * before that call.
     */
    var query: String=""
    var dialogTitle = LocaleController.getString("wallet_choose_currency", R.string.wallet_choose_currency)
    private var viewModel: CurrencyPickerViewModel? = null

    init {
        bottomSheet = AlertDialog3.BottomSheetBuilder(
                context,
                false,
                Theme.getColor("key_global_f7f7f7_1c1c1e")
                )
            .setCustomView(CurrencyChooseBinding.inflate(LayoutInflater.from(context)).apply {
                binding = this
            }.root)
            .create()
        bottomSheet?.setApplyTopPadding(false)
        bottomSheet?.setApplyBottomPadding(false)
        bottomSheet?.setUseFullWidth(true)
        bottomSheet?.setCanDismissWithSwipe(false)

        binding.itemList.layoutManager = LinearLayoutManager(context)

        viewModel = CurrencyPickerViewModel(context, this.selectedIndexData, this.selectedCurrencyData)

        binding.setViewModel(viewModel)

        selectedIndexData.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(
                    sender: Observable?,
                    propertyId: Int
            ) {
                // A null index maps to 0, and selectedIndex is written before onResult so the
                // callback can read it; whether selectedCurrency is already updated at that point
                // depends on the order in which the view model sets the two fields.
                selectedIndex = selectedIndexData.get() ?: 0
                callback?.onResult()
            }
        })

        selectedCurrencyData.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(
                    sender: Observable?,
                    propertyId: Int
            ) {
                selectedCurrency = selectedCurrencyData.get()
            }
        })

    }

    fun setCallbackNotNull(callback: NotificationCallback ) {
        this.callback = callback
    }

    fun hideEmptyView(){
        binding.emptyView.visibility = View.GONE
    }

    /**
     * Pushes query and title before the list, then returns the sheet; this method itself does not
     * call show on it.
     */
    fun showCurrencies(dataList: ArrayList<CurrencyPickerData>, needDivider: Boolean = true): AlertDialog3?{
        viewModel?.let {
            vm->
            vm.searchQuery = query
            vm.title = dialogTitle
            vm.showCurrencies(dataList, needDivider)
        }
        return bottomSheet
    }

    /**
     * Only the inner sheet is dismissed; the outer dialog's own dismiss is not called.
     */
    override fun dismiss() {
        bottomSheet?.dismiss()
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        bottomSheet?.setOnDismissListener(listener)
    }

}
