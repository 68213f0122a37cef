/*
 * Keeps an AssetAdapter in an observable field so that bound views get a new adapter each time the
 * balances change. It starts with an empty list.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableField
import java.util.ArrayList
import org.welnovel.ui.wallet.MyAssetFragment
import org.welnovel.ui.wallet.adapter.AssetAdapter
import org.welnovel.ui.wallet.model.WalletInfo

class AssetAdapterBinder(val context: MyAssetFragment, val viewModel: AssetViewModel2) {

    val adapter: ObservableField<AssetAdapter>

    init {
        adapter = ObservableField(AssetAdapter(context.parentActivity, viewModel, arrayListOf()))
    }

    fun setBalances(balances: ArrayList<WalletInfo.WalletAssets.AssetCoin>) {
        // Builds a new adapter instead of changing the old one, so the field value changes and its
        // observers are notified.
        adapter.set(AssetAdapter(context.parentActivity, viewModel, balances))
    }

}
