/*
 * Lists currencies for a picker as one rounded group. A single row is rounded on all corners, the
 * first and last rows get top and bottom rounded shapes, and middle rows are square. Each bind
 * gives the row a new CurrencyItemViewModel, flagged when its coin_name equals defaultName, plus
 * the shared picker view model, then applies the binding at once.
 */
package org.welnovel.ui.wallet.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.databinding.ItemCurrencyPickerBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.CurrencyPickerData
import org.welnovel.ui.wallet.viewModel.CurrencyItemViewModel
import org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel

class WalletItemAdapter(val context: Context,
                        val defaultName: String,
                        var data: ArrayList<CurrencyPickerData>,
                        val viewModel: CurrencyPickerViewModel) : RecyclerView.Adapter<WalletItemAdapter.WalletItemViewHolder>() {

    /**
     * Built once and reused by every middle row or single row. A radius of 0 keeps middle rows
     * square, while 10dp rounds every corner of a single row.
     */
    private val middleBackground = Theme.createRoundRectDrawable(0, Theme.getColor(Theme.key_listItemBackground))
    private val singleBackground = Theme.createRoundRectDrawable(AndroidUtilities.dp(10F), Theme.getColor(Theme.key_listItemBackground))

    /**
     * Builds a new mutated copy on every call, so tinting it with the list colour through SRC_IN
     * does not change the shared drawable resource. bottomBackground does the same for the bottom
     * corners.
     */
    private fun topBackground(): Drawable {
        return context.resources.getDrawable(R.drawable.corner_top_left_right_10).mutate().apply {
            setColorFilter(PorterDuffColorFilter(Theme.getColor(Theme.key_listItemBackground), PorterDuff.Mode.SRC_IN))
        }
    }

    private fun bottomBackground(): Drawable {
        return context.resources.getDrawable(R.drawable.corner_bottom_left_right_10).mutate().apply {
            setColorFilter(PorterDuffColorFilter(Theme.getColor(Theme.key_listItemBackground), PorterDuff.Mode.SRC_IN))
        }
    }

    var showDivider = true

    open class WalletItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletItemViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_currency_picker, parent, false);
        val bind = DataBindingUtil.bind<ItemCurrencyPickerBinding>(inflate)
        /**
         * The holder keeps only the root view; onBindViewHolder gets the binding back from it
         * through DataBindingUtil.getBinding.
         */
        return WalletItemViewHolder(bind!!.root)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: WalletItemViewHolder, position: Int) {
        val bind = DataBindingUtil.getBinding<ItemCurrencyPickerBinding>(holder.itemView);
        bind?.apply {
            if (itemCount == 1) {
                root.background = singleBackground;
            } else {
                when (position) {
                    0 -> {
                        root.background = topBackground()
                    }

                    itemCount - 1 -> {
                        root.background = bottomBackground()
                    }

                    else -> {
                        root.background = middleBackground;
                    }

                }
            }
            // While showDivider is true, every row except the last shows a divider. With 3 rows,
            // positions 0 and 1 show it and position 2 hides it. For a single row the range is
            // empty.
            divider.visibility = if (showDivider && position in 0..<itemCount - 1) View.VISIBLE else View.GONE
            setItem(CurrencyItemViewModel(context, data[position].coin_name == defaultName, data[position]));
            setPickerViewModel(viewModel);
            executePendingBindings()
        };
    }
}
