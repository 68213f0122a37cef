/*
 * Shows wallet asset coins as item_asset rows through data binding, with the adapter's
 * AssetViewModel2 set on every row. onCreateViewHolder inflates the layout without attaching it
 * and binds it. onBindViewHolder then gets that binding from the row view and fills it with the
 * coin at that position.
 */
package org.welnovel.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.databinding.ItemAssetBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.main.DigitalWalletView
import org.welnovel.ui.wallet.model.WalletInfo.WalletAssets.AssetCoin
import org.welnovel.ui.wallet.viewModel.AssetItemViewModel
import org.welnovel.ui.wallet.viewModel.AssetViewModel2

/**
 * Binds each AssetCoin in data to a row of item_asset. Every row shares the same AssetViewModel2.
 */
class AssetAdapter(val context: Context, val viewModel: AssetViewModel2, var data: ArrayList<AssetCoin>) : RecyclerView.Adapter<AssetAdapter.AssetViewHolder>() {

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        // This returns the binding made in onCreateViewHolder; if a row has none, its bind is
        // skipped quietly.
        val binding = DataBindingUtil.getBinding<ItemAssetBinding>(holder.itemView)
        if (binding != null) {
            val assetItem = data[position]
            // A new AssetItemViewModel wraps the coin at position on every bind, so no row keeps
            // state from a coin it showed before.
            binding.assetItemViewModel = AssetItemViewModel(assetItem)
            // A fresh WalletResources is built from the adapter's context on each bind rather than
            // shared between rows.
            binding.walletResources = DigitalWalletView.WalletResources(context)
            binding.assetViewModel = viewModel
            binding.executePendingBindings()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        // inflate is called with attachToRoot false because RecyclerView attaches the row itself;
        // parent only supplies layout params.
        val binding = DataBindingUtil.bind<ItemAssetBinding>(
                LayoutInflater.from(context).inflate(R.layout.item_asset, parent, false)
        )
        // If bind returns null, the !! throws here, so item_asset must be a data binding layout.
        return AssetViewHolder(binding!!.root)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The holder keeps no binding field; onBindViewHolder looks it up from itemView.
     */
    open class AssetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
