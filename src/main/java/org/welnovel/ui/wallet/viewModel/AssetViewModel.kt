/*
 * Backs a wallet asset card through data-binding observables. bindData or bindDataWithSum stores
 * an asset snapshot and re-reads the hide flag from per-account preferences. updateBalanceText
 * then renders either a mask or the balance with an enlarged currency unit. toggleHide flips and
 * saves that flag, then posts ASSETS_UPDATED with the shared currentWalletInfo assets. The open
 * methods present other screens from the hosting BaseFragment. onSumClick either opens
 * MyAssetFragment or, when mine is set, steps through the currencies list and requests data for
 * the next currency.
 */
package org.welnovel.ui.wallet.viewModel

import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import androidx.core.util.Consumer
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.config.AppConfig3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ptactivities.QrScanActivity
import org.welnovel.ui.pwdRp.PwdRpActivity
import org.welnovel.ui.wallet.AssetDetailActivity
import org.welnovel.ui.wallet.ChargeActivity
import org.welnovel.ui.wallet.CollectQrCodeActivity
import org.welnovel.ui.wallet.MyAssetFragment
import org.welnovel.ui.wallet.WithdrawFragment
import org.welnovel.ui.wallet.model.WalletChangeCurrencyRs
import org.welnovel.ui.wallet.model.WalletCurrencyRes
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.utils.WalletDappHelper

class AssetViewModel(val context: BaseFragment, mine: Boolean = false) {
    private val tag = "AssetViewModel"
    private val currentAccountId = UserConfig.selectedAccount
    /**
     * Preferences belong to the account selected when this object is built, and they hold the hide
     * flag under HIDE_STATE_KEY.
     */
    val prefs: SharedPreferences = AppConfig3.getInstance(currentAccountId).getPreferences()
    private var assets: WalletInfo.WalletAssets? = null
    val mine = ObservableBoolean(mine)
    val loading = ObservableBoolean(false)
    val hideAssets = ObservableBoolean(prefs.getBoolean(HIDE_STATE_KEY, false))
    val visible = ObservableBoolean(true)
    val balanceText = ObservableField<CharSequence>()
    /**
     * Milliseconds; bindData replaces it with the broadcast time in seconds times 1000, so 5 gives
     * the same 5000 as the default.
     */
    val updateTime = ObservableInt(5000)
    val infoList = ObservableArrayList<WalletInfo.Broadcast.Item>()
    val urlOpener: Consumer<String> = Consumer { url ->
        BrowserUtils.openUrl(context.parentActivity, url)
    }
    /**
     * With no snapshot the text is "0.0 " with an empty unit, so the size span below covers zero
     * characters at the end.
     */
    private fun updateBalanceText() {

        val unit = if (assets != null) assets!!.sum.currency else ""

        val raw = "${if (assets != null) assets!!.sum.balance_sum else "0.0"} $unit"

        val spannable = SpannableString(raw)

        // The span enlarges only the trailing unit: for "12.5 USDT" (length 9, unit length 4) it
        // covers indexes 5 to 9 at 20dp.
        spannable.setSpan(
            AbsoluteSizeSpan(20, true),
            spannable.length - unit.length,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        balanceText.set(if (hideAssets.get()) "****" else spannable)
    }
    /**
     * The sum is written into this.assets rather than the argument, so callers must assign
     * this.assets first; BigDecimal addition and toPlainString avoid float rounding and exponent
     * notation.
     */
    private fun computeTotal(assets: WalletInfo.WalletAssets) {
        var total = BigDecimal.ZERO

        assets.balance.forEach {
            total = total.add(BigDecimal(it.coin_sum))
        }

        this.assets?.sum?.balance_sum = total.toPlainString()
    }
    fun toggleHide() {
        hideAssets.set(!hideAssets.get())

        prefs.edit()
            .putBoolean(HIDE_STATE_KEY, hideAssets.get())
            .apply()

        // Sends the shared currentWalletInfo assets, not this instance's snapshot, so listeners
        // can redraw with the new hide state.
        NotificationCenter.getInstance(currentAccountId)
            .postNotificationName(NotificationCenter.ASSETS_UPDATED,
                currentWalletInfo.assets)

        updateBalanceText()
    }
    fun openReceive() { context.presentFragment(ChargeActivity()) }
    fun openSecurity() { context.presentFragment(PwdRpActivity()) }
    fun openAddress() { context.presentFragment(CollectQrCodeActivity()) }
    fun openSetting() { context.presentFragment(QrScanActivity()) }
    fun openMining() { context.presentFragment(WithdrawFragment()) }
    fun onSumClick() {
        if (!mine.get()) {
            context.presentFragment(MyAssetFragment())
        } else {
            switchCurrency(context)
        }
    }
    private var currentCurrencyIndex = 0

    private var currencies = arrayListOf<WalletCurrencyRes.CurrencyListData>()

    fun switchCurrency(context: BaseFragment) {
        // Wraps around: with three currencies, index 2 goes back to 0 and index 1 goes to 2.
        if (currentCurrencyIndex >= currencies.size - 1) {
            currentCurrencyIndex = 0
        } else {
            currentCurrencyIndex++
        }

        // When the list is empty the index is reset to 0, and this range check skips the request.
        if (currentCurrencyIndex in 0 until currencies.size) {
            val currencyItem = currencies[currentCurrencyIndex]
            val currency = currencyItem.currency

            WalletDappHelper.requestCurrencyInfo(
                currentAccountId,
                context,
                currency
            ) { someArgs -> // 🔥 这里处理 someArgs
                if (someArgs.isNullOrEmpty()) return@requestCurrencyInfo
                // An empty or null result, or a null first element, ends the callback silently;
                // otherwise the new coin_detail is broadcast and the assets are requested again.
                val first = someArgs[0] ?: return@requestCurrencyInfo
                val data = first as WalletChangeCurrencyRs
                val coinDetail = data.coin_detail
                NotificationCenter.getInstance(currentAccountId).postNotificationName(NotificationCenter.COIN_DETAIL_UPDATED, coinDetail)
                WalletDappHelper.requestAssets(currentAccountId,context)
            }
        }
    }
    fun openCoinDetail(asset: WalletInfo.WalletAssets.AssetCoin) {
        val bundle = Bundle()
        bundle.putString("coinType", asset.coinType)
        val fragment = AssetDetailActivity()
        fragment.setArguments(bundle)

        context.presentFragment(fragment)
    }
    /**
     * A null broadcast keeps the previous loading state, info list and update interval, while the
     * balance text is still refreshed.
     */
    fun bindData( assets: WalletInfo.WalletAssets, broadcast: WalletInfo.Broadcast?) {
        this.assets = assets

        hideAssets.set(prefs.getBoolean(HIDE_STATE_KEY, false))

        // ✅ 只有 broadcast 不为空才更新
        if (broadcast != null) {
            // A broadcast state of 1 alone turns loading on.
            loading.set(broadcast.state == 1)
            infoList.clear()
            infoList.addAll(broadcast.info)
            updateTime.set(broadcast.time * 1000)
        }

        updateBalanceText()
    }
    /**
     * Unlike bindData, this method recomputes balance_sum from every coin_sum before rendering,
     * and it leaves the broadcast fields untouched.
     */
    fun bindDataWithSum( assets: WalletInfo.WalletAssets, isSum: Boolean) {
        this.assets = assets
        computeTotal(assets)

        hideAssets.set(prefs.getBoolean(HIDE_STATE_KEY, false))
        updateBalanceText()
    }
    companion object {
        const val HIDE_STATE_KEY = "AssetHideState"
    }
}
