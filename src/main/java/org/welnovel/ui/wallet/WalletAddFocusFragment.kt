/*
 * Builds the wallet screen for tracking currencies. It sets up the action bar, inflates and
 * data-binds the layout, and hands the list to a WalletFocusViewModel built with this fragment.
 * Colors and add/remove icons come from one shared ThemeResources object. Its getters query Theme
 * on each read, so they follow the current theme. showProgressDialog and showErrorMessage are
 * public entry points into the base fragment's progress and alert helpers.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.AddFocusBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.wallet.viewModel.WalletFocusViewModel

class WalletAddFocusFragment : WalletPasswordFragment() {
    private lateinit var mBinding: AddFocusBinding

    private var loadingDialog: LottieLoadingDialog? = null

    override fun onCreateView(context: Context): View {
        actionBar.title = LocaleController.getString(
            "wallet_tracking_currency",
            R.string.wallet_tracking_currency
        )
        actionBar.setBackgroundColor(ChargeActivity.getDrawables().backgroundColor())
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 closes the fragment; other ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.activity_add_focus, null)
        // A clickable root consumes touches on empty areas instead of letting them pass to views
        // beneath.
        root.isClickable = true
        fragmentView = root
        // bind returns null if the layout is not a data-binding layout, and the !! then throws.
        mBinding = DataBindingUtil.bind(root)!!
        mBinding.focusList.layoutManager = LinearLayoutManager(context)
        loadingDialog = LottieLoadingDialog(context)

        mBinding.focusViewModel = WalletFocusViewModel(this)
        // The binding gets the companion's single ThemeResources, shared by every instance of this
        // fragment.
        mBinding.themeResources = themeResources

        return root
    }

    open class ThemeResources {
        val focusBgColor get() = Theme.getColor("key_walletAddFocusBg")

        val walletBgColor get() = Theme.getColor("key_walletBg")

        val focusItemNameColor get() = Theme.getColor("key_walletAddFocusItemName")

        val dividerColor get() = Theme.getColor("key_walletAddFocusDivider")

        /**
         * The night or day drawable is chosen on each read, so a theme switch changes the icon on
         * the next binding read.
         */
        val addIcon: Drawable get() = ApplicationLoader.appContext.resources.getDrawable(if (Theme.isCurrentThemeNight()) R.drawable.btn_dw_follwlist_add_night else R.drawable.btn_dw_follwlist_add)

        val unaddIcon: Drawable get() = ApplicationLoader.appContext.resources.getDrawable(if (Theme.isCurrentThemeNight()) R.drawable.btn_dw_follwlist_unadd_night else R.drawable.btn_dw_follwlist_unadd)
    }

    fun showProgressDialog() {
        showProgress(true)
    }

    /** A failed request's message (the error code when the server gave no text). */
    fun showErrorMessage(message: String?) {
        // A null message is shown as an empty alert rather than skipped.
        showAlert(message ?: "")
    }

    companion object {
        /**
         * This holds no state of its own, since every property reads Theme or resources on access.
         */
        val themeResources = ThemeResources()
    }
}
