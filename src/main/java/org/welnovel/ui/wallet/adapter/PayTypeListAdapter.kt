/*
 * Binds a list of BuyCoinPayType entries to data-bound rows. Each bind wraps the type in a fresh
 * PayTypeItemViewModel and calls refresh, which copies the type's name, desc and selected flag
 * into observable fields. Each row binding also gets the dialog as payTypeView. The checkbox
 * background is chosen from the theme when the row is created.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemSelectBuyCoinPayTypeBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog

class PayTypeListAdapter(
        var types: List<BuyCoinPayType>,
        var dialog: BuyCoinPayTypeSelectBottomDialog
) : RecyclerView.Adapter<PayTypeListAdapter.PayTypeViewHolder>() {

    override fun onBindViewHolder(holder: PayTypeViewHolder, position: Int) {
        val payTypeView = PayTypeItemViewModel(types[position])
        // Only the last row gets position 8; the others keep 0. For example, with three types,
        // index 2 gets 8.
        if (position == types.size - 1) {
            payTypeView.position = 8
        }
        holder.bind(payTypeView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayTypeViewHolder {
        val binding = ItemSelectBuyCoinPayTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.payTypeView = dialog
        // The theme is checked only when a holder is created, so holders that already exist keep
        // their drawable after a theme change.
        var drawable  = if(Theme.isNightTheme()) R.drawable.selector_pay_type_checkbox_night else R.drawable.selector_pay_type_checkbox_day
        binding.checkBox.setBackgroundResource(drawable)
        return PayTypeViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return types.size
    }

    /**
     * Counts types whose selected flag is set; returns 0 for an empty list.
     */
    fun countSelected(): Int {
        var count = 0
        // This reads type.selected, not a view model's checked field. A toggleChecked call, which
        // changes only checked, is therefore not counted.
        for (index in types) {
            if (index.selected) count++
        }
        return count
    }

    class PayTypeViewHolder(val binding: ItemSelectBuyCoinPayTypeBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(viewModel: PayTypeItemViewModel) {
            // The view model is attached first, and refresh then pushes the type's current values
            // through its observable fields.
            binding.adapter = viewModel
            viewModel.refresh()
        }

    }

}
