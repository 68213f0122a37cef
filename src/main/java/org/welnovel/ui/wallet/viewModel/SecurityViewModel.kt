/*
 * Routes the wallet security screen's clicks to password, email-binding and payment-settings
 * pages, based on the shared currentWalletInfo. The password and email state are read at click
 * time, but hasPassword is only a snapshot, so refreshPasswordState must be called after the state
 * changes. SetPasswordFragment is opened with a "type" argument that selects its mode.
 */
package org.welnovel.ui.wallet.viewModel

import android.os.Bundle
import androidx.databinding.ObservableBoolean
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.walletactivities.NoSecretPaySettingsActivity
import org.welnovel.ui.walletactivities.PayEmailFragment
import org.welnovel.ui.walletactivities.SetPasswordFragment
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment

class SecurityViewModel(val context: WalletPasswordFragment) {

    /**
     * Snapshot taken at construction and not updated on its own.
     */
    val hasPassword = ObservableBoolean(currentWalletInfo.password_state == 1)

    fun onPasswordClick() {
        // Email verification needs both a bound email and a set password. Otherwise a dialog
        // offers binding, and confirming it opens the type 3 setup.
        if (currentWalletInfo.email_state.isNotEmpty() && currentWalletInfo.password_state == 1) {
            context.presentFragment(WalletEmailVerifyFragment())
        } else {
            context.showConfirmDialog(LocaleController.getString("EmailNotSet", R.string.EmailNotSet), LocaleController.getString("BindEmail", R.string.BindEmail), { _, _ ->
                val bundle = Bundle()
                bundle.putInt("type", 3)
                context.presentFragment(SetPasswordFragment(bundle), true)
            }, LocaleController.getString("Cancel", R.string.Cancel), null)
        }
    }

    fun openPasswordPage() {
        // Type 2 here, compared with type 0 for the login password and type 3 for the binding
        // flows.
        context.presentFragment(SetPasswordFragment(Bundle().apply { this.putInt("type", 2) }))
    }

    fun openWalletSettings() {
        context.presentFragment(NoSecretPaySettingsActivity())
    }

    fun openLoginPasswordPage() {
        context.presentFragment(SetPasswordFragment(Bundle().apply { this.putInt("type", 0) }))
    }

    fun openBindPage() {
        // Only a bound email together with a set password leads to the pay-email page. Every other
        // case falls back to the type 3 setup.
        if (currentWalletInfo.email_state.isNotEmpty()) {
            if (currentWalletInfo.password_state == 1) {
                val fragment = PayEmailFragment()
                context.presentFragment(fragment)
            } else {
                context.presentFragment(SetPasswordFragment(Bundle().apply { this.putInt("type", 3) }))
            }
        } else {
            context.presentFragment(SetPasswordFragment(Bundle().apply { this.putInt("type", 3) }))
        }
    }

    fun refreshPasswordState() {
        hasPassword.set(currentWalletInfo.password_state == 1)
    }
}
