/*
 * Shows the wallet password settings screen. createView registers this screen for the pay email
 * and password update notifications, then binds the layout to a SecurityViewModel and the shared
 * settingResources handler. onFragmentDestroy removes both observers. A password update refreshes
 * the view model's password state, and a pay email update works out again whether the pay email
 * dot is shown.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.DataBindingUtil

import org.welnovel.messenger.databinding.WalletPasswordSettingBinding
import org.welnovel.messenger.config.UserSettings
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.viewModel.SecurityViewModel

class WalletPasswordSettingActivity : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {
    private lateinit var mBinding: WalletPasswordSettingBinding
    private lateinit var mViewModel: SecurityViewModel

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // These removals match the two addObserver calls in createView, so a destroyed screen
        // stops getting these notifications.
        getNotificationCenter().removeObserver(this, NotificationCenter.walletPayEmailUpdated)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletPasswordUpdated)
    }

    override fun createView(context: Context?): View {
        getNotificationCenter().addObserver(this, NotificationCenter.walletPayEmailUpdated)
        getNotificationCenter().addObserver(this, NotificationCenter.walletPasswordUpdated)
        actionBar.setTitle(LocaleController.getString("SetPwd", R.string.SetPwd))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_wallet_password_setting, null)
        // A clickable root takes the touch events, so touches do not reach views behind this
        // screen.
        fragmentView.isClickable = true;
        mBinding = DataBindingUtil.bind(fragmentView)!!
        mViewModel = SecurityViewModel(this)
        mBinding.handler = WalletSettingActivity.settingResources
        mBinding.viewModel = mViewModel

        // The dot is set up before updateView sets its first state.
        mBinding.payemailDotView.showDotOnly()
        mBinding.payemailDotView.updateView()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Asks the parent layout for a new layout pass on each resume.
        getParentLayout().requestLayout()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletPasswordUpdated) {
            mViewModel.refreshPasswordState()
        } else if (id == NotificationCenter.walletPayEmailUpdated) {
            // The dot is shown only when it has not been dismissed and password_state is 1. In any
            // other case it is GONE, which also frees its space.
            mBinding.payemailDotView.visibility = if (!UserSettings.getInstance().payEmailDotDismissed && currentWalletInfo.password_state == 1) View.VISIBLE else View.GONE
        }
    }
}
