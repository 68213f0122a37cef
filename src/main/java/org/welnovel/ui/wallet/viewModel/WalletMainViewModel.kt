/*
 * Backs the wallet's watched-coins panel on the main screen. It holds expand and empty flags,
 * opens quote, add and detail pages, and forwards data to a WalletFocusAdapter that is created
 * empty and handed this model.
 */
package org.welnovel.ui.wallet.viewModel

import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.main.DigitalWalletView
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.wallet.AssetDetailActivity
import org.welnovel.ui.wallet.WalletAddFocusFragment
import org.welnovel.ui.wallet.QuoteListFragment
import org.welnovel.ui.wallet.adapter.WalletFocusAdapter
import org.welnovel.ui.wallet.model.WalletInfo

class WalletMainViewModel(val activity: MainActivity_V2, val profile: DigitalWalletView.WalletResources) {

    val expanded = ObservableBoolean(true)

    val empty = ObservableBoolean(true)

    val adapter = ObservableField<WalletFocusAdapter>(WalletFocusAdapter(activity.parentActivity, profile, ArrayList<WalletInfo.ChartData>(), this))

    fun openWallet() {
        activity.presentFragment(WalletAddFocusFragment())
    }

    fun openRecords() {
        activity.presentFragment(QuoteListFragment())
    }

    fun toggleExpanded() {
        expanded.set(!expanded.get())
    }

    fun openCoinDetail(balance: WalletInfo.ChartData) {
        val args = Bundle()
        args.putString("coinType", balance.coin)
        // The detail page is told that this coin is a focused one.
        args.putBoolean("focused", true)
        val fragment = AssetDetailActivity()
        fragment.setArguments(args)
        activity.presentFragment(fragment)
    }

    fun postCoinDetail(coinType: String, detail: WalletInfo.ChartData) {
        // Posted to the UI thread so that callers on other threads can update the adapter.
        AndroidUtilities.runOnUIThread {
            adapter.get()?.updateDetail(coinType, detail)
        }
    }

    fun updateList(list: ArrayList<WalletInfo.ChartData>) {
        // The empty flag tracks the list even when no adapter is set, because a null adapter is
        // simply skipped.
        empty.set(list.isEmpty())
        adapter.get()?.updateData(list)
    }
}
