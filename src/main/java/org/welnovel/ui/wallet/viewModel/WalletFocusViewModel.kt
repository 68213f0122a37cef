/*
 * Fetches the user's followed-coin list and toggles follow status for single coins through the
 * account's connection. Both requests send a CoinActionReq as JSON and show a progress dialog
 * while they run. On success they rebuild the adapter in adapterData from the returned focus_list.
 * A toggle also shows a toast, stores the returned coin detail in currentWalletInfo and broadcasts
 * it. Loading starts as soon as the view model is built.
 */
package org.welnovel.ui.wallet.viewModel

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.databinding.ObservableField
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.WalletAddFocusFragment
import org.welnovel.ui.wallet.adapter.AddFocusAdapter
import org.welnovel.ui.wallet.model.CoinActionReq
import org.welnovel.ui.wallet.model.FocusListResponse.FocusListCoin
import org.welnovel.ui.wallet.model.FocusListResponse
import org.welnovel.ui.wallet.model.currentWalletInfo

@SuppressLint("CheckResult")
class WalletFocusViewModel(val context: WalletAddFocusFragment) {
    /**
     * Read once from the fragment at construction, so every request and notification afterwards
     * goes to that same account.
     */
    private val currentAccount = context.currentAccount
    /**
     * Never updated in place: each successful response sets a new AddFocusAdapter built from the
     * server's list.
     */
    val adapterData = ObservableField<AddFocusAdapter>()

    /**
     * Building the view model starts a network request and shows the progress dialog at once.
     */
    init {
        loadFocusList()
    }

    /**
     * The action comes from the coin's current focus_status, and only the value 1 counts as
     * followed. For example, status 1 sends "delete", while 0 or any other value sends "add".
     */
    fun toggleFocus(coin: FocusListCoin) {
        val header = ApiTypes.HeaderData().apply {
            this.header = 2L
            data = CoinActionReq(
                action = if (coin.focus_status == 1) "delete" else "add",
                coin_type = coin.coin_type
            ).toJson()
        }
        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(header, FocusListResponse::class.java)
            .compose(RxSchedulers.applySchedulers())
            .compose { RxSchedulers.handleResult(it) }
            .doOnSubscribe { AndroidUtilities.runOnUIThread { context.showProgressDialog() } }
            .doFinally { AndroidUtilities.runOnUIThread { context.dismissProgressDialog() } }
            .subscribe(
                { response ->
                    adapterData.set(AddFocusAdapter(context.parentActivity, response.focus_list, this))
                    // The message checks coin.focus_status when the response arrives. So a coin
                    // whose status was 1 reports "unfollowed", and any other status reports
                    // success.
                    Toast.makeText(
                        context.parentActivity,
                        if (coin.focus_status == 1) "${LocaleController.getString("unfollowed", R.string.wallet_unfollowed)}"
                        else "${LocaleController.getString("followSuccess", R.string.wallet_follow_success)}",
                        Toast.LENGTH_SHORT
                    ).show()
                    // 刷新当前选择的币种信息
                    currentWalletInfo = response.coin_detail
                    // The global is set before the broadcast, so listeners that read
                    // currentWalletInfo see the same detail that is passed to them.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletCoinDetailChanged, response.coin_detail)
                },
                {
                    // The error's message text is compared as a string. Only an exact "100020"
                    // opens the wallet password dialog, and any other message is shown as it is.
                    AndroidUtilities.runOnUIThread {
                        // error code 100020 is handled by a dialog instead of a message
                        if ("100020" == it.message) {
                            AndroidUtilities.showSetWalletPasswordDialog(context, null)
                        } else {
                            context.showErrorMessage(it.message)
                        }
                    }
                }
            )
    }

    /**
     * Sends "get" with no coin_type and only replaces the adapter, with no toast, global update or
     * notification.
     */
    private fun loadFocusList() {
        val header = ApiTypes.HeaderData().apply {
            this.header = 2L
            data = CoinActionReq(action = "get").toJson()
        }

        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(header, FocusListResponse::class.java)
            .compose(RxSchedulers.applySchedulers())
            .compose { RxSchedulers.handleResult(it) }
            .doOnSubscribe { AndroidUtilities.runOnUIThread { context.showProgressDialog() } }
            .doFinally { AndroidUtilities.runOnUIThread { context.dismissProgressDialog() } }
            .subscribe(
                { response ->
                    adapterData.set(AddFocusAdapter(context.parentActivity, response.focus_list, this))
                },
                {
                    AndroidUtilities.runOnUIThread {
                        // error code 100020 is handled by a dialog instead of a message
                        if ("100020" == it.message) {
                            AndroidUtilities.showSetWalletPasswordDialog(context, null)
                        } else {
                            context.showErrorMessage(it.message)
                        }
                    }
                }
            )
    }
}
