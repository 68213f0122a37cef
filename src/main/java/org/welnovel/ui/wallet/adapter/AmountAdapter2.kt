/*
 * Lists buy amounts as selectable coin tiles, with the adapter tracking one selected tile.
 * setAmounts wraps each amount in a CoinAdapter, and onCreateViewHolder gives every binding the
 * shared theme colours and FastBuyCoinVM. Each bind restores the tile's selected look from the
 * adapter's selected reference before refreshing its text.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemFastCoinSelectBinding
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM

class AmountAdapter2(
    val profile: BuyCoinFragment.ThemeColors,
    val vm: FastBuyCoinVM):
    RecyclerView.Adapter<AmountAdapter2.AmountViewHolder>() {

    /**
     * The highlighted tile, or null. select and clearSelection first unset the previous tile, so
     * its colours go back to normal before another tile is marked.
     */
    private var selected: CoinAdapter? = null

    fun clearSelection() {
        selected?.setSelected(false)
        selected = null
    }

    fun select(vm: CoinAdapter) {
        selected?.setSelected(false)
        vm.setSelected(true)
        selected = vm
    }

    private val items = ArrayList<CoinAdapter>()

    class AmountViewHolder(val binding: ItemFastCoinSelectBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(viewModel: CoinAdapter) {
            binding.coinAdapter = viewModel
            viewModel.refresh()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountViewHolder {
        val binding = ItemFastCoinSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.coinSelect = profile
        binding.coinViewModel = vm
        return AmountViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AmountViewHolder, position: Int) {
        val item = items[position]
        // The flag must be set before bind, because bind calls refresh, which reapplies the tile's
        // colours from this flag.
        item.setSelectedFlag(item == selected)
        holder.bind(items[position])
    }

    fun setAmounts(amounts: List<BuyCoinAmount>) {
        items.clear()
        amounts.forEach {
            items.add(CoinAdapter(it))
        }
        notifyDataSetChanged()
    }
}
