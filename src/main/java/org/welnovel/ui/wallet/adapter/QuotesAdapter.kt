/*
 * Shows market quotes in a RecyclerView, wrapping each Quote in a QuoteItemViewModel that rows
 * bind to. Every row binding also receives the indicators profile and QuotesViewModel given at
 * construction. Callers replace the whole list with updateQuotes, refresh one row with
 * updateQuote, and reorder rows in place with sortQuotes.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.QuotesItemBinding
import org.welnovel.ui.wallet.QuoteListFragment
import org.welnovel.ui.wallet.model.Quote
import org.welnovel.ui.wallet.model.parseBigDecimalOrZero
import org.welnovel.ui.wallet.viewModel.QuotesViewModel
import kotlin.math.abs

class QuotesAdapter(val profile: QuoteListFragment.QuoteIndicators, val viewModel: QuotesViewModel) : RecyclerView.Adapter<QuotesViewHolder>() {
    private var quotes = arrayListOf<QuoteItemViewModel>()

    /**
     * Recyclerview methods
     */
    override fun getItemCount(): Int {
        return quotes.size
    }

    override fun onBindViewHolder(holder: QuotesViewHolder, position: Int) {
        holder.bind(quotes[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuotesViewHolder {
        val binding = QuotesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
            profile = this@QuotesAdapter.profile
            viewModel = this@QuotesAdapter.viewModel
        }
        return QuotesViewHolder(binding)
    }

    fun updateQuotes(quotes: ArrayList<Quote>) {
        // diff compares against the old row count before clearing: 3 old rows and 5 new give diff
        // 2, so positions 3 and 4 are reported as inserted.
        val diff = quotes.size - this.quotes.size
        this.quotes.clear()
        quotes.forEach { this.quotes.add(QuoteItemViewModel(it)) }
        if (diff > 0) {
            notifyItemRangeInserted(quotes.size - diff, diff)
        } else if (diff < 0) {
            // Shrinking from 5 rows to 3 gives diff -2, reporting positions 3 and 4 as removed.
            notifyItemRangeRemoved(quotes.size, -diff)
        }
        // Rows present before and after are rebound even when the count is unchanged, since their
        // content may differ.
        notifyItemRangeChanged(0, this.quotes.size)
    }

    fun updateQuote(quote: Quote) {
        // The passed quote is used only for its symbol; the first row with that symbol is
        // refreshed, and an unknown symbol is ignored.
        quotes.find { quote.symbol == it.quote.symbol }?.refresh()
    }

    /**
     * Sorts by column |order| (1 symbol, 2 volume, 3 price, 4 gain);
     * a positive order sorts ascending, a negative one descending.
     */
    fun sortQuotes(order: Int) {
        // Any other magnitude, including 0, leaves the order as is but still triggers the rebind
        // below.
        when (abs(order)) {
            1 -> {
                if (order > 0) {
                    if (quotes.size > 1)
                        quotes.sortBy { it.quote.symbol }
                } else {
                    if (quotes.size > 1)
                        quotes.sortByDescending { it.quote.symbol }
                }
            }
            2 -> {
                if (order > 0) {
                    if (quotes.size > 1)
                        // Volumes are compared by the value parseBigDecimalOrZero returns, not as
                        // raw strings.
                        quotes.sortBy { parseBigDecimalOrZero(it.quote.vol) }
                } else {
                    if (quotes.size > 1)
                        quotes.sortByDescending { parseBigDecimalOrZero(it.quote.vol) }
                }
            }
            3 -> {
                if (order > 0) {
                    if (quotes.size > 1)
                        quotes.sortBy { parseBigDecimalOrZero(it.quote.curprice) }
                } else {
                    if (quotes.size > 1)
                        quotes.sortByDescending { parseBigDecimalOrZero(it.quote.curprice) }
                }
            }
            4 -> {
                if (order > 0) {
                    if (quotes.size > 1)
                        quotes.sortBy { it.quote.gain }
                } else {
                    if (quotes.size > 1)
                        quotes.sortByDescending { it.quote.gain }
                }
            }
        }
        // Sorting moves rows without move notifications, so every position is reported as changed
        // to rebind it.
        notifyItemRangeChanged(0, quotes.size)
    }

}
