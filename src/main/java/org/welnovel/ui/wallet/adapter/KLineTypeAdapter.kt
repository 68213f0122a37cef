/*
 * Shows the indicator types from currentWalletInfo.kchart_type as text rows and tracks one
 * selected type. The first type starts selected when the list is non-empty. A tap calls
 * onItemClick with the row's position and type, then marks that type selected and rebinds every
 * row so only the new selection gets the selected color.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo

class KLineTypeAdapter(val onItemClick: (Int, WalletInfo.IndicatorType) -> kotlin.Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is read once, when the adapter is built.
     */
    private val types: ArrayList<WalletInfo.IndicatorType> = currentWalletInfo.kchart_type

    var selectedType:WalletInfo.IndicatorType? = null

    init {
        if (!types.isEmpty()) {
            selectedType = types[0]
        }
    }

    fun getItemAt(position: Int): WalletInfo.IndicatorType? {
        // Out-of-range positions give null instead of throwing; for example, position 3 with three
        // types returns null.
        return if (position >= 0 && position <= (types.size - 1)) types[position] else null
    }

    override fun getItemCount(): Int {
        return types.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast requires the inflated item layout's root view to be a TextView.
        val textView = holder.itemView as TextView
        val type = types[position]
        textView.text = type.text
        if (type == selectedType) {
            textView.setTextColor(Theme.getColor("key_walletKLineTypeSelectedColor"));
        } else {
            textView.setTextColor(Theme.getColor("key_walletKLineTypeUnSelectedColor"));
        }

        // The listener captures the position from bind time. The full rebind that follows a tap
        // refreshes every captured position.
        textView.setOnClickListener {
            onItemClick(position, type)
            selectedType = type
            // A full refresh is needed because the previously selected row must also be rebound to
            // get the unselected color.
            this.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.kline_type_item_layout, parent, false)
        return KLineTypeViewHolder(view)
    }

}
