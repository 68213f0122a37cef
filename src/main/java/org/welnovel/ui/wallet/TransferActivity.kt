/*
 * Shows the transfer screen and keeps it from opening while the wallet is locked. onFragmentCreate
 * runs the lock check first. onCreateView then sets up the action bar, binds the layout, creates
 * the TransferViewModel and picks a starting coin from the arguments and the coin lists. That coin
 * gets an amount precision filter before the view model and the shared WalletResources holder go
 * to the binding. WalletResources works out every string, color and drawable again on each read,
 * so bound views follow the theme that is current when they read it.
 */
package org.welnovel.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View

import androidx.databinding.DataBindingUtil

import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.databinding.TransferBinding
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.wallet.model.applyCoinPrecisionFilter
import org.welnovel.ui.wallet.model.depositableCoins
import org.welnovel.ui.wallet.model.exchangeableCoins
import org.welnovel.ui.wallet.model.getBlockedHint
import org.welnovel.ui.wallet.model.isWalletLocked
import org.welnovel.ui.wallet.viewModel.TransferViewModel

class TransferActivity : WalletPasswordFragment() {
    /**
     * Set in onCreateView, so reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: TransferViewModel
    /**
     * Must be bound before applyAmountSymbol runs, because that call reads amountInput from it.
     */
    private lateinit var mBinding: TransferBinding


    /**
     * Created as the last step of onCreateView, so it exists only once the view has been built.
     */
    private lateinit var dialog: LottieLoadingDialog

    companion object {
        /**
         * A single WalletResources built from the application context is shared by every instance
         * of this screen and bound as the layout's handler.
         */
        @SuppressLint("StaticFieldLeak")
        var holder = WalletResources(ApplicationLoader.appContext)
    }

    override fun onFragmentCreate(): Boolean {
        // The check runs before any view exists: a locked wallet posts the locked notification
        // with 2 and the blocked hint, and returns false instead of true.
        if (isWalletLocked()) {
            getGlobalNotificationCenter().postNotificationName(NotificationCenter.walletLockedNotification, 2, getBlockedHint())
            return false
        }
        return true
    }

    override fun onCreateView(context: Context): View {
        actionBar.setTitle(holder.transferText)
        actionBar.setBackgroundColor(holder.walletBgColor)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only id -1 is handled, and it closes the fragment; all other ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // With a null root, the layout root's XML layout params are not applied against a parent.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_transfer, null)
        // The !! throws if the inflated layout has no data binding.
        mBinding = DataBindingUtil.bind(fragmentView)!!
        mViewModel = TransferViewModel(this)
        mViewModel.registerWalletCallbacks()
        // A missing coinType gives the empty default, so it takes the same path as no coin
        // requested.
        val coinType = arguments.getString("coinType", "")
        // With a symbol, only one list is searched: if depositableCoins has entries, a symbol
        // found only in exchangeableCoins gives null. Without a symbol, the last depositable coin
        // is used, or the last exchangeable coin when depositableCoins is empty. If both lists are
        // empty, coin is null.
        val coin = if (coinType.isNotEmpty()) {
            if (depositableCoins.isNotEmpty()) {
                depositableCoins.firstOrNull { it.symbol == coinType }
            } else {
                exchangeableCoins.firstOrNull { it.symbol == coinType }
            }
        } else {
            (if (depositableCoins.isNotEmpty()) depositableCoins else exchangeableCoins).lastOrNull()
        }
        // When no coin matches, no precision filter is set and the view model gets no selectCoin
        // call.
        coin?.let {
            applyAmountSymbol(it.symbol)
            mViewModel.selectCoin(it)
        }
        mBinding.viewModel = mViewModel
        mBinding.handler = holder
        dialog = LottieLoadingDialog(context)

        return fragmentView
    }

    /**
     * Applies the precision filter for the given symbol to the amount input, so mBinding must
     * already be bound.
     */
    fun applyAmountSymbol(symbol: String) {
        applyCoinPrecisionFilter(mBinding.amountInput, symbol)
    }


    /**
     * Each getter works out its value again on every read, and each drawable getter returns a new
     * instance. mutate() gives each tinted drawable its own state, so a color filter set here does
     * not change other uses of the same resource.
     */
    open class WalletResources(val context: Context) {
        val withdrawErrorColor: Int
            get() = Theme.getColor("key_walletWithdrawError")
        val noAddressText: String
            get() = LocaleController.getString("wallet_no_address", R.string.wallet_no_address)
        //from
        val fromText: String
            get() = LocaleController.getString("from", R.string.wallet_from)
        val toText: String
            get() = LocaleController.getString("to", R.string.wallet_to)
        val pocAccountText: String
            get() = LocaleController.getString("wallet_poc_account", R.string.wallet_poc_account)
        val otcAccountText: String
            get() = LocaleController.getString("otcAccount", R.string.wallet_otc_account)
        val chooseAddressText: String
            get() = LocaleController.getString("wallet_choose_address", R.string.wallet_choose_address)

