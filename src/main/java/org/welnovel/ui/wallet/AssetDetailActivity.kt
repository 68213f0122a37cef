/*
 * Shows the asset detail screen for a single coin. The coin comes from the fragment arguments; the
 * screen builds the action bar and the data-bound layout, then asks the server for that coin's
 * balance and passes the first balance entry to the view model. After that it keeps the view in
 * sync through three notifications, which update the shared currentWalletInfo and re-bind the
 * coin. The observers added in onFragmentCreate are removed in onFragmentDestroy. The nested
 * ThemeResources gives the layout its colors, tinted icons and localized strings through one
 * static instance built on the application context.
 */
package org.welnovel.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.databinding.ActivityAssetDetailBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.model.BalanceRequest
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.findCoinConfig
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.openWalletUrl
import org.welnovel.ui.wallet.viewModel.AssetDetailViewModel
import org.welnovel.tgnet.ApiTypes

class AssetDetailActivity : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {

    private lateinit var binding: ActivityAssetDetailBinding

    private lateinit var viewModel: AssetDetailViewModel

    companion object {
        /**
         * One ThemeResources per process, holding the application context rather than this
         * screen's; the binding and getInstance return the same object.
         */
        @SuppressLint("StaticFieldLeak")
        private val themeResources = ThemeResources(ApplicationLoader.appContext)

        fun getInstance() = themeResources
    }


