/*
 * Shows the user's payment e-mail in the wallet and opens the page that changes it. createView
 * styles the action bar and the inflated binding with theme colors, and wires the change button to
 * ChangePayEmailActivity with type 0. On each onResume a check request is sent for the current
 * client user. Its reply is handled on the UI thread: an ERR_OK reply stores and shows the e-mail,
 * while any other reply, or a null one, shows a toast.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.EmailSet
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.PayEmailBinding
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.messenger.WalletRequestModels
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme

class PayEmailFragment : BaseFragment() {

    private var binding: PayEmailBinding? = null
    /**
     * Last e-mail the server confirmed. It is set only on an ERR_OK reply.
     */
    private var email:String?=null

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("PayEmail", R.string.PayEmail))
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        // The binding must exist before fragmentView is taken from its root, and
        // requestEmailStatus later writes the e-mail into it.
        binding = PayEmailBinding.inflate(LayoutInflater.from(context))
        binding?.let {
            it.root.setBackgroundColor(Theme.getColor("key_walletBg"))
            it.emailView.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"))
            it.emailView.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
            it.hintView.setTextColor(Theme.getColor(Theme.key_walletHintText))
            it.hintView.text = LocaleController.getString("ChangeEmailHint", R.string.ChangeEmailHint)
            it.changeButton.setTextColor(Theme.getColor(Theme.key_walletButtonText))
            it.changeButton.text = LocaleController.getString("ChangeEmail", R.string.ChangeEmail)
            // Opens the change page. When the user comes back, onResume asks for the e-mail again.
            it.changeButton.setOnClickListener {
                val args = Bundle()
                args.putInt("type", 0)
                presentFragment(ChangePayEmailActivity(args))
            }
        }
        fragmentView = binding?.root
        return fragmentView
    }

    /** Asked on every return to the page, so an e-mail changed on the change page shows. */
    override fun onResume() {
        super.onResume()
        requestEmailStatus()
    }

    private fun requestEmailStatus() {
        // Request code 5 carries the client user id and the action "check" as JSON. The reply is
        // handled through runOnUIThread before any view is touched.
        walletRequestManager.sendJsonRequest(5, Gson().toJson(WalletRequestModels.CheckRequest(userConfig.clientUserId,"check"))) { dataArr ->
            AndroidUtilities.runOnUIThread {
                // A null first element means there is no usable reply and shows the generic error
                // from getErrorMsgByText(null). Otherwise errno decides between showing the e-mail
                // and a toast for that error.
                when (val email = dataArr[0] as EmailSet?) {
                    null -> AndroidUtilities.showToast(WalletUtils.getErrorMsgByText(null))
                    else -> {
                        if(email.errno == "ERR_OK") {
                            this.email = email.email
                            // The binding is dereferenced with !!, so this expects the view to
                            // still exist when the reply arrives.
                            binding!!.emailView.text = this.email
                        }else{
                            AndroidUtilities.showToast(WalletUtils.getErrorMsgByText(email.errno))
                        }
                    }
                }
            }
        }

    }
}
