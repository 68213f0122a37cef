/*
 * Shows wallet addresses for the user to pick one and sends the choice back to the screen that
 * opened it. The arguments can supply the address list and two ObservableField holders for the
 * current selection, and these replace the empty defaults. SelectAddressViewModel shares those
 * holders. AddressListViewModel is built around it and is given the list. refreshAddress then
 * posts the selected string and closes the screen.
 */
package org.welnovel.ui.wallet

import org.welnovel.messenger.NotificationCenter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.LinearLayoutManager
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.WalletAddressBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.main.DigitalWalletView
import org.welnovel.ui.wallet.model.AddressModel
import org.welnovel.ui.wallet.viewModel.AddressListViewModel
import org.welnovel.ui.wallet.viewModel.SelectAddressViewModel

class WalletChooseAddressFragment : WalletPasswordFragment() {

    /**
     * This stays null unless the arguments carry walletAddressList.
     */
    var addresses: ArrayList<AddressModel.AddressItem>? = null
    private var themeColors: DigitalWalletView.WalletResources? = null
    /**
     * These empty defaults are kept when no address list arrives in the arguments.
     */
    var currentAddressString: ObservableField<String> = ObservableField("")
    var currentAddress: ObservableField<AddressModel.AddressItem> = ObservableField()

    private lateinit var selectAddressViewModel: SelectAddressViewModel
    private lateinit var addressListViewModel: AddressListViewModel

    private lateinit var mBinding: WalletAddressBinding

    override fun createView(context: Context?): View {
        actionBar.title = LocaleController.getString("wallet_choose_address_2",
                R.string.wallet_choose_address_2)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val bundle = arguments
        // The two selection keys are read only when walletAddressList is present. The casts to
        // non-null types then require the caller to supply both keys, or they throw.
        if (bundle != null && bundle.getSerializable("walletAddressList") != null) {
            addresses = bundle.getSerializable("walletAddressList") as ArrayList<AddressModel.AddressItem>
            currentAddressString = bundle.getSerializable("currentWalletAddressString") as ObservableField<String>
            currentAddress = bundle.getSerializable("currentWalletAddress") as ObservableField<AddressModel.AddressItem>

        }
        // The action bar uses WalletResources' walletBgColor, while the root reads the same theme
        // key directly from Theme.
        val colors = DigitalWalletView.WalletResources(parentActivity)
        themeColors = colors
        actionBar.setBackgroundColor(colors.walletBgColor)
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.activity_wallet_address, null)
        root.setBackgroundColor(Theme.getColor("key_walletBg"))
        fragmentView = root
        mBinding = DataBindingUtil.bind(root)!!

        // The selection view model must be created first, because the list view model takes it as
        // a constructor argument.
        selectAddressViewModel = SelectAddressViewModel(this, currentAddressString, currentAddress)
        addressListViewModel = AddressListViewModel(this,selectAddressViewModel)
        // updateAddresses is called only when a list came with the arguments.
        if (addresses != null) {
            addressListViewModel.updateAddresses(addresses!!)
        }

        mBinding.addressList.layoutManager = LinearLayoutManager(context)
        mBinding.addressViewModel = selectAddressViewModel
        mBinding.walletViewModel = addressListViewModel
        return root
    }


    /** The picked address goes back to the screen that asked (addressSelected), and the picker closes. */
    fun refreshAddress() {
        // If the selected string holder is null, an empty string is posted.
        notificationCenter.postNotificationName(NotificationCenter.addressSelected, currentAddressString.get() ?: "")
        finishFragment()
    }
}
