/*
 * Lists pay types for a selection dialog. Each binding receives the dialog itself, and each bind
 * wraps the type at that position in a new CoinTypeItemViewModel, so no row model is kept between
 * binds.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemCoinTypeBinding
import org.welnovel.ui.wallet.view.CoinTypeDialog

class CoinTypeAdapter(
    var typeList: ArrayList<BuyCoinPayType>,
    private val payTypeSelectDialog: CoinTypeDialog
) : RecyclerView.Adapter<CoinTypeAdapter.CoinTypeViewHolder>() {

    class CoinTypeViewHolder(val binding: ItemCoinTypeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(vm: CoinTypeItemViewModel) {
            binding.item = vm
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinTypeViewHolder {
        val binding = ItemCoinTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.dialog = payTypeSelectDialog
        return CoinTypeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CoinTypeViewHolder, position: Int) {
        holder.bind(CoinTypeItemViewModel(typeList[position]))

    }

    override fun getItemCount(): Int = typeList.size

}
