/*
 * Shows one icon for each selected pay type, taken from a private list of URLs. setIconUrls
 * rebuilds that list from the selected BuyCoinPayType entries, and addIconUrl or removeIconUrl
 * change it one URL at a time. Each of these changes refreshes the whole list.
 */
package org.welnovel.ui.wallet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemBuyCoinPayIconBinding
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM

class BuyCoinPayIconAdapter(val context: Context, val viewModel: FastBuyCoinVM) :
        RecyclerView.Adapter<BuyCoinPayIconAdapter.BuyCoinPayIconViewHolder>() {

    /**
     * Stays in order of insertion; addIconUrl does not skip duplicates, so the same URL can appear
     * twice.
     */
    private var iconUrls: ArrayList<String> = ArrayList()

    class BuyCoinPayIconViewHolder(val binding: ItemBuyCoinPayIconBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(vm: UrlViewModel) {
            binding.urlViewModel = vm
            // refresh runs after the binding variable is set, so it acts on the view model the row
            // now holds.
            vm.refresh()
        }
    }

    fun addIconUrl(url: String) {
        iconUrls.add(url)
        notifyDataSetChanged()
    }

    fun removeIconUrl(url: String) {
        // Removes only the first matching URL; any duplicates stay.
        iconUrls.remove(url)
        notifyDataSetChanged()
    }

    /**
     * For example, three types with the first and third selected give two icons in that order.
     */
    fun setIconUrls(list: List<BuyCoinPayType>) {
        iconUrls.clear()
        list.forEach {
            if (it.selected) {
                addIconUrl(it.iconUrl)
            }
        }
        // When no entry is selected, only this call makes the cleared list show.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BuyCoinPayIconViewHolder, position: Int) {
        val url = iconUrls[position]
        // A new UrlViewModel is made on every bind, so scrolling back to a row creates another
        // one.
        val viewModel = UrlViewModel(url)
        holder.bind(viewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyCoinPayIconViewHolder {
        val binding = ItemBuyCoinPayIconBinding.inflate(LayoutInflater.from(context), parent, false)
        // The shared FastBuyCoinVM is set once per holder at creation, not on each bind.
        binding.viewModel = viewModel
        return BuyCoinPayIconViewHolder(binding)
    }

    override fun getItemCount() = iconUrls.size
}
