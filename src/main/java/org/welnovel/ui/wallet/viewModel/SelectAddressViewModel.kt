/*
 * Records an address the user picked into the two shared observables, its address string and the
 * whole item, and then asks the choose-address fragment to refresh.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableField
import org.welnovel.ui.wallet.WalletChooseAddressFragment
import org.welnovel.ui.wallet.model.AddressModel.AddressItem

class SelectAddressViewModel(context:WalletChooseAddressFragment,
                             currentWalletAddressString_ :ObservableField<String>,
                             currentWalletAddress_ :ObservableField<AddressItem>) {
    val quotesViewModel = context
    private val tag = "SelectAddressViewModel"
    var currentWalletAddress: ObservableField<AddressItem>? = currentWalletAddress_
    var currentWalletAddressString: ObservableField<String>? = currentWalletAddressString_


    /**
     * Both observables are set before refreshAddress is called, so the refresh sees the new
     * address.
     */
    fun selectAddress(address: AddressItem){
        currentWalletAddressString?.set(address.address)
        currentWalletAddress?.set(address)
        quotesViewModel.refreshAddress()
    }

}
