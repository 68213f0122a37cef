/*
 * Coordinates the wallet screen's view models. loadWalletData fetches the main info, stores it and
 * the CNY rate in shared state, and passes its sections to the child view models. It then
 * subscribes to live rates through WalletPush. Each rate response is merged into the coin list and
 * the asset balances. If anything matched, the asset total is recomputed and REFRESH_DONE is
 * posted on the UI thread.
 */
package org.welnovel.ui.wallet.viewModel

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import java.math.BigDecimal
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.ptactivities.MainActivity_V2
import org.welnovel.ui.wallet.model.CoinRateResponse
import org.welnovel.ui.wallet.model.CoinRealTimeMarket
import org.welnovel.ui.wallet.model.SendData
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.fetchMainInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.toBigDecimalOrOne
import org.welnovel.ui.wallet.model.toBigDecimalOrZero
import org.welnovel.ui.wallet.utils.WalletPush

class WalletViewModel(
    val context: MainActivity_V2,
    private val mAssetViewModel: AssetViewModel,
    private val mFocusViewModel: WalletMainViewModel,
    private val mBuyCoinViewModel: BuyCoinViewModel,
    private val mAdBannerVm: AdsVisibilityViewModel,
    private val mFunctionViewModel: WalletControlsHolder
) {


    /**
     * Set by showLoading and cleared by dismissDialog.
     */
    private var dialog: LottieLoadingDialog? = null

    var loadingVisibility = ObservableInt(View.GONE)
    val loading = ObservableBoolean(false)

    /**
     * Both the request and cancel bodies are serialized with the shared gson instance; the
     * callback ignores any response that is not a CoinRateResponse.
     */
    private fun fetchRates() {
        AndroidUtilities.gson.apply {
            // 1. 构造 get_rate_ex 发送体
            val sendDataStr = toJson(SendData("get_rate_ex"))

            // 2. 构造取消订阅发送体
            val cancelDataStr = toJson(SendData("cancel_rate_ex"))
            // 3. 判别回调函数
            val callback: (Any?) -> Unit = { res ->
                if (res is CoinRateResponse) {
                    applyRates(res.data)
                }
            }

            // 4. 将请求添加到 WalletPush
            WalletPush.enqueue(
                WalletPush.WalletRequest(
                    command = "get_rate_ex",
                    sendData = sendDataStr,
                    cancelData = cancelDataStr,
                    clazz = CoinRateResponse::class.java,
                    cb = callback
                )
            )
            // 5. 立即刷新
            WalletPush.flush()
        }
    }

    /** 取消正在加载的弹窗，返回是否成功取消 */
    fun dismissDialog(): Boolean {
        // Read before dismissing, so the return value reflects whether the dialog was visible.
        val wasShowing = dialog?.isShowing == true
        dialog?.dismiss()
        dialog = null
        return wasShowing
    }
    fun loadWalletData() {

        // In the success path, cnyRate must be stored before fetchRates, because applyRates
        // divides by it for CNY coins; the failure and lifecycle callbacks leave the state
        // unchanged.
        fetchMainInfo(
            context.currentAccount,

            onSuccess = { newInfo ->
                currentWalletInfo = newInfo
                cnyRate = newInfo.cny_rate
                applyWalletData(newInfo)
                fetchRates()
            },

            doOnTerminate = { },

            doOnStart = { },

            onFailure = { }
        )
    }
    /**
     * Null until the first successful fetch; it is the divisor that turns rates into CNY prices.
     */
    var cnyRate: String? = null


    fun showLoading(cancelable: Boolean = false,onDismiss: () -> Unit = {}
    ) {
        // The stored reference lets dismissDialog close this dialog; onDismiss runs from the
        // showDialog dismiss callback.
        dialog = LottieLoadingDialog(context.parentActivity).apply {
            setCancelable(cancelable)
        }

        context.showDialog(dialog, true,false) { dialog ->
            onDismiss()
        }
    }
    /**
     * Fans the snapshot out: the assets and broadcast go to the asset card, the controls go to the
     * function holder, coin_detail goes to the focus list, and the buy-coin flag goes to its
     * entry; loading is true when control info is non-empty.
     */
    fun applyWalletData(it: WalletInfo) {
        mAssetViewModel.bindData(
            it.assets,
            it.broadcast
        )

        loading.set(it.control.info.isNotEmpty())
        mFunctionViewModel.bindControls(it.control)
        mFocusViewModel.updateList(it.coin_detail)
        mBuyCoinViewModel.bindSupportInfo(it.buycoins_support,it.buycoins_support_info)
    }
    /**
     * Each incoming symbol is matched against every coin in coin_detail and every balance by
     * coinType, and matched objects are changed in place.
     */
    fun applyRates(hashMap: HashMap<String, CoinRealTimeMarket>) {
        val list = currentWalletInfo.coin_detail
        val assets = currentWalletInfo.assets
        var hasUpdate = false
        hashMap.forEach { (symbol, rateData) ->
            for (coin in list) {
                if (symbol == coin.coin) {
                    // 计算公式: (最新价 - 昨收价 ) / 昨收价 * 100%
                    val yesterdayRate = coin.usd_rate
                    val currRate = rateData.rate
                    // Change relative to usd_rate as a percent: a current rate of 2.1 against 2
                    // gives 0.1, times 100, divided by 2, which is 5.00.
                    val trendsPercent = BigDecimal(currRate.toString()).subtract(BigDecimal(yesterdayRate)).toPlainString()
                    coin.trends_percent = BigDecimal(trendsPercent).multiply(BigDecimal("100")).divide(BigDecimal(coin.usd_rate),2,BigDecimal.ROUND_HALF_UP).toPlainString()

                    // For CNY the price is the rate divided by cnyRate to four places: 14 / 7.1
                    // gives 1.9718.
                    if (coin.lc == "CNY"){

                        val pricePlain = BigDecimal(rateData.rate.toString())
                            .divide(BigDecimal(cnyRate!!),4,BigDecimal.ROUND_HALF_UP)
                            .toPlainString()
                        coin.price= pricePlain

                        val open = rateData.open

                        coin.open =  toBigDecimalOrZero(open)
                            .divide(toBigDecimalOrOne(cnyRate ?: 1),4,BigDecimal.ROUND_HALF_UP)
                            .toPlainString()
                    }else{
                        coin.price=rateData.rate.toString()
                        coin.open=rateData.open
                    }
                    // The rate's own trendsper replaces the percent computed above.
                    coin.trends_percent = rateData.trendsper
                    // trends is the price minus the open: 1.9718 minus 1.9000 gives 0.0718.
                    coin.trends =BigDecimal(coin.price).subtract(BigDecimal(coin.open)).toPlainString()
                    mFocusViewModel.postCoinDetail(symbol,coin)
                    hasUpdate = true
                }
            }
            // list is the same object read from currentWalletInfo, so this assignment writes back
            // the coins already changed in place.
            currentWalletInfo.coin_detail = list
            for (balance in assets.balance) {
                if (symbol == balance.coinType) {
                    if (balance.currency == "CNY"){

                        // The price is kept to four decimals with half-up rounding, as in the
                        // coin path: 70.5 / 7 gives 10.0714.
                        val pricePlain = BigDecimal(rateData.rate.toString())
                            .divide(BigDecimal(cnyRate!!),4,BigDecimal.ROUND_HALF_UP)
                            .toPlainString()
                        balance.price= pricePlain

                        val open = rateData.open

                        balance.open =  toBigDecimalOrZero(open)
                            .divide(toBigDecimalOrOne(cnyRate ?: 1),4,BigDecimal.ROUND_HALF_UP)
                            .toPlainString()

                    }else{
                        balance.price=rateData.rate.toString()
                        balance.open=rateData.open
                    }


                    balance.trendsPercent = rateData.trendsper
                    // The balance value is the amount times the new price, rounded half up to two
                    // places: 3 × 1.9718 = 5.9154, which gives 5.92.
                    val amount = BigDecimal(balance.amount)
                    val newPrice = BigDecimal(balance.price)

                    val newBalanceValue = amount
                        .multiply(newPrice).setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString()

                    balance.balanceValue = newBalanceValue
                    hasUpdate = true
                }
            }
            currentWalletInfo.assets=assets
        }

        // Skipped when no symbol matched; otherwise the asset total is recomputed from coin_sum,
        // and listeners are told on the UI thread.
        if (hasUpdate) {
            mAssetViewModel.bindDataWithSum(assets,true)
            AndroidUtilities.runOnUIThread{
                NotificationCenter.getInstance(context.currentAccount).postNotificationName(NotificationCenter.REFRESH_DONE)
            }
        }
    }
}