    /**
     * Empty by default, so a missing "coinType" argument makes onFragmentCreate return false.
     */
    private var coinType: String = ""
    private var focused = false
    override fun onFragmentCreate(): Boolean {
        coinType = arguments.getString("coinType", "")
        focused = arguments.getBoolean("focused", false)
        notificationCenter.addObserver(this, NotificationCenter.walletAssetsUpdated)
        notificationCenter.addObserver(this, NotificationCenter.walletBalanceChanged)
        notificationCenter.addObserver(this, NotificationCenter.walletCoinFocusChanged)
        return !coinType.isNullOrEmpty()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletAssetsUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.walletBalanceChanged)
        notificationCenter.removeObserver(this, NotificationCenter.walletCoinFocusChanged)
    }

    override fun onCreateView(context: Context): View {
        actionBar.setTitle("$coinType ${LocaleController.getString("asset", R.string.wallet_assets)}")
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Id -1 closes the screen. Id 1 is the transactions item added below and opens the
                // wallet bill URL for this coin.
                if (id == -1) {
                    finishFragment()
                } else if (id == 1) {
                    val billUrl = currentWalletInfo.bill_url
                    openWalletUrl(
                            billUrl,
                            this@AssetDetailActivity,
                            coin = coinType
                    )
                }
            }

        })
        // The transactions item exists only when bill_state is 0 or 2. For any other value only
        // the back button is present, so id 1 is never delivered.
        if (currentWalletInfo.bill_state == 0 || currentWalletInfo.bill_state == 2) {
            actionBar.createMenu().addItem(1, LocaleController.getString("transactions", R.string.wallet_transactions))
        }

        val inflater = LayoutInflater.from(context)
        fragmentView = inflater.inflate(R.layout.activity_asset_detail, null)
        fragmentView.isClickable = true
        // The !! throws if the inflated view carries no data binding.
        binding = DataBindingUtil.bind(fragmentView)!!
        viewModel = AssetDetailViewModel(this)
        viewModel.focused = focused

        // The loading flag is false only when a coin config exists with state 0. For example,
        // state 0 gives false and state 1 gives true. No config also gives true, because null !=
        // 0.
        viewModel.loading.set(findCoinConfig(coinType)?.state != 0)
        binding.themeResources = themeResources
        binding.viewModel = viewModel

        // This runs on every view creation, so the balance is refetched each time the view is
        // rebuilt.
        requestAssetDetail()

        return fragmentView
    }

    @SuppressLint("CheckResult")
    fun requestAssetDetail() {
        val request = ApiTypes.HeaderData()
        request.header = 3L
        request.data = BalanceRequest(arrayListOf(coinType)).toJson()
        connectionsManager.sendRequest(request, WalletInfo.WalletAssets::class.java)
                .compose(RxSchedulers.io())
                .doOnSubscribe {
                    AndroidUtilities.runOnUIThread {
                        showLoading()
                    }
                }
                .doFinally {
                    AndroidUtilities.runOnUIThread {
                        dismissProgressDialog()
                    }
                }
                .map { it.balance[0] }
                .compose(RxSchedulers.mainThread())
                .subscribe({
                    viewModel.bindCoin(it)
                }, { t ->
                    AndroidUtilities.runOnUIThread {
                        if ("100020" == t.message) {
                            AndroidUtilities.showSetWalletPasswordDialog(this, null)
                        } else {
                            showAlertWithDismiss(t.message) {
                                finishFragment()
                            }
                        }
                    }
                })
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletAssetsUpdated) {
            try {
                // The cast or a missing args[0] throws, and the catch below only prints it,
                // leaving the stored assets unchanged.
                val assets = args[0] as WalletInfo.WalletAssets
                // The fresh payload replaces the shared assets before the lookup, so other readers
                // of currentWalletInfo see it too.
                currentWalletInfo.assets = assets
                assets.balance.find { it.coinName == coinType }
                        ?.apply {
                            //以下为了更新币种余额用
                            viewModel.bindCoin(this)
                        }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (NotificationCenter.walletBalanceChanged == id) {
            // This notification carries no payload, so it re-binds from the assets already stored
            // in currentWalletInfo.
            currentWalletInfo.assets.balance.find { it.coinName == coinType }
                    ?.apply {
                        viewModel.bindCoin(this)
                    }
        }

        // This is a separate if, not an else-if. The focus change is stored for whichever coin it
        // names, even one that is not this screen's coin. The view model is updated only when the
        // coin matches. For example, ("BTC", true) on an ETH screen sets BTC's focus to 1 and
        // leaves viewModel.focused as it is.
        if (id == NotificationCenter.walletCoinFocusChanged) {
            val coin = args[0] as String
            val favo = args[1] as Boolean
            currentWalletInfo.assets.balance.find { it.coinName == coin }
                    ?.apply {
                        this.updateFocus(if (favo) 1 else 0)
                        if (coin == this@AssetDetailActivity.coinType) viewModel.focused = favo
                    }
        }

    }


    /**
     * Every getter reads Theme or LocaleController at call time, so values follow the current
     * theme and language rather than being cached.
     */
    class ThemeResources(private val context: Context) {
        /**
         * The quotation mode is read from the config of the currently selected account on every
         * call.
         */
        private fun getPayType() = AppConfig2.getInstance(UserConfig.selectedAccount).getQuotationMode()

        fun getWalletBgColor() = Theme.getColor("key_walletBg")

        fun getNoColor() = Color.WHITE

        fun getDividerColor() = Theme.getColor("key_walletAssetDetailDivider")


        fun getValueColor() = Theme.getColor("key_walletAssetDetailValue")

        /**
         * Mode 1 maps to green and any other mode to red.
         */
        fun getChangeColor() = Theme.getColor(
                if (getPayType() == 1) {
                    "key_walletFocusItemQuotationGreen"
                } else {
                    "key_walletFocusItemQuotationRed"
                }
        )


        /**
         * This is the inverse of getChangeColor, so the two always resolve to different theme
         * keys.
         */
        fun getOppositeChangeColor() = Theme.getColor(
                if (getPayType() == 1) {
                    "key_walletFocusItemQuotationRed"
                } else {
                    "key_walletFocusItemQuotationGreen"
                }
        )

        fun getTextColor() = Theme.getColor("key_walletAssetDetailText")

        fun getFocusItemBgColor() = Theme.getColor("key_walletFocusItemBg")

        fun getHintColor() = Theme.getColor("key_walletAssetDetailHint")

        fun getContext() = context

        fun getTransferIcon(): Drawable {
            // mutate() gives this drawable its own state, so the SRC_IN tint does not leak to
            // other drawables loaded from the same resource. SRC_IN keeps the icon's shape and
            // replaces its color with the value color.
            val drawable = context.resources.getDrawable(R.drawable.btn_dw_transfer).mutate()
            drawable.colorFilter = PorterDuffColorFilter(getValueColor(), PorterDuff.Mode.SRC_IN)
            return drawable
        }

        fun getDepositText() = LocaleController.getString("deposit", R.string.wallet_deposit)

        fun getWithdrawText() = LocaleController.getString("withdraw", R.string.wallet_withdraw)

        fun getOtcText() = LocaleController.getString("otc", R.string.wallet_otc)

        fun getAvailableText() = LocaleController.getString("available", R.string.wallet_available)

        fun getPendingText() = LocaleController.getString("pending", R.string.wallet_asset_pending)

        fun getTransferText() = LocaleController.getString("transfer", R.string.wallet_transfer)

        fun getAssetConversionText() = LocaleController.getString("assetConversion", R.string.wallet_asset_conversion)
        fun getCornerBgDrawable(): Drawable {
            val drawable = context.resources.getDrawable(R.drawable.wallet_corner_bg).mutate()
            // This uses the same key as getFocusItemBgColor, so the corner background matches the
            // focus item background.
            drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_walletFocusItemBg"), PorterDuff.Mode.SRC_IN)
            return drawable
        }


        fun getRechargeIcon(): Drawable {
            val drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_recharge).mutate()
            drawable.colorFilter = PorterDuffColorFilter(getValueColor(), PorterDuff.Mode.SRC_IN)
            return drawable
        }

        fun getOtcIcon(): Drawable {
            val drawable = context.resources.getDrawable(R.drawable.icon_dw_otc).mutate()
            drawable.colorFilter = PorterDuffColorFilter(getValueColor(), PorterDuff.Mode.SRC_IN)
            return drawable
        }


        fun getCoinIcon(): Drawable {
            // Built the same way as the other icons: a mutated copy tinted with the value color.
            val drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_coin).mutate()
            drawable.colorFilter = PorterDuffColorFilter(getValueColor(), PorterDuff.Mode.SRC_IN)
            return drawable
        }
    }

}
