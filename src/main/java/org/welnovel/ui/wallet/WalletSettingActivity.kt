/*
 * Shows a wallet settings screen: createView inflates and binds a layout to a
 * WalletSettingViewModel and a shared SettingResources, then asks the server for the currency list
 * and hands it to the view model. loadCoinDetail sends a currency-change request, stores the
 * chosen currency in the view model and broadcasts walletCurrencyChanged with the returned coin
 * detail. Between onFragmentCreate and onFragmentDestroy the fragment observes
 * walletPasswordChanged and walletInfoUpdated and recomputes a dot indicator's visibility from
 * user settings and the current wallet info. SettingResources exposes theme colors, localized
 * strings and tinted icons as computed getters, so each read reflects the current theme and
 * locale.
 */
package org.welnovel.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.config.UserSettings
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.ActivityWalletSettingBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.model.CoinDetailRequest
import org.welnovel.ui.wallet.model.WalletChangeCurrencyRs
import org.welnovel.ui.wallet.model.WalletCurrencyReq
import org.welnovel.ui.wallet.model.WalletCurrencyRes
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.viewModel.WalletSettingViewModel
import org.welnovel.tgnet.ApiTypes

class WalletSettingActivity : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Assigned in createView; as lateinit, any read before that throws.
     */
    private lateinit var mBinding: ActivityWalletSettingBinding
    private lateinit var mViewModel: WalletSettingViewModel

    /**
     * Wraps a JSON-serialized WalletCurrencyReq in a HeaderData envelope with header 1, shows
     * loading on subscribe and hides it after either success or error. On success the returned
     * currency_list goes to the view model.
     */
    @SuppressLint("CheckResult")
    fun loadCurrencyList(context: BaseFragment) {
        val request = ApiTypes.HeaderData()
        request.header = 1L
        request.data = WalletCurrencyReq().toJson()
        getConnectionsManager().sendJsonRequest(request, WalletCurrencyRes::class.java)
                .compose(RxSchedulers.io())
                .doOnSubscribe { AndroidUtilities.runOnUIThread { showLoading() } }
                .doAfterTerminate { AndroidUtilities.runOnUIThread { hideLoading() } }
                .compose(RxSchedulers.mainThread())
                .subscribe({ mViewModel.setCurrencies(it.currency_list) }, {
                    // Error handling is posted to the UI thread. The error message "100020" opens
                    // the set-wallet-password dialog; any other message is shown in an alert that
                    // closes the fragment once dismissed.
                    AndroidUtilities.runOnUIThread {
                        when (it.message) {
                            "100020" -> AndroidUtilities.showSetWalletPasswordDialog(this, null)
                            else -> showAlertWithDismiss(it.message) { finishFragment() }
                        }
                    }
                })
    }

    /**
     * Each observer added here is removed by the matching call in onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        getNotificationCenter().addObserver(this, NotificationCenter.walletPasswordChanged)
        getNotificationCenter().addObserver(this, NotificationCenter.walletInfoUpdated)
        return true
    }

    /**
     * Observers are removed before super so no notification reaches this fragment during teardown.
     */
    override fun onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.walletPasswordChanged)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletInfoUpdated)
        super.onFragmentDestroy()
    }


    /**
     * Sets up the action bar, inflates and binds the layout, then starts the currency request, so
     * the list is fetched again each time the view is created.
     */
    override fun createView(context: Context?): View {
        actionBar.setTitle(LocaleController.getString("Settings", R.string.settings))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                // Only item id -1 is handled, and it closes the fragment.
                if (i == -1) {
                    finishFragment()
                }
            }
        })

        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_wallet_setting, null)
        fragmentView.also {
            // A clickable root consumes touches so they do not fall through to views beneath the
            // fragment.
            it.isClickable = true
        }

        // The !! throws if the inflated layout is not a data-binding layout.
        mBinding = DataBindingUtil.bind<ActivityWalletSettingBinding>(fragmentView)!!
        mViewModel = WalletSettingViewModel(this)

        mBinding.walletSettingViewModel = mViewModel
        // Binds the single companion SettingResources instance, shared by every instance of this
        // screen.
        mBinding.settingsModel = settingResources
        // The counter view shows just a dot with no number.
        mBinding.dotCounterView.run {
            showDotOnly()
            updateView()
        }

        loadCurrencyList(this)

        return fragmentView
    }

    /**
     * On each resume the status bar is set to dark icons off, the screen is locked to portrait and
     * the wallet info is refreshed.
     */
    override fun onResume() {
        super.onResume()
        AndroidUtilities.setLightStatusBar(getParentActivity().window, false)
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        walletRequestManager.refreshWalletInfo()
    }

    /**
     * Sends a CoinDetailRequest for the given currency with the same envelope, loading indicator
     * and error routing as loadCurrencyList, except that non-"100020" errors show a plain alert
     * and the fragment stays open.
     */
    @SuppressLint("CheckResult")
    fun loadCoinDetail(context: BaseFragment, currency: String) {
        val request = ApiTypes.HeaderData()
        request.header = 1L
        request.data = CoinDetailRequest(currency = currency).toJson()
        getConnectionsManager().sendJsonRequest(request, WalletChangeCurrencyRs::class.java)
                .compose(RxSchedulers.io())
                .doOnSubscribe { AndroidUtilities.runOnUIThread { showLoading() } }
                .doAfterTerminate { AndroidUtilities.runOnUIThread { hideLoading() } }
                .compose(RxSchedulers.mainThread())
                .map { if (it.result) it else throw Exception("Failed") }
                .subscribe({
                    // The view model is updated only after a successful response, and the
                    // broadcast carries the server's coin_detail, not the requested currency
                    // string.
                    mViewModel.setCurrency(currency)
                    getNotificationCenter().postNotificationName(NotificationCenter.walletCurrencyChanged, it.coin_detail)
                }, {
                    AndroidUtilities.runOnUIThread {
                        when (it.message) {
                            "100020" -> AndroidUtilities.showSetWalletPasswordDialog(this, null)
                            else -> showAlert(it.message)
                        }
                    }
                })
    }


    /**
     * The dot is visible only when the pay-email dot has not been dismissed and password_state is
     * 1; for example, not dismissed with state 1 gives VISIBLE, while state 0 or a dismissed dot
     * gives GONE. The same rule backs passwordVisibility below.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletPasswordChanged || id == NotificationCenter.walletInfoUpdated) {
            mBinding.dotCounterView.visibility = if (!UserSettings.getInstance().payEmailDotDismissed && currentWalletInfo.password_state == 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * Every member is a getter without caching, so colors, strings and icons are looked up again
     * on each access.
     */
    open class SettingResources(val context: Context) {
        val walletBgColor: Int get() = Theme.getColor("key_walletBg")
        val settingTextColor: Int get() = Theme.getColor("key_walletSettingText")
        val settingIconColor: Int get() = Theme.getColor("key_walletSettingIcon")
        val settingTextHintColor: Int get() = Theme.getColor("key_walletSettingTextHint")
        val paymentSettingItemColor: Int get() = Theme.getColor("key_paymentSettingItem")
        val chargeDividerColor: Int get() = Theme.getColor("key_walletChargeDividerDarker")

        val changePasswordText: String get() = LocaleController.getString("modifyPassword", R.string.ChangePwd)
        val setPasswordText: String get() = LocaleController.getString("setPassword", R.string.SetPwd)
        val currencyUnitText: String get() = LocaleController.getString("currencyUnit", R.string.wallet_currency_symbol)
        val styleSettingText: String get() = LocaleController.getString("style", R.string.wallet_style_setting)
        val redUpText: String get() = LocaleController.getString("redUp", R.string.wallet_red_up)
        val greenUpText: String get() = LocaleController.getString("greenUp", R.string.wallet_green_up)
        val forgotPwdText: String get() = LocaleController.getString("ForgotPwd", R.string.ForgotPwd)
        val supportText: String get() = LocaleController.getString("support", R.string.wallet_support)
        /**
         * Uses the same fallback resource as forgotPwdText but under a different key.
         */
        val resetPasswordText: String get() = LocaleController.getString("resetPassword", R.string.ForgotPwd)
        val payWithoutPasswordText: String get() = LocaleController.getString("PayWithoutPassword", R.string.PayWithoutPassword)
        val payEmailSettingText: String get() = LocaleController.getString("PayEmailSetting", R.string.PayEmailSetting)
        val walletPaySettingText: String get() = LocaleController.getString("wallet_pay_setting", R.string.wallet_pay_setting)
        val payCoin: String get() = LocaleController.getString("WalletPayCoin", R.string.WalletPayCoin)
        val tradeCoin: String get() = LocaleController.getString("WalletTradeCoin", R.string.WalletTradeCoin)

        /**
         * Initial value for the binding; later changes arrive through didReceivedNotification,
         * which sets the view directly.
         */
        val passwordVisibility: Int get() = if (!UserSettings.getInstance().payEmailDotDismissed && currentWalletInfo.password_state == 1) View.VISIBLE else View.GONE

        /**
         * mutate gives this drawable its own state so the tint does not spread to other uses of
         * the same resource; SRC_IN keeps the icon's shape and replaces its color with
         * settingIconColor.
         */
        val unitIcon: Drawable
            get() = context.resources.getDrawable(R.drawable.icon_dw_settings_unit).mutate().apply {
                colorFilter = PorterDuffColorFilter(settingIconColor, PorterDuff.Mode.SRC_IN)
            }
        val uadIcon: Drawable
            get() = context.resources.getDrawable(R.drawable.icon_dw_settings_uad).mutate().apply {
                colorFilter = PorterDuffColorFilter(settingIconColor, PorterDuff.Mode.SRC_IN)
            }
        val safetyIcon: Drawable
            get() = context.resources.getDrawable(R.drawable.icon_dw_settings_safety).mutate().apply {
                colorFilter = PorterDuffColorFilter(settingIconColor, PorterDuff.Mode.SRC_IN)
            }
        val onlineServiceIcon: Drawable
            get() = context.resources.getDrawable(R.drawable.icon_dw_online_service).mutate().apply {
                colorFilter = PorterDuffColorFilter(settingIconColor, PorterDuff.Mode.SRC_IN)
            }
        /**
         * The arrow is tinted with the hint color rather than the icon color.
         */
        val assetsArrowIcon: Drawable
            get() = context.resources.getDrawable(R.drawable.btn_dw_home_assets_arrow).mutate().apply {
                colorFilter = PorterDuffColorFilter(settingTextHintColor, PorterDuff.Mode.SRC_IN)
            }
    }

    companion object {
        /**
         * One instance is built from the application context, not a fragment's, and it lives as
         * long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        val settingResources = SettingResources(ApplicationLoader.appContext)
    }
}
