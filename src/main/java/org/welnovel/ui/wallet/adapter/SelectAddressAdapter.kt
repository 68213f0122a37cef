/*
 * Lists selectable wallet addresses, marking the row whose address equals the view model's current
 * wallet address. Holders keep only their view; each bind recovers the data binding from it and
 * sets a new CurrencyItemViewModel2 built from the row's address and selection flag, plus the
 * shared SelectAddressViewModel.
 */
package org.welnovel.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.SelectAddressItemBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.wallet.model.AddressModel
import org.welnovel.ui.wallet.viewModel.CurrencyItemViewModel2
import org.welnovel.ui.wallet.viewModel.SelectAddressViewModel

/**
 * 选择地址列表
 */
class SelectAddressAdapter(val context: Context, val viewModel: SelectAddressViewModel, var data: ArrayList<AddressModel.AddressItem>) : RecyclerView.Adapter<SelectAddressAdapter.SelectAddressViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SelectAddressViewHolder, position: Int) {
        // This works because onCreateViewHolder attaches a binding with DataBindingUtil.bind; a
        // view without one is skipped.
        val binding: SelectAddressItemBinding? = DataBindingUtil.getBinding(holder.itemView)
        binding?.let {
            var select = false
            viewModel.currentWalletAddressString?.let {
                // select stays false when currentWalletAddressString itself is null.
                select = viewModel.currentWalletAddressString?.get().equals(data[position].address)
            }
            binding.item = CurrencyItemViewModel2(context, data[position], select)
            binding.viewModel = viewModel
            // Applies values immediately so a recycled row does not briefly show its previous
            // item.
            binding.executePendingBindings()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectAddressViewHolder {

        val inflater = LayoutInflater.from(context)
        val binding = DataBindingUtil.bind<SelectAddressItemBinding>(inflater.inflate(R.layout.item_select_address, parent, false))
        val view = binding!!.root
        return SelectAddressViewHolder(view)
    }


    open class SelectAddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
