/*
 * Shows one quote row per wallet ChartData entry. Each row's binding is created with the shared
 * resources, the WalletMainViewModel and its own CoinQuoteViewModel. Binding passes that quote
 * model the entry at the row's position and gives the last row a rounded-bottom background and
 * every other row a divider background. updateData replaces the whole list, while updateDetail
 * swaps one coin's entry and redraws only that row.
 */
package org.welnovel.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemWalletFocusMainBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.main.DigitalWalletView
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.viewModel.CoinQuoteViewModel
import org.welnovel.ui.wallet.viewModel.WalletMainViewModel
import java.util.Locale

class WalletFocusAdapter(
    val context: Context,
    val profile: DigitalWalletView.WalletResources,
    var data: ArrayList<WalletInfo.ChartData>, val viewModel: WalletMainViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Copies the entries into data instead of keeping a reference to list.
     */
    fun updateData(list: java.util.ArrayList<WalletInfo.ChartData>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    fun updateDetail(coinType: String, detail: WalletInfo.ChartData) {
        // Coins match without regard to case, using Locale.ROOT, so "btc" finds "BTC". Only the
        // first match is replaced, and an unknown coin leaves both the list and the view
        // unchanged.
        var index = -1
        for (i in 0 until data.size) {
            if (data[i].coin.uppercase(Locale.ROOT) == coinType.uppercase(Locale.ROOT)) {
                index = i
                break
            }
        }
        if (index >= 0) {
            data[index] = detail
            notifyItemChanged(index)
        }
    }

    open class WalletFocusViewHolder(val binding: ItemWalletFocusMainBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WalletFocusViewHolder -> {
                val binding = holder.binding;
                // The last row gets the bottom-corner background and every other row gets the
                // divider background, so a row that stops being last is reset when it is bound
                // again. Comparing first avoids reassigning a drawable that is already set.
                if (position == itemCount - 1) {
                    val bottomCornerDrawable = profile.bottomCornerDrawable
                    if (binding.root.background != bottomCornerDrawable) binding.root.background = bottomCornerDrawable
                } else {
                    val dividerDrawable = profile.dividerDrawable
                    if (binding.root.background != dividerDrawable) binding.root.background = dividerDrawable
                }
                binding.quote!!.update(data[position]);
            }
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val bind = DataBindingUtil.bind<ItemWalletFocusMainBinding>(LayoutInflater.from(context).inflate(R.layout.item_wallet_focus_main, parent, false))
        bind?.apply {
            profile = this@WalletFocusAdapter.profile;
            viewModel = this@WalletFocusAdapter.viewModel;
            quote = CoinQuoteViewModel()
        }
        return WalletFocusViewHolder(bind!!)
    }


}
