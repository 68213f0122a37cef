/*
 * Shows one read-only row per selected pay type. setTypes filters the types into
 * BuyCoinRateViewModel rows held in items, and each holder only assigns its row's view model to
 * the binding, so the layout supplies the text and colour.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemBuyCoinRateBinding

class AmountAdapter() : RecyclerView.Adapter<AmountAdapter.AmountViewHolder>() {

    /**
     * The adapter owns this list and only setTypes changes it; getItemCount and onBindViewHolder
     * read it by position.
     */
    private val items = ArrayList<BuyCoinRateViewModel>()

    class AmountViewHolder(val binding: ItemBuyCoinRateBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(vm: BuyCoinRateViewModel) {
            binding.vm = vm
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountViewHolder {
        return AmountViewHolder(ItemBuyCoinRateBinding.inflate(LayoutInflater.from(parent.context), parent, false));
    }

    override fun getItemCount(): Int = items.size;

    override fun onBindViewHolder(holder: AmountViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Only types flagged selected become rows, so an empty or all-unselected list leaves the
     * adapter empty. Each call rebuilds and redraws the whole list.
     */
    fun setTypes(types: List<BuyCoinPayType>) {
        items.clear()
        types.forEach {
            if (it.selected) {
                items.add(BuyCoinRateViewModel(it))
            }
        }
        notifyDataSetChanged()
    }


}
