/*
 * Binds one quote row by pointing its layout at the QuoteItemViewModel and then asking that model
 * to refresh.
 */
package org.welnovel.ui.wallet.adapter

import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.QuotesItemBinding

/**
 * QuoteListView ViewHolder
 */
class QuotesViewHolder(val binding: QuotesItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(viewModel: QuoteItemViewModel) {
        binding.quoteViewModel = viewModel
        viewModel.refresh()
    }

}
