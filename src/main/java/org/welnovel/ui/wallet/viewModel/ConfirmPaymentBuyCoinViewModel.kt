/*
 * Backs a payment page for one order. It fetches the order detail by orderInfo.orderNo, copies the
 * response into observable fields that the bound layout reads, and runs a countdown to the order's
 * expiry; when the countdown ends it pops back to BuyCoinFragment2. The cancel,
 * payment-confirmation and leave dialogs either call the server or navigate through the hosting
 * fragment. orderInfo must be filled before loadOrderDetail runs, and once orderData is loaded it
 * is read by startTimer, copyToClipboard, submitPayment and updatePayTypeViews. Each countdown
 * tick writes cancelTip and the shared customView, so an open leave dialog shows live remaining
 * time, while loading and submitted together decide canLeave.
 */
package org.welnovel.ui.wallet.viewModel

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BuyCoinManager
import org.welnovel.messenger.BuyCoinManager.CancelOrderRequest
import org.welnovel.messenger.BuyCoinManager.OrderDetailRequest
import org.welnovel.messenger.BuyCoinManager.OrderDetailRequestResponse
import org.welnovel.messenger.BuyCoinManager.PaymentConfirmRequest
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.ConfirmPaymentBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.myviews.ActionDialogView
import org.welnovel.ui.wallet.BuyCoinFragment2
import org.welnovel.ui.wallet.ConfirmPaymentFragment
import org.welnovel.ui.wallet.model.BuyCoinInfo
import org.welnovel.ui.wallet.model.currentWalletInfo

/**
 * Has no lifecycle of its own: every alert, dialog, coroutine and navigation goes through the
 * fragment passed in, and every view visibility change goes through binding.
 */