        val coinTextColor: Int
            get() = Theme.getColor("key_walletTransferTextCoin")
        // 选择币种
        val selectCoinText: String
            get() = LocaleController.getString("selectCoin", R.string.wallet_choose_currency)
        // 转帐
        val transferText: String
            get() = LocaleController.getString("transfer", R.string.wallet_transfer_short)
        val transferAmountText: String
            get() = LocaleController.getString("transferAmount", R.string.wallet_transfer_amount)
        //可用
        val availableText: String
            get() = LocaleController.getString("available", R.string.wallet_available)
        //全部
        val allText: String
            get() = LocaleController.getString("all", R.string.wallet_all)
        val transferAmountTipText: String
            get() = LocaleController.getString("transferEnterTip", R.string.wallet_transfer_amount_tips)
        //转账
        val transferFullText: String
            get() = LocaleController.getString("transferFull", R.string.wallet_transfer)
        //转账信息
        val transferTipText: String
            get() = LocaleController.getString("transferTip", R.string.wallet_transfer_tips)
        val walletBgColor: Int
            get() = Theme.getColor("key_walletBg")

        val buttonBgDrawable: StateListDrawable
            get() {
                val drawable = StateListDrawable()
                // Order matters because the first matching state set wins. The pressed and
                // unpressed enabled states both get wallet_btn_bg_night at night and wallet_btn_bg
                // otherwise. Any disabled button gets the matching disable variant.
                drawable.addState(intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled), context.resources.getDrawable(if (Theme.isNightTheme()) R.drawable.wallet_btn_bg_night else R.drawable.wallet_btn_bg))
                drawable.addState(intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled), context.resources.getDrawable(if (!Theme.isNightTheme()) R.drawable.wallet_btn_bg else R.drawable.wallet_btn_bg_night))
                drawable.addState(intArrayOf(-android.R.attr.state_enabled), context.resources.getDrawable(if (Theme.isNightTheme()) R.drawable.wallet_btn_bg_disable_night else R.drawable.wallet_btn_bg_disable))
                return drawable
            }
        val buttonTextColor: Int
            get() = Theme.getColor("key_walletBtnText")
        val walletAccountText: String
            get() = LocaleController.getString("walletAccount", R.string.wallet_account)
        val cornerBgDrawable: Drawable
            get() {
                val drawable: Drawable = context.resources.getDrawable(R.drawable.wallet_corner_bg).mutate()
                // SRC_IN keeps the drawable's shape from its alpha and replaces its color with the
                // theme color.
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_walletFocusItemBg"), PorterDuff.Mode.SRC_IN)
                return drawable
            }
        val noPocTipsText: String
            get() = LocaleController.getString("wallet_no_poc_tips", R.string.wallet_no_poc_tips)
        /**
         * Mutated like the others but given no color filter, so it keeps its resource colors.
         */
        val noPocTipsBgDrawable: Drawable
            get() = context.resources.getDrawable(R.drawable.wallet_no_poc_tips_bg).mutate()
        val goDownloadText: String
            get() = LocaleController.getString("wallet_go_download", R.string.wallet_go_download)

        /**
         * Taken from a fixed color resource, not a theme key, so it does not change with the night
         * theme; the same holds for redColor and blueColor.
         */
        val grayColor: Int
        get() = context.resources.getColor(R.color.colorb2b2b2)

        val transferTextNormalColor: Int
            get() = Theme.getColor("key_walletTransferTextNormal")
        val transferTextHintColor: Int
            get() = Theme.getColor("key_walletTransferTextHint")
        val transferTextHintDarkerColor: Int
            get() = Theme.getColor("key_walletTransferTextHintDarker")
        val withdrawDividerColor: Int
            get() = Theme.getColor("key_walletWithdrawDivider")

        val withdrawSymbolColor: Int
            get() = Theme.getColor("key_walletWithdrawSymbol")

        val dotFromDrawable: Drawable
            get() {
                // dotFromDrawable and dotToDrawable each mutate their own copy of wallet_dot, so
                // the two tints do not overwrite each other.
                val drawable: Drawable = context.resources.getDrawable(R.drawable.wallet_dot).mutate()
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_walletTransferDotFrom"), PorterDuff.Mode.SRC_IN)
                return drawable
            }
        val dotToDrawable: Drawable
            get() {
                val drawable: Drawable = context.resources.getDrawable(R.drawable.wallet_dot).mutate()
                drawable.colorFilter = PorterDuffColorFilter(Theme.getColor("key_walletTransferDotTo"), PorterDuff.Mode.SRC_IN)
                return drawable
            }

        val redColor: Int
            get() = context.resources.getColor(R.color.colorff3b30)

        val blueColor: Int
            get() = context.resources.getColor(R.color.color007ee5)

        val transferInputHintColor: Int
            get() = Theme.getColor("key_walletTransferInputHint")

        val arrowDrawable: Drawable
            get() {
                // Tinted with coinTextColor, so the arrow takes the same color as the coin text.
                val drawable: Drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_arrow).mutate()
                drawable.colorFilter = PorterDuffColorFilter(coinTextColor, PorterDuff.Mode.SRC_IN)
                return drawable
            }

        val withdrawErrorBgColor: Int
            get() = Theme.getColor("key_walletWithdrawErrorBg")
    }
}
