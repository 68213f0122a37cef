/*
 * Holds the observable state for a wallet asset view: the total balance text, the currency text,
 * the hide flag, broadcast info and the refresh interval. Callers push data in through setAssets
 * or updateAssets and setCurrencies. updateBalanceViews then turns that data into display text.
 * The hide flag is stored in SharedPreferences under HIDE_STATE_KEY, and it is read again on every
 * asset update. The click handlers open other fragments or step through the list of currencies.
 */
package org.welnovel.ui.wallet.viewModel

import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.util.Consumer
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import java.util.ArrayList
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.config.AppConfig3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ptactivities.QrScanActivity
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

/**
 * 钱包资产View
 */
class AssetViewModel2(val context: BaseFragment, mine: Boolean = false) {
    companion object {
        const val HIDE_STATE_KEY = "AssetHideState"
    }

    private val tag = "AssetViewModel"

    private val accountId = UserConfig.selectedAccount
    /**
     * The account id is captured once at construction, so these preferences and all notifications
     * stay tied to that account.
     */
    val preferences: SharedPreferences = AppConfig3.Companion.getInstance(accountId).getPreferences()

    private var assets: WalletInfo.WalletAssets? = null
    private var currencyIndex = 0

    // init state
    val mine = ObservableBoolean(mine)
    val stateReady = ObservableBoolean(false)
    val hideBalance = ObservableBoolean(preferences.getBoolean(HIDE_STATE_KEY, false))
    val enabled = ObservableBoolean(true)

    val balanceText = ObservableField("")
    val currencyText = ObservableField("")
    /**
     * The value is in milliseconds, with a default of 5 seconds. updateAssets replaces it with the
     * broadcast time.
     */
    val refreshInterval = ObservableInt(5 * 1000)

    val infoList = ObservableArrayList<WalletInfo.Broadcast.Item>()


    private var currencies = arrayListOf<WalletCurrencyRes.CurrencyListData>()

    /**
     * 修改隐藏数字
     */
    private fun updateBalanceViews() {
        // When the balance is hidden, a mask is shown and the currency is blanked. Otherwise the
        // text falls back to "0.0" when assets or sum is null.
        balanceText.set(if (hideBalance.get()) "****" else assets?.sum?.balance_sum ?: "0.0")
        currencyText.set(if (hideBalance.get()) "" else assets?.sum?.currency ?: "")
    }

    /**
     * 计算总资产
     */
    private fun computeTotal(walletAssets: WalletInfo.WalletAssets) {
        // Adds the coin_sum strings as BigDecimal, so "0.1" plus "0.2" gives exactly "0.3". A
        // non-numeric string throws NumberFormatException.
        var totalAssets: BigDecimal = BigDecimal.ZERO
        walletAssets.balance.forEach({
            totalAssets = totalAssets.add(BigDecimal(it.coin_sum))
        })
        // Writes to the sum of the stored assets, which setAssets has just set to this same
        // object. If sum is null, the total is dropped. toPlainString avoids exponent notation.
        assets?.sum?.balance_sum = totalAssets.toPlainString()
    }

    /**
     * 修改资产
     */
    fun setAssets(assets: WalletInfo.WalletAssets, refresh: Boolean) {
        this.assets = assets
        computeTotal(assets)
        // Reads the preference again, so a toggle made through another instance sharing these
        // preferences shows up here.
        hideBalance.set(preferences.getBoolean(HIDE_STATE_KEY, false))

        updateBalanceViews()
    }

    fun onActionClick() {
        if (!mine.get()) {
            context.presentFragment(MyAssetFragment())
        } else {
            switchCurrency(context)
        }
    }

    fun toggleHideBalance() {
        hideBalance.set(!hideBalance.get())

        // apply updates the in-memory preferences at once, so listeners of the following
        // notification read the new value.
        preferences.edit().putBoolean(HIDE_STATE_KEY, hideBalance.get()).apply()

        NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletAssetsUpdated, currentWalletInfo.assets)

        updateBalanceViews()
    }

    fun openTransferPage() {
        context.presentFragment(ChargeActivity())
    }

    fun openSendPage() {
        context.presentFragment(CollectQrCodeActivity())
    }

    fun openHistoryPage() {
        context.presentFragment(QrScanActivity())
    }

    fun openSettingsPage() {
        context.presentFragment(WithdrawFragment())
    }

    fun switchCurrency(context: BaseFragment) {
        // Wraps around. With 3 currencies, index 2 goes back to 0. With an empty list, the index
        // becomes 0 and the guard below returns.
        if (currencyIndex >= currencies.size - 1) {
            currencyIndex = 0
        } else {
            currencyIndex++
        }
        if (currencyIndex < 0 || currencyIndex >= currencies.size) {
            return
        }
        val currency = currencies[currencyIndex].currency
        // Ignores an empty result or a null first element. Otherwise it broadcasts coin_detail and
        // requests the assets again so the totals reload.
        WalletDappHelper.requestCurrencyInfo(accountId, context, currency, {
            if (it.isNullOrEmpty()) return@requestCurrencyInfo
            val change = (it[0] ?: return@requestCurrencyInfo) as WalletChangeCurrencyRs
            NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletCurrencyChanged, change.coin_detail)
            WalletDappHelper.requestAssets(accountId, context)
        })
    }

    fun openCoinDetail(asset: WalletInfo.WalletAssets.AssetCoin) {
        val bundle = Bundle()
        bundle.putString("coinType", asset.coinType)
        bundle.putBoolean("focused", asset.focused == 1)

        val activity = AssetDetailActivity()
        activity.arguments = bundle

        context.presentFragment(activity)
    }

    /**
     * Unlike setAssets, this does not recompute the total and keeps the sum as it was delivered.
     */
    fun updateAssets(assets: WalletInfo.WalletAssets, status: WalletInfo.Broadcast?) {
        this.assets = assets
        hideBalance.set(preferences.getBoolean(HIDE_STATE_KEY, false))

        // 网络等信息
        if (status != null) {
            stateReady.set(status.state == 1)
            infoList.clear()
            infoList.addAll(status.info)
            // The broadcast time is in seconds; for example, 10 becomes 10000 ms.
            refreshInterval.set(status.time * 1000)
        }

        updateBalanceViews()
    }

    fun setCurrencies(currencies: ArrayList<WalletCurrencyRes.CurrencyListData>) {
        this.currencies = currencies
        // Lines the index up with the currency on screen, so the next switch moves to the entry
        // after it. If nothing matches, for example while the balance is hidden and the text is
        // "", the old index stays.
        for (c in currencies) {
            if (c.currency == currencyText.get()) {
                currencyIndex = currencies.indexOf(c)
            }
        }
    }

    /**
     * Opens the given string as a URL from the parent activity.
     */
    val copyAction = Consumer<String> {
        BrowserUtils.openUrl(context.parentActivity, it)
    }

}
