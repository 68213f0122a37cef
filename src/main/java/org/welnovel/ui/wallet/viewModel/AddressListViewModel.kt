/*
 * Exposes the address-picker list adapter as an observable field that data binding watches,
 * starting out with an empty address list.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableField
import org.welnovel.ui.wallet.WalletChooseAddressFragment
import org.welnovel.ui.wallet.adapter.SelectAddressAdapter
import org.welnovel.ui.wallet.model.AddressModel

class AddressListViewModel(val activity:WalletChooseAddressFragment, val viewModel: SelectAddressViewModel) {

    val adapter = ObservableField<SelectAddressAdapter>(SelectAddressAdapter(activity.parentActivity,viewModel,ArrayList<AddressModel.AddressItem>()))

    fun updateAddresses(address:ArrayList<AddressModel.AddressItem>) {
        // Builds a new adapter instead of changing the old one, so setting the field notifies
        // bound views to switch to the new list.
        adapter.set(SelectAddressAdapter(activity.parentActivity,viewModel,address))
    }

}
