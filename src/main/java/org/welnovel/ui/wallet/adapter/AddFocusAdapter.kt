/*
 * Shows a list of FocusListCoin entries as item_add_focus rows through data binding.
 * onCreateViewHolder inflates and binds the layout, and onBindViewHolder later gets that same
 * binding back from the row's root view. Each row gets its own CoinItemViewModel, the theme
 * resources held by WalletAddFocusFragment, and the adapter's one WalletFocusViewModel.
 */
package org.welnovel.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemAddFocusBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.wallet.WalletAddFocusFragment
import org.welnovel.ui.wallet.model.FocusListResponse.FocusListCoin
import org.welnovel.ui.wallet.viewModel.CoinItemViewModel
import org.welnovel.ui.wallet.viewModel.WalletFocusViewModel

/**
 * data is a var read live by getItemCount and onBindViewHolder, so whoever replaces or edits it
 * must also call a notify method.
 */
class AddFocusAdapter(val context: Context, var data: ArrayList<FocusListCoin>, val viewModel: WalletFocusViewModel) : RecyclerView.Adapter<AddFocusAdapter.AddFocusViewHolder>() {

    override fun onBindViewHolder(holder: AddFocusViewHolder, position: Int) {
        // getBinding finds the binding that bind attached in onCreateViewHolder; a row whose root
        // has none is left unbound.
        val binding = DataBindingUtil.getBinding<ItemAddFocusBinding>(holder.itemView)

        if (binding != null) {
            val coinInfo = data[position]
            binding.walletViewModel = CoinItemViewModel(coinInfo)
            // themeResources is read from the fragment's companion on every bind, so all rows show
            // its current value.
            binding.focusItem = WalletAddFocusFragment.themeResources
            binding.addViewModel = viewModel
            // executePendingBindings applies the new values at once, so a recycled row does not
            // keep showing its old coin until the next frame.
            binding.executePendingBindings()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddFocusViewHolder {
        val binding = DataBindingUtil.bind<ItemAddFocusBinding>(
                LayoutInflater.from(context).inflate(R.layout.item_add_focus, parent, false)
        )
        // The !! throws if bind returns null for the inflated view.
        return AddFocusViewHolder(binding!!.root)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * A plain holder that adds no fields, since the binding is looked up from itemView.
     */
    open class AddFocusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
