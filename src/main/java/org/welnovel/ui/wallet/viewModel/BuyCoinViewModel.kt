/*
 * Drives a buy-coin entry. bindSupportInfo shows it and copies the entry tips when support is 1,
 * and otherwise hides it while leaving the old texts in place. The private fields are exposed
 * through read-only getters that return the same ObservableField instances.
 */
package org.welnovel.ui.wallet.viewModel

import android.view.View
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.wallet.BuyCoinFragment
import org.welnovel.ui.wallet.model.WalletInfo

class BuyCoinViewModel(val context: MainActivity_V2) {
    var visibility = ObservableInt(View.GONE)
    private val title1 = ObservableField("")
    private val title2 = ObservableField("")
    private val icon = ObservableField("")
    val title12: ObservableField<String>
        get() = title1
    val title22: ObservableField<String>
        get() = title2
    val icon3: ObservableField<String>
        get() = icon
    fun openWallet() { context.presentFragment(BuyCoinFragment()) }
    fun bindSupportInfo(support: Int, buycoinsSupportInfo: WalletInfo.BuycoinsSupportInfo) {
        // Any value other than 1 hides the entry.
        if (support != 1) {
            visibility.set(View.GONE)
        } else {
            visibility.set(View.VISIBLE)
            title1.set(buycoinsSupportInfo.entrytips.title1)
            title2.set(buycoinsSupportInfo.entrytips.title2)
            icon.set(buycoinsSupportInfo.entrytips.icon)
        }
    }
}
