/*
 * Runs the wallet home screen: it shows the balance and entry points for top-up, withdraw, receive
 * and wallet detail, and it checks each action against state that arrives through
 * NotificationCenter. onFragmentCreate registers the observers. createView builds the views and
 * sends a record request, and every onResume calls requestBindInfo and requestAuthKey again. Their
 * results land in didReceivedNotification, which fills walletInfo, bindInfoList and the error
 * strings. onWithdrawClick then tests those values in a fixed order before it opens the withdraw
 * page or a retry, password or verify dialog. Every id from sendPaymentRequest is kept in
 * requestIds, so onFragmentDestroy can cancel them all before it removes the observers and clears
 * wallet info.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import org.welnovel.messenger.FileLog
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.Keyid
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.QueryBindInfoData
import org.welnovel.messenger.UserState
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.wallet.WalletCache
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.tgnet.TlSchema
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ToastUtils2
import org.welnovel.messenger.web.R

/**
 * Implements NotificationCenterDelegate so that the twelve events registered in onFragmentCreate
 * are delivered to didReceivedNotification.
 */
class WalletHomeFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    companion object {
        /**
         * Written as the "type" extra of the bundle that onWithdrawClick hands to
         * WithdrawRechargeActivity.
         */
        private const val DEFAULT_BIND_TYPE = 1
    }

    private lateinit var walletContainer: LinearLayout
    private lateinit var rechargeAndWithdrawContainer: RelativeLayout
    private lateinit var dividerView: View
    /**
     * Holds the last UserState received. It stays null until USER_STATE_UPDATED carries a
     * UserState, and while it is null a withdraw tap only shows the Loading toast.
     */
    private var walletInfo: UserState? = null
    private var authStatus: String = "0"
    /**
     * Replaced as a whole on each WALLET_BIND_INFO. hasBindType scans it, and openVerifyPage
     * passes it to PaymentManageFragment.
     */
    private var bindInfoList: MutableList<QueryBindInfoData> = ArrayList()
    /**
     * An empty string means no WALLET_TOAST error is pending. Each new toast overwrites the
     * previous message.
     */
    private var errorMessage: String = ""
    private var balanceText: String = ""
    /**
     * Number and name of a bound account with type 2, copied from the bind list so the withdraw
     * bundle can carry them.
     */
    private var bankNumber = ""
    private var bankName = ""
    /**
     * Set to true on the first WALLET_BIND_INFO and never reset in this class, so withdraw cannot
     * proceed until one bind list has arrived.
     */
    private var bindInfoLoaded = false
    /**
     * Set by PASSWORD_PENDING and cleared by the next WALLET_BIND_INFO. While it is true, a
     * withdraw tap sends requestAuthKey again instead of opening a page.
     */
    private var isPasswordPending = false
    private var pendingArgs: Bundle? = null
    private var alertDialog: AlertDialog2? = null
    private lateinit var coinBagView: TextView
    private lateinit var btnRecharge: TextView// 充值
    private lateinit var btnWithDraw: TextView// 提现
    private lateinit var tvReceive: TextView//收款
    private lateinit var ivRecharge: ImageView
    private lateinit var ivWithdraw: ImageView
    private lateinit var myWallet: TextView// 我的钱包
    private lateinit var layoutRecharge: RelativeLayout
    private lateinit var layoutWithdraw: RelativeLayout
    /**
     * Kept from createView for the toasts that use it instead of parentActivity.
     */
    private var context: Context? = null
    /**
     * Collects ids from every sendPaymentRequest call here, so onFragmentDestroy can cancel them
     * together.
     */
    private val requestIds = ArrayList<Int>()


    // way 0 looks for a bound account of type 1, way 1 for one of type 2
    private fun hasBindType(way: Int): Boolean {
        // A way other than 0 or 1 matches nothing and returns false. For a list with types [2, 2],
        // way 0 gives false and way 1 gives true.
        for (method in bindInfoList) {
            if (way == 0 && method.type == 1) {
                return true
            } else if (way == 1 && method.type == 2) {
                return true
            }
        }
        return false
    }

    private fun onRechargeClick(view: View) {
        // The checks run in order. A blocked wallet shows the blocked hint, missing account info
        // shows the generic failure, and an account with no channels shows the server notice, or
        // the generic text if the notice is blank. Only after all three pass is RechargeFragment
        // opened.
        if (walletRequestManager.isWalletBlocked()) {
            showConnectionError()
            return
        }
        val accountInfo = walletRequestManager.accountInfo
        if (accountInfo == null) {
            showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed))
            return
        }
        if (accountInfo.channels.isNullOrEmpty()) {
            val notice = WalletUtils.getNoticeMessage(accountInfo.notice)
            if (notice.isBlank()) {
                showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed))
            } else {
                showAlert(notice)
            }
            return
        }
        presentFragment(RechargeFragment())
    }

    private fun onWithdrawClick(view: View) {
        if (walletRequestManager.isWalletBlocked()) {
            showConnectionError()
            return
        }
        // Until both the bind list and a UserState have arrived, the tap skips everything below
        // and ends at the Loading toast.
        if (bindInfoLoaded && walletInfo != null) {
            // errorMessage comes from WALLET_TOAST and is cleared when bind info arrives; while
            // non-empty, the retry re-requests the auth key.
            if (errorMessage.isNotEmpty()) {
                val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                builder.setMessage(LocaleController.getString("LoadingFail", R.string.LoadingFail))
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { _, _ -> onAuthRetryClick() }
                showDialog(builder.create())
                return
            }
            // balanceText is set by BALANCE_ERROR and cleared when a UserState arrives, so while
            // set every withdraw tap offers a bind-info retry.
            if (balanceText.isNotEmpty()) {
                val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                builder.setMessage(LocaleController.getString("LoadingFail", R.string.LoadingFail))
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { _, _ -> onBindInfoRetryClick() }
                showDialog(builder.create())
                return
            }

            // payPassword must be exactly "1", the value PAY_PASSWORD_SET writes. Any other value,
            // null included, leads to the set-password guide.
            if (!walletInfo?.payPassword.equals("1")) {
                val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                builder.setMessage(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide))
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { _, _ -> onSetPasswordClick() }
                showDialog(builder.create())
                return
            }
            // This applies when PASSWORD_PENDING has been seen and no bind list has arrived since.
            // The key request is sent again and the user is asked to wait.
            if (isPasswordPending) {
                requestAuthKey()
                ToastUtils2.showToast("Loading", R.string.Loading, parentActivity, 0)
                return
            }
            // A type 1 entry sets aliBind. A type 2 entry sets bankBind plus the stored bank
            // number and name. If neither type is bound, the Unbind dialog leads to the verify
            // page instead of the withdraw page.
            val bundle = Bundle().apply {
                putInt("type", DEFAULT_BIND_TYPE)
            }
            if (hasBindType(0)) {
                bundle.putBoolean("aliBind", true)
            }
            if (hasBindType(1)) {
                bundle.putBoolean("bankBind", true)
                bundle.putString("bankNum", bankNumber)
                bundle.putString("bankName", bankName)
            }
            if (!hasBindType(0) && !hasBindType(1)) {
                val title = LocaleController.getString("Unbind", R.string.Unbind)
                val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                builder.setMessage(title)
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ -> onUnbindOk() }
                val dialog = builder.create()
                dialog.show()
                return
            }

            presentFragment(WithdrawRechargeActivity(bundle))
            return
        }

        // Reached when either the bind list or walletInfo has not loaded yet.
        ToastUtils2.showToast("Loading", R.string.Loading, context, 0)
    }

    private fun onAuthRetryClick() = requestAuthKey()

    private fun onBindInfoRetryClick() = requestBindInfo()

    /**
     * Opened from the no-password guide. A later PAY_PASSWORD_SET marks walletInfo as having a
     * password without a reload.
     */
    private fun onSetPasswordClick() = presentFragment(SetPasswordFragment(Bundle().apply {
        putInt("type", 0)
    }))


    /**
     * Reached only from the Unbind dialog, when no account of type 1 or 2 is bound.
     */
    private fun onUnbindOk() = openVerifyPage()

    private fun onMyWalletClick(view: View) {
        presentFragment(MoneyDetailFragment(0))
    }

    private fun onReceiveClick(view: View) {
        // Only the blocked check guards the receive page. It does not wait for the bind list or
        // walletInfo.
        if (walletRequestManager.isWalletBlocked()) {
            showConnectionError()
            return
        }
        presentFragment(ReceiveMoneyQrFragment())
    }

    private fun openVerifyPage() {
        // Passes the password flag, the pending error text and the load flag together with
        // bindInfoList. Both the overflow menu item and the Unbind dialog open this page.
        val args = Bundle()
        args.putString("pwd", walletInfo?.payPassword)
        args.putString("error", errorMessage)
        args.putBoolean("isLoad", bindInfoLoaded)
        presentFragment(PaymentManageFragment(args, bindInfoList))
    }

    /**
     * Returning true lets the fragment be created. Each observer added here is removed again in
     * onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.WALLET_BIND_INFO)
        notificationCenter.addObserver(this, NotificationCenter.WALLET_TOAST)
        notificationCenter.addObserver(this, NotificationCenter.PAYMENT_RESULT)
        notificationCenter.addObserver(this, NotificationCenter.USER_STATE_UPDATED)
        notificationCenter.addObserver(this, NotificationCenter.BALANCE_ERROR)
        notificationCenter.addObserver(this, NotificationCenter.WALLET_STATUS)
        notificationCenter.addObserver(this, NotificationCenter.PAY_PASSWORD_SET)
        notificationCenter.addObserver(this, NotificationCenter.PASSWORD_PENDING)
        notificationCenter.addObserver(this, NotificationCenter.WALLET_STATE)
        notificationCenter.addObserver(this, NotificationCenter.PASSWORD_CHECKED)
        notificationCenter.addObserver(this, NotificationCenter.REQUEST_RESULT)
        notificationCenter.addObserver(this, NotificationCenter.AUTH_STATUS)

        return true
    }

    override fun onFragmentDestroy() {
        // Cancels every collected request id, removes the twelve observers, clears the cached
        // wallet info and releases the orientation lock taken in onResume.
        walletRequestManager.cancelRequests(requestIds)
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.WALLET_BIND_INFO)
        notificationCenter.removeObserver(this, NotificationCenter.WALLET_TOAST)
        notificationCenter.removeObserver(this, NotificationCenter.PAYMENT_RESULT)
        notificationCenter.removeObserver(this, NotificationCenter.USER_STATE_UPDATED)
        notificationCenter.removeObserver(this, NotificationCenter.BALANCE_ERROR)
        notificationCenter.removeObserver(this, NotificationCenter.WALLET_STATUS)
        notificationCenter.removeObserver(this, NotificationCenter.PAY_PASSWORD_SET)
        notificationCenter.removeObserver(this, NotificationCenter.PASSWORD_PENDING)
        notificationCenter.removeObserver(this, NotificationCenter.WALLET_STATE)
        notificationCenter.removeObserver(this, NotificationCenter.PASSWORD_CHECKED)
        notificationCenter.removeObserver(this, NotificationCenter.REQUEST_RESULT)
        notificationCenter.removeObserver(this, NotificationCenter.AUTH_STATUS)
        walletRequestManager.clearWalletInfo()
        AndroidUtilities.unlockOrientation(parentActivity)
    }


    override fun createView(context: Context): View {
        this.context = context
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.addToContainer = true
        actionBar.setTitleVisible(false)
        actionBar.setTitle(LocaleController.getString("PinMoney", R.string.PinMoney))
        actionBar.setCastShadows(true)
        FileLog.logMessage("userId:" + userConfig.getUserId())

        Theme.applyDefaultTheme()
        actionBar.createMenu().addItem(1, R.drawable.ic_ab_other)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                // -1 is the id delivered for the back button set above; WALLET_CLOSED is posted
                // before the fragment finishes. Item 1 is the overflow entry added just before.
                when (i) {
                    -1 -> {
                        notificationCenter.postNotificationName(NotificationCenter.WALLET_CLOSED)
                        finishFragment()
                    }
                    1 -> openVerifyPage()
                }
            }
        })

        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_wallet_layout_v2, null)
        fragmentView!!.setBackgroundColor(Theme.getColor("fragmentBackground"))
        // initViews must run first, because it binds btnRecharge and the other lateinit views used
        // just below.
        initViews(fragmentView!!)

        layoutRecharge = fragmentView!!.findViewById(R.id.layoutRecharge)
        btnRecharge.setTextColor(Theme.getColor("key_rechargeTextColor"))
        btnWithDraw.setTextColor(Theme.getColor("key_rechargeTextColor"))
        btnRecharge.text = LocaleController.getString("Topup", R.string.Topup)
        layoutRecharge.setOnClickListener { onRechargeClick(it) }

        layoutWithdraw = fragmentView!!.findViewById(R.id.layoutWithdraw)
        btnWithDraw = fragmentView!!.findViewById(R.id.btnWithDraw)
        btnWithDraw.text = LocaleController.getString("WithDraw", R.string.WithDraw)
        layoutWithdraw.setOnClickListener { onWithdrawClick(it) }

        myWallet.setOnClickListener { onMyWalletClick(it) }

        tvReceive.setOnClickListener { onReceiveClick(it) }

        // This header value is also in the REQUEST_RESULT filter, so an error code returned for
        // this record request is shown as a toast.
        val op = TlSchema.PrefixedDataHolder().apply { this.header=0x4a65bcccL }
        requestIds.add(walletRequestManager.sendPaymentRequest(op, Gson().toJson(ModelReq.RecordRequest(
                connectionsManager.getAuthKeyId(), WalletUtils.getCurrentYear(), WalletUtils.getCurrentMonth(), WalletUtils.getTimezone(), 0)), 1))

        // The bind list (requestAuthKey, 3116000524) and the user info (requestBindInfo) are
        // fetched in onResume instead, so they refresh each time the screen returns.
        walletRequestManager.loadRechargeRule()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Portrait is locked on every resume and unlocked only in onFragmentDestroy.
        AndroidUtilities.lockOrientation(parentActivity)
        parentActivity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Each resume appends more ids to requestIds, so the list grows with every visit.
        requestBindInfo();
        requestAuthKey()
    }

    private fun requestBindInfo() {
        // Its op id is in the REQUEST_RESULT filter, so an error code returned for this request is
        // shown as a toast. It is also the retry offered while balanceText holds an error.
        requestIds.add(walletRequestManager.sendPaymentRequest(WalletRequestFactory.create(0xaa315a8bL), Gson().toJson(ModelReq.InfoRequest(connectionsManager.getAuthKeyId()))))
    }

    private fun requestAuthKey() {
        // Sent on every resume, as the retry for WALLET_TOAST errors, and on each withdraw tap
        // while a password check is pending. Its op id is also in the REQUEST_RESULT filter.
        requestIds.add(walletRequestManager.sendPaymentRequest(WalletRequestFactory.create(0xb9ba650cL), Gson().toJson( Keyid(connectionsManager.getAuthKeyId())),(1)))
    }

    private fun showConnectionError() {
        showAlert(walletRequestManager.getBlockedHintText())
    }


    /**
     * Binds and themes the lateinit views. It must run before any click handler or notification
     * touches coinBagView or the buttons. The balance shows the Loading text until
     * USER_STATE_UPDATED or BALANCE_ERROR replaces it.
     */
    fun initViews(view: View) {
        coinBagView = view.findViewById(R.id.coinBagView)
        btnRecharge = view.findViewById(R.id.btnRecharge)
        btnWithDraw = view.findViewById(R.id.btnWithDraw)
        myWallet = view.findViewById(R.id.tvWallet)
        tvReceive = view.findViewById(R.id.tvReceive)
        walletContainer = view.findViewById(R.id.walletContainer)
        rechargeAndWithdrawContainer = view.findViewById(R.id.rechargeAndWithdrawContainer)
        dividerView = view.findViewById(R.id.dividerView)
        walletContainer.background = AndroidUtilities.createRoundRectDrawable(5f, Theme.getColor("key_walletContainerBg"))
        rechargeAndWithdrawContainer.setBackgroundColor(Theme.getColor("key_walletRechargeContainerBg"))
        dividerView.setBackgroundColor(Theme.getColor("key_rechargeDivider"))
        ivRecharge = view.findViewById(R.id.ivRecharge)
        ivRecharge.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_rechargeButtonBg"), PorterDuff.Mode.MULTIPLY))
        ivWithdraw = view.findViewById(R.id.ivWithdraw)
        ivWithdraw.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_rechargeButtonBg"), PorterDuff.Mode.MULTIPLY))

        coinBagView.text = LocaleController.getString("Loading", R.string.Loading)
        tvReceive.setText(LocaleController.getString("ReceivedMoney", R.string.ReceivedMoney))
        myWallet.setText(LocaleController.getString("Wallet", R.string.Wallet))
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.USER_STATE_UPDATED) {
            // Empty args are ignored. A UserState argument updates the balance and clears
            // balanceText. Any other first argument reloads from getCurrentUserInfo, but only if
            // walletInfo was already set.
            args.takeIf { it.isNotEmpty() }?.let {
                (it[0] as? UserState)?.let {
                    coinBagView.text = "￥" + WalletUtils.formatMoney(it.money)
                    walletInfo = it
                    balanceText = ""
                } ?: run {
                    walletInfo?.let {
                        walletInfo = walletRequestManager.getCurrentUserInfo()
                        coinBagView.text = "￥" + WalletUtils.formatMoney(walletInfo!!.money)
                    }
                }
            }
        } else if (id == NotificationCenter.AUTH_STATUS) {
            if (args.isNotEmpty()) {
                authStatus = "1"
            }
        } else if (id == NotificationCenter.BALANCE_ERROR) {
            // args[0] must be a String. The text stays in the balance field until a UserState
            // arrives.
            balanceText = args[0] as String
            coinBagView.text = balanceText
            showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed))
        } else if (id == NotificationCenter.WALLET_STATUS) {
            args[1] as Int
        } else if (id == NotificationCenter.PAYMENT_RESULT) {
            // A missing or non-Long fourth argument counts as 0 and matches nothing. On the one
            // matching op id, the default cache key is dropped and a failure toast is shown.
            val type = args[3] as? Long ?: 0L
            if (type == 0xe364fdL) {
                WalletCache.getInstance().clearKey(WalletCache.defaultKey())
                ToastUtils2.showToast("LoadingFail", R.string.LoadingFail, parentActivity, 0)
            }
        } else if (id == NotificationCenter.WALLET_TOAST) {
            errorMessage = args[0] as String
            Toast.makeText(parentActivity, errorMessage, Toast.LENGTH_SHORT).show()
        } else if (id == NotificationCenter.WALLET_BIND_INFO) {
            // The first argument must be the list itself, and it replaces bindInfoList rather than
            // merging into it. Its arrival also ends the pending-password wait and the
            // WALLET_TOAST error state.
            bindInfoList = args[0] as MutableList<QueryBindInfoData>
            bindInfoLoaded = true
            errorMessage = ""
            if (isPasswordPending) {
                isPasswordPending = false
            }
            // With several type 2 entries, the last one wins. If no entry has type 2, the previous
            // bank number and name stay.
            for (method in bindInfoList) {
                if (method.type == 2) {
                    bankNumber = method.number
                    bankName = method.name
                }
            }
        } else if (id == NotificationCenter.PAY_PASSWORD_SET) {
            // Lets the next withdraw tap pass the password check without reloading the UserState.
            walletInfo?.let {
                it.payPassword = "1"
            }
        } else if (id == NotificationCenter.PASSWORD_PENDING) {
            isPasswordPending = true
        } else if (id == NotificationCenter.PASSWORD_CHECKED) {
            // Only status 1 acts; a missing or non-Int second argument becomes null and is
            // ignored. On status 1 it clears pendingArgs, dismisses any alertDialog, shows a
            // failure toast and drops the default cache key.
            val status = args[1] as? Int
            if (status == 1) {
                pendingArgs = null
                alertDialog?.dismiss()
                ToastUtils2.showToast("LoadingFail", R.string.LoadingFail, context, 0)
                WalletCache.getInstance().clearKey(WalletCache.defaultKey())
            }
        } else if (id == NotificationCenter.REQUEST_RESULT) {
            // Results with any other argument count are dropped before the casts, so args[2] and
            // args[3] are in range below.
            if (args.size != 4) return
            val requestOpId = args[3] as? Long
            // errors are shown only for the requests this screen sends
            if (requestOpId == 0xaa315a8bL || requestOpId == 0x99e90f8aL || requestOpId == 0xb9ba650cL || requestOpId == 0x4a65bcccL) {
                // A missing or non-Int error code shows nothing.
                val errorCode = args[2] as? Int
                errorCode?.let {
                    Toast.makeText(parentActivity, WalletUtils.getErrorMsg(it), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