class ConfirmPaymentBuyCoinViewModel(
    val fragment: ConfirmPaymentFragment,
    val binding: ConfirmPaymentBinding
) {
    /**
     * Taken from the fragment's currentAccount and passed both to each BuyCoinManager and to
     * ConnectionsManager.getInstance when reading the current time.
     */
    private val tradeType: Int = fragment.currentAccount
    /**
     * Supplies orderNo, isBuy and sourceType; this class reads it but never assigns it.
     */
    var orderInfo = BuyCoinInfo()
    /**
     * Kept so cancelTimer can stop the countdown; each call to startTimer overwrites it.
     */
    private var timerJob: Job? = null
    /**
     * Becomes true on any confirmPayment callback, whether it succeeded or not, and from then on
     * canLeave returns false.
     */
    var submitted = false
    /**
     * Created by showLeavePayDialog on first use and kept so updateRemainTime can rewrite its
     * message every tick; it stays null until that dialog is first shown.
     */
    var customView: ActionDialogView? = null
    var loading = ObservableBoolean(false)
    /**
     * Shows zero minutes and zero seconds until updateRemainTime first runs.
     */
    val remainTime = ObservableField(
        LocaleController.formatString(
            "PaymentRemainTime",
            R.string.PaymentRemainTime,
            0,
            0
        )
    )
    var orderData = ObservableField(OrderDetailRequestResponse())
    var payIconUrl = ObservableField("")
    /**
     * Holds the latest timeout text from updateRemainTime; showLeavePayDialog uses it as the
     * dialog's initial message.
     */
    var cancelTip = ""
    var priceText = ObservableField("")
    var coinCountText = ObservableField("")
    var amountText = ObservableField("")

    /**
     * Each callback branch acts on its own: a non-null error or status shows an alert that
     * finishes the page on dismiss, and a non-null response fills the fields. Example: amount
     * "100", price "7.10", currName "CNY" and coinType "COIN" give "￥100", "7.10 CNY/COIN" and
     * coinCount followed by " COIN".
     */
    fun loadOrderDetail() {
        BuyCoinManager(tradeType).getOrderDetail(
            OrderDetailRequest(orderInfo.orderNo)
        ) { error, status, response ->
            if (error != null) {
                fragment.showAlertWithDismiss(
                    LocaleController.getString(
                        "CheckOrderDetailFailed",
                        R.string.CheckOrderDetailFailed
                    )
                ) {
                    fragment.finishFragment()
                }
            }
            if (status != null) {
                fragment.showAlertWithDismiss(status.message) {
                    fragment.finishFragment()
                }
            }
            response?.let {
                // Must come before updatePayTypeViews, which reads orderData with a non-null
                // assertion.
                orderData.set(it)
                payIconUrl.set(it.payIconUrl)
                updateBizhuanVisibility()
                updatePayTypeViews()
                amountText.set("￥" + it.amount)
                priceText.set(it.price + " " + it.currName + "/" + it.coinType)
                coinCountText.set(it.coinCount + " " + it.coinType)
                // Terminal statuses show an alert and finish the page. startTimer runs below only
                // for the other statuses.
                when (orderData.get()?.orderStatus) {
                    "success" -> {
                        // 完成
                        fragment.showAlertWithDismiss(
                            LocaleController.getString(
                                "OrderCompleted",
                                R.string.OrderCompleted
                            )
                        ) {
                            fragment.finishFragment()
                        }
                    }
                    "paycomplete" -> {
                        // 已支付
                        fragment.showAlertWithDismiss(
                            LocaleController.getString(
                                "OrderPaid",
                                R.string.OrderPaid
                            )
                        ) {
                            fragment.finishFragment()
                        }
                    }
                    "cancel" -> {
                        // 订单关闭
                        fragment.showAlertWithDismiss(
                            LocaleController.getString(
                                "OrderClosed",
                                R.string.OrderClosed
                            )
                        ) {
                            fragment.finishFragment()
                        }
                    }
                    "error" -> {
                        // 异常
                        fragment.showAlertWithDismiss(
                            LocaleController.getString(
                                "OrderAbnormal",
                                R.string.OrderAbnormal
                            )
                        ) {
                            fragment.finishFragment()
                        }
                    }
                }
                if (orderData.get()?.orderStatus !in listOf("success", "paycomplete", "cancel", "error")) {
                    // startTimer derives the remaining time from the order's createTime, not from
                    // when this page opened.
                    startTimer()
                }
            }
        }
    }

    fun showCancelTradingDialog() {
        // Wraps the first tip in a font tag whose colour depends on the theme; Html.fromHtml then
        // renders it above the rule text, separated by a line break.
        val tip1 = "<font color='" +
                (if (Theme.isDarkTheme()) {
                    "#FF5B1D"
                } else {
                    "#007EE5"
                }) + "'>" +
                LocaleController.getString(
                    "CancelTradingTip1",
                    R.string.CancelTradingTip1
                ) + "</font>"
        val message = Html.fromHtml(
            tip1 + "<br/>" +
                    LocaleController.getString(
                        "CancelRule",
                        R.string.CancelRule
                    ) + ": " + (if (currentWalletInfo != null) {
                // Falls back to an empty string, so the rule label still shows but with nothing
                // after the colon.
                currentWalletInfo.order_buy_note
            } else {
                ""
            })
        )
        val builder = AlertDialog2.AlertDialogBuilder(
            fragment.parentActivity,
            0, Theme.getColor("dialogBackgroundForWallet")
        )
        val dialog = builder.create()
        // This is a local view, separate from the customView field, so the countdown never
        // rewrites this dialog's message.
        val customView = ActionDialogView(fragment.parentActivity)
        val theme = Theme.isDarkTheme()
        val colorhighlight =
            if (theme) Color.WHITE else fragment.parentActivity.resources.getColor(R.color.color007ee5)
        val colorlowlight = fragment.parentActivity.resources.getColor(R.color.colorb2b2b2)
        // The OK button starts disabled and greyed out; the check listener enables it and switches
        // it to the highlight colour only while the box is checked.
        customView.disableRightButton()
        customView.showCheckBox()
        customView.setOnCheckedListener({ enable ->
            if (!enable.isNullOrEmpty()) {
                // The listener receives an array whose first element is the checked state as a
                // Boolean; a null or empty array leaves the button as it is.
                if (enable[0] as Boolean) {
                    customView.enableRightButton()
                    customView.setRightTextColor(colorhighlight)
                } else {
                    customView.disableRightButton()
                    customView.setRightTextColor(colorlowlight)
                }
            }
        })
        customView.setCheckText(
            LocaleController.getString(
                "CancelTradingTip2",
                R.string.CancelTradingTip2
            )
        )
        customView
            .setTitle(
                LocaleController.getString(
                    "CancelTrading",
                    R.string.CancelTrading
                )
            )
            .setMessage(message)
            .setRightButton(LocaleController.getString("OK", R.string.OK)) {
                // The countdown is stopped before the request is sent, so it cannot pop the page
                // while cancellation is pending; cancelTimer also resets the displayed time to
                // zero.
                cancelTimer()
                dialog.dismiss()
                BuyCoinManager(tradeType).cancelOrder(
                    CancelOrderRequest(orderInfo.orderNo)
                ) { error, status, _ ->
                    if (error != null || status != null) {
                        (status?.message ?: error?.text)?.let {
                            fragment.showAlert(it)
                        }
                        // On failure the timer restarts, and because startTimer measures from
                        // createTime, the countdown resumes at the true remaining time rather than
                        // at the full expiry.
                        startTimer()
                        return@cancelOrder
                    }
                    fragment.actionBar.setTitle(
                        LocaleController.getString(
                            "OrderDetail",
                            R.string.OrderDetail
                        )
                    )
                    // This runs only when the cancel succeeded. From then on canLeave
                    // returns false.
                    loading.set(true)
                }
            }
            .setLeftButton(
                LocaleController.getString(
                    "LetMeThinkIt",
                    R.string.LetMeThinkIt
                )
            ) {
                dialog.cancel()
            }
            .setRightTextColor(colorlowlight)
            .setLeftTextColor(
                if (!Theme.isDarkTheme()) fragment.parentActivity.resources.getColor(R.color.color007ee5) else Color.WHITE
            )
        builder.setCustomView(customView)
        // The back key can close the dialog but a tap outside cannot, so the user has to pick a
        // button or press back.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        fragment.showDialog(dialog)
    }

    fun showPaymentConfirmDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(
            fragment.parentActivity,
            0, Theme.getColor("dialogBackgroundForWallet")
        )
        val dialog = builder.create()
        val customView = ActionDialogView(fragment.parentActivity)
        customView
            .setTitle(
                LocaleController.getString(
                    "PaymentConfirmation",
                    R.string.PaymentConfirmation
                )
            )
            .setMessage(
                LocaleController.getString(
                    "PaymentConfirmationNotes",
                    R.string.PaymentConfirmationNotes
                )
            )
            .setRightButton(
                LocaleController.getString("Transferred", R.string.Transferred)
            ) {
                dialog.cancel()
                // Within this class, the Transferred button is the only path to submitPayment; the
                // NotTransferred button just closes the dialog.
                submitPayment()
            }
            .setLeftButton(
                LocaleController.getString(
                    "NotTransferred",
                    R.string.NotTransferred
                )
            ) {
                dialog.cancel()
            }
            .setRightTextColor(Theme.getColor("key_buy_coin_dialog_transferred"))
            .setLeftTextColor(Theme.getColor("key_buy_coin_dialog_not_transferred"))
        builder.setCustomView(customView)
        fragment.showDialog(dialog)
    }

    fun showLeavePayDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(
            fragment.parentActivity,
            0, Theme.getColor("dialogBackgroundForWallet")
        )
        val dialog = builder.create()
        // The view is reused across calls so the running timer keeps updating whichever leave
        // dialog is showing; setChecked(false) below clears a box left checked by an earlier
        // showing.
        if (customView == null) {
            customView = ActionDialogView(fragment.parentActivity)
        }
        val theme = Theme.isDarkTheme()
        val colorhighlight =
            if (theme) Color.WHITE else fragment.parentActivity.resources.getColor(R.color.color007ee5)
        val colorlowlight = fragment.parentActivity.resources.getColor(R.color.colorb2b2b2)
        customView?.setChecked(false)
        customView?.disableRightButton()
        customView?.showCheckBox()
        customView?.setCheckGravity(1)
        customView?.setOnCheckedListener({ enable ->
            if (!enable.isNullOrEmpty()) {
                if (enable[0] as Boolean) {
                    customView?.enableRightButton()
                    customView?.setRightTextColor(colorhighlight)
                } else {
                    customView?.disableRightButton()
                    customView?.setRightTextColor(colorlowlight)
                }
            }
        })
        customView?.setCheckText(
            LocaleController.getString(
                "CancelTradingTip2",
                R.string.CancelTradingTip2
            )
        )
        customView
            ?.setTitle(LocaleController.getString("LeavePay", R.string.LeavePay))
            ?.setMessage(cancelTip, true)
            ?.setRightButton(LocaleController.getString("OK", R.string.OK)) {
                dialog.dismiss()
                fragment.finishFragment()
            }
            ?.setLeftButton(
                LocaleController.getString("Cancel", R.string.Cancel)
            ) {
                dialog.cancel()
            }
            ?.setRightTextColor(colorlowlight)
            ?.setLeftTextColor(
                if (!Theme.isDarkTheme()) fragment.parentActivity.resources.getColor(R.color.color007ee5) else Color.WHITE
            )
        builder.setCustomView(customView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        fragment.showDialog(dialog)
    }

    /**
     * Example: after a successful cancel, loading is true, so this returns false even though
     * submitted is still false.
     */
    fun canLeave() =
        !loading.get() && !submitted

    /**
     * For buy orders, swipe-back is turned off and the order URL, themed by UrlConfig.applyTheme,
     * opens in a VirtualCurrencyActivity; an empty URL opens nothing. Other orders go back through
     * returnToVirtualCurrency.
     */
    private fun onPayClicked() {
        val parentLayout = fragment.parentLayout
        if (orderInfo.isBuy) {
            fragment.setSwipeBackEnabled(false)
            if (currentWalletInfo.buycoins_order_url.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    UrlConfig.applyTheme(
                        currentWalletInfo.buycoins_order_url
                    )
                )
                parentLayout.presentFragment(VirtualCurrencyActivity(bundle))
            }
        } else {
            returnToVirtualCurrency()
        }
    }

    /**
     * Types 1, 2 and 3 copy the seller name, bank and account from orderData; any other value
     * copies nothing, but the toast shows in every case.
     */
    fun copyToClipboard(type: Int) {
        when (type) {
            1 -> AndroidUtilities.addToClipboard(orderData.get()?.sellerName)
            2 -> AndroidUtilities.addToClipboard(orderData.get()?.sellerBank);
            3 -> AndroidUtilities.addToClipboard(orderData.get()?.sellerAccount);
        }
        AndroidUtilities.showToast(LocaleController.getString("CopySuccess", R.string.CopySuccess))
    }
    /**
     * 开始倒计时
     */
    fun startTimer() {
        // Without loaded order data there is nothing to count from, so no timer starts.
        val orderData = orderData.get() ?: return
        // 获取下单时间戳
        var orderCreateTime = Long.MAX_VALUE
        try {
            // createTime is read as a UTC timestamp with milliseconds, then formatted and parsed
            // again in the default zone, and the epoch milliseconds of that result become
            // orderCreateTime. A createTime that is null or cannot be parsed throws into the
            // catch, and no timer starts.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            sdf.timeZone = TimeZone.getTimeZone("UTC") // 这个时间是UTC 时间 ，按UTC 解析
            val date = sdf.parse(this.orderData.get()?.createTime) // 转换成date
            sdf.timeZone = TimeZone.getDefault() // 转换回本地时区
            orderCreateTime = sdf.parse(sdf.format(date.time)).time

        } catch (e: Exception) {
            return
        }

        // 获取订单过期时间
        var orderExpire = 0
        try {
            // orderExpire counts minutes; a non-numeric value leaves it at 0, which clamps the
            // remaining time to zero.
            orderExpire = orderData.orderExpire.toInt()
        } catch (e: Exception) {
        }
        // Subtracting the creation time from ConnectionsManager's current time gives the elapsed
        // milliseconds. Example: orderExpire "15" with 240000 ms elapsed gives 900 - 240 = 660
        // seconds.
        var expireSecond = (orderExpire * 60 - (ConnectionsManager.getInstance(this.tradeType).getCurrentTimeMillis() - orderCreateTime) / 1000).toInt()
        if (expireSecond < 0)
            expireSecond = 0
        FileLog.d("order expire $expireSecond s")
        val expire = expireSecond

        // Shows the starting value, then ticks once per second down to zero; after the last tick
        // it waits 300 ms and pops to BuyCoinFragment2. Example: expire 3 shows 3, 2, 1 and 0,
        // while expire 0 skips the loop and navigates almost at once.
        timerJob = fragment.launch {
            updateRemainTime(expire)
            for (i in 0 until expire) {
                delay(1000L)
                withContext(Dispatchers.Main) {
                    updateRemainTime(expire - i - 1)
                }
            }
            withContext(Dispatchers.Main) {
                delay(300L)
                navigateToWalletPage()
            }
        }
    }

    /**
     * 更新剩余时间
     */
    fun updateRemainTime(remain: Int) {
        // Example: 660 gives 11 minutes and 0 seconds; 75 gives 1 minute and 15 seconds.
        val minute = remain / 60
        val second = remain % 60
        val cancelTip = LocaleController.formatString(
            "CancelTradingByTimeout",
            R.string.CancelTradingByTimeout,
            minute,
            second
        )
        this.cancelTip = cancelTip
        // Updates an open leave dialog in place; this does nothing while the field is null.
        customView?.setMessage(cancelTip, true)
        remainTime.set(
            LocaleController.formatString(
                "PaymentRemainTime",
                R.string.PaymentRemainTime,
                minute,
                second
            )
        )
    }

    /**
     * 取消计时器
     */
    fun cancelTimer() {
        // Only affects the job started by the most recent startTimer call.
        if (timerJob?.isActive == true) {
            timerJob?.cancel()
        }
        // Sets both the label and cancelTip to zero time, even when no job was running.
        updateRemainTime(0)
    }

    /**
     * 跳转到钱包页面
     */
    private fun navigateToWalletPage() {
        fragment.parentLayout.popToFragment(BuyCoinFragment2::class.java)
    }

    /**
     * Follows the same split as onPayClicked: buy orders simply close the page, while other orders
     * close it and also step the web page back.
     */
    fun handleBack() {
        if (orderInfo.isBuy) {
            fragment.finishFragment()
        } else {
            returnToVirtualCurrency()
        }
    }

    private fun returnToVirtualCurrency() {
        // parentLayout is captured before finishFragment and used afterwards to look up a
        // VirtualCurrencyActivity; if none is found, nothing more happens.
        val parentLayout = fragment.parentLayout
        fragment.finishFragment()
        val virtualCurrency = parentLayout.findFragment(VirtualCurrencyActivity::class.java)
        if (virtualCurrency is VirtualCurrencyActivity) {
            virtualCurrency.goBackInWeb()
        }

    }

    fun onCancelTradingClicked() {
        showCancelTradingDialog()
    }

    fun onPaymentConfirmClicked() {
        showPaymentConfirmDialog()
    }

    fun submitPayment() {
        // When offline this returns early, and the retry action calls submitPayment again, which
        // repeats the check.
        if (!checkNetworkConnected {
                submitPayment()
            }) return
        orderData.get()?.let { orderData ->
            BuyCoinManager(this.tradeType).confirmPayment(
                PaymentConfirmRequest(
                    orderData.payerName,
                    "",
                    orderData.orderNo
                )
            ) { error, status, response ->
                submitted = true
                (status?.message ?: error?.text)?.let {
                    fragment.showAlert(it)
                }
                response?.let {
                    onPayClicked()
                }
            }
        }
    }

    /**
     * Returns true when a network connection exists. Otherwise it shows a Retry/Exit dialog, where
     * Exit finishes the page, and returns false.
     */
    private fun checkNetworkConnected(retry: () -> Unit): Boolean {
        if (!ConnectionsManager.isNetworkConnected()) {
            fragment.showConfirmDialog(
                LocaleController.getString(
                    "InternetError",
                    R.string.InternetError
                ),
                LocaleController.getString("Retry", R.string.Retry),
                { _, _ ->
                    retry()
                },
                LocaleController.getString("Exit", R.string.Exit)
            ) { _, _ ->
                fragment.finishFragment()
            }

            return false
        }
        return true
    }

    /**
     * 更新 bizhuan 标签可见性
     */
    private fun updateBizhuanVisibility() {
        // Visibility follows orderInfo.sourceType, not the fetched order.
        binding.I.visibility = if (orderInfo.sourceType == "bizhuan") View.VISIBLE else View.GONE
    }

    /**
     * 更新支付方式UI
     */
    private fun updatePayTypeViews() {
        val orderData = this.orderData.get()!!
        // payType "1" shows F and hides H; any other value, null included, does the reverse.
        if (orderData.payType == "1") {
            binding.F.visibility = View.VISIBLE
            binding.H.visibility = View.GONE
        } else {
            binding.F.visibility = View.GONE
            binding.H.visibility = View.VISIBLE
        }
    }
}
