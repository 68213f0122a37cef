/*
 * Lets the current user review and pay a guaranteed transaction order named by the message and
 * transaction IDs in the fragment arguments. Creating the view shows a loading overlay and
 * requests the transaction config; once it arrives, the order is fetched only if a wallet password
 * is set, and the loaded order fills the fields that the status view and payment steps read. The
 * pay button runs verifyRate, which may demand a timed confirmation dialog before requestDeal asks
 * for the pay config. The pay config opens the payment sheet, whose confirm callback fetches an
 * exchange key, encrypts the typed password and sends the payment. All of these steps are chained
 * through NotificationCenter events handled in didReceivedNotification, so the observers must be
 * registered before the first request goes out.
 */
package org.welnovel.ui.transaction

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.Signature
import java.util.Timer
import java.util.TimerTask
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import android.util.Log
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.CheckBoxCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.PaymentBottomSheet
import org.welnovel.ui.myviews.LoadingView
import org.welnovel.ui.transfer.PayMethodView
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.wallet.ChargeActivity
import org.welnovel.ui.wallet.model.CardReq
import org.welnovel.ui.wallet.model.CheckTransactionReqData
import org.welnovel.ui.wallet.model.CheckTransactionRespData
import org.welnovel.ui.wallet.model.OrderInfo
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.wallet.model.Symbols
import org.welnovel.ui.wallet.model.TransactionConfigRes
import org.welnovel.ui.walletactivities.WalletEmailVerifyFragment

class ReceiverPayActivity : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {
    companion object {
        const val KEY_MSG_ID = "msgId"
        const val KEY_TRANS_ID = "transId"
    }

    /**
     * Log tag used by the countdown timer in showConfirmDialog.
     */
    val TAG: kotlin.String = "ReceiverPayActivity"
    /**
     * Holds the KEY_MSG_ID argument as given; the loaded order itself lives in orderInfoData.
     */
    private var orderInfo = ""
    private var transId = ""
    /**
     * Target amount copied from the loaded order's to_amount; it is the amount sent with the
     * pay-config request and shown in the payment sheet.
     */
    private var toAmount = ""
    /**
     * Becomes true only after the confirmation countdown reaches zero; together with
     * checkboxChecked it gates the dialog's confirm button.
     */
    private var confirmEnabled = true
    /**
     * Seconds left before the confirmation checkbox reacts; reset to 5 every time the dialog
     * opens.
     */
    private var countdown: kotlin.Int = 5
    private var checkboxChecked = false
    /**
     * Timer that drives the countdown; it is dropped and nulled by cancelTimer.
     */
    private var timer: Timer? = null
    private var countdownTask: TimerTask? = null
    /**
     * Config from transactionConfigLoaded; its trans_expire is shown in the unpaid status text.
     */
    private var transactionConfig: TransactionConfigRes? = null
    private var context: Context? = null
    private var orderInfoData: OrderInfo? = null
    private lateinit var mainLayout: RelativeLayout
    private lateinit var statusLayout: LinearLayout
    private lateinit var frameLayout: FrameLayout

    private lateinit var statusImage: ImageView
    private lateinit var paidAmountView: TextView
    private lateinit var receiveAmountView: TextView

    private lateinit var payButton: TextView
    private lateinit var timeOneView: TextView
    private lateinit var timeTwoView: TextView

    private lateinit var notPayView: TextView
    private lateinit var cancelView: TextView

    private var loadingView: LoadingView? = null //加载中

    private var payDialog: PaymentBottomSheet? = null

    private var signature: Signature? = null

    /**
     * Built from the order's to_symbol fields once the order loads; until then requestDeal and
     * showPayDialog2 do nothing.
     */
    private var coinInfo: Symbols? = null//币种数据「基础数据」「可能为空」

    private var pollCount = 0
    /**
     * Current user, read once on create; its id goes into the payment request.
     */
    private var account: TLRPC.User? = null
    override fun onFragmentCreate(): kotlin.Boolean {
        // Observers go in before any request can be sent, so no reply notification is missed.
        addObservers()

        // Missing arguments leave both IDs as empty strings, and those are sent unchanged to
        // checkTransaction.
        arguments?.apply {
            orderInfo = getString(KEY_MSG_ID, "")
            transId = getString(KEY_TRANS_ID, "")
        }

        account = userConfig.currentUser
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        return true
    }

    /**
     * Undoes onFragmentCreate: removes the same eight observers and releases the portrait lock.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        removeObservers()
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Builds the views first, so fragmentView and the loading overlay exist before the config
     * request starts.
     */
    override fun createView(context: Context?): View {
        setupActionBar()
        initViews(context)
        showLoadingAndFetch()

        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("GuaranteedTransactions", R.string.GuaranteedTransactions))
        actionBar.setAddToContainer(true)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: kotlin.Int) {
                // Only id -1, the back button, is handled, and it closes the fragment.
                when (id) {
                    -1 -> finishFragment()
                }
            }
        })
    }

    /**
     * Wraps the inflated layout in a FrameLayout with the loading overlay on top; the main layout
     * stays hidden until order info arrives.
     */
    private fun initViews(context: Context?) {
        this.context = context

        val view = LayoutInflater.from(context).inflate(R.layout.activity_transcation_status_layout, null, false)
        mainLayout = view.findViewById(R.id.layout_main)
        mainLayout.visibility = View.GONE
        statusLayout = view.findViewById(R.id.layout_pay_note)
        // Locales whose short name contains "en" lay the status note out vertically; all others
        // lay it out horizontally.
        val languageOrientation = when {
            LocaleController.getInstance().currentLocaleInfo.shortName.indexOf("en") == -1 -> LinearLayout.HORIZONTAL
            else -> LinearLayout.VERTICAL
        }
        statusLayout.orientation = languageOrientation
        statusImage = view.findViewById(R.id.iv_status)
        paidAmountView = view.findViewById(R.id.tv_paid_amount)
        receiveAmountView = view.findViewById(R.id.tv_receive_amount)
        paidAmountView = view.findViewById(R.id.tv_paid_amount)
        payButton = view.findViewById(R.id.btnConfirm)
        payButton.text = LocaleController.getString("ToPay", R.string.ToPay)
        payButton.visibility = View.VISIBLE
        // Paying always goes through verifyRate, which decides whether a warning is needed first.
        payButton.setOnClickListener {
            verifyRate()
        }

        timeOneView = view.findViewById(R.id.tv_time_1)
        timeTwoView = view.findViewById(R.id.tv_time_2)
        notPayView = view.findViewById(R.id.tv_if_not_pay)
        cancelView = view.findViewById(R.id.tv_cancel)

        frameLayout = FrameLayout(context!!)
        frameLayout.addView(view)

        //paydialog
        initPayDialog()
        //progress
        addLoadingView(frameLayout)
        frameLayout.setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        fragmentView = frameLayout
    }

    /**
     * Compares the premium the order's to_amount carries over the spot value with the allowed
     * over_prop and warns only when it is exceeded. Example: from_amount 100, rate 0.5, to_amount
     * 55 gives spot 50, fee 5 and discount 0.10; with over_prop "5%" (0.05) the warning dialog
     * opens, and with "20%" the deal is requested directly.
     */
    private fun verifyRate() {
        // With no order loaded, the check is skipped; requestDeal then does nothing because
        // coinInfo is still null.
        if (orderInfoData == null) {
            requestDeal()
            return
        }
        var overProp = 0f
        try {
            // over_prop may be a percent string such as "5%" (last char stripped, divided by 100)
            // or a plain fraction such as "0.05"; unparsable text falls back to 0.
            orderInfoData?.run {
                if (over_prop != null && (over_prop ?: "") != "") {
                    overProp = if (over_prop != null && over_prop!!.indexOf("%") != -1) {
                        over_prop!!.substring(0, over_prop!!.length - 1).toFloat() / 100
                    } else {
                        over_prop?.toFloat() ?: 0f
                    }
                }
            }
        } catch (e: Exception) {
            overProp = 0f
        }

        val rate = when (orderInfoData?.rate ?: "") {
            "" -> 0f
            else -> BigDecimal(orderInfoData?.rate).toFloat()
        }
        // This local shadows the toAmount field; only the comparison uses it, while requestDeal
        // still sends the field.
        val toAmount = when (orderInfoData?.to_amount ?: "") {
            "" -> 0f
            else -> orderInfoData?.to_amount!!.toFloat()
        }
        val fromAmount = when (orderInfoData?.from_amount ?: "") {
            "" -> 0f
            else -> orderInfoData?.from_amount!!.toFloat()
        }

        // A missing or zero rate means no comparison is possible, so the deal proceeds.
        if (rate == 0f) {
            requestDeal()
        } else {
            val spot = fromAmount * rate
            // Both values pass through their String form so BigDecimal gets the float's short
            // decimal text instead of its exact binary value.
            val toFee = BigDecimal(String.format("%s", toAmount - spot))

            // Rounds the premium ratio to two decimals with the legacy int rounding mode 4
            // (HALF_UP), so tiny float differences collapse.
            val discount = toFee
                .divide(BigDecimal(String.format("%s", spot)), 2, 4)
                .toFloat()

            if (discount - overProp == 0f) {
                requestDeal()
            } else {
                // The allowed fraction is turned back into a percentage for the warning text.
                val str = "${(100 * overProp)}%"

                if (discount > overProp) {
                    showConfirmDialog(String.format(LocaleController.getString("GuaranteedTradingFailureToast4", R.string.GuaranteedTradingFailureToast4), str))
                } else {
                    requestDeal()
                }
            }
        }
    }

    /**
     * Asks for the "deal" pay config for the order's coin and amount; the reply arrives as
     * payConfigLoaded and opens the payment sheet.
     */
    private fun requestDeal() {
        coinInfo?.run {
            loadingView?.visibility = View.VISIBLE
            walletRequestManager.requestPayConfig("deal", coin_type, toAmount)
        }
    }

    /**
     * The reply arrives as transactionOrderInfoLoaded, which stores the order and reveals the main
     * layout.
     */
    private fun fetchOrderInfo() {
        showLoading()
        walletRequestManager.checkTransaction(CheckTransactionReqData(orderInfo, transId))
    }

    /**
     * Called both from the timer thread when the countdown ends and from the dialog's dismiss
     * listener.
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun showConfirmDialog(str: String) {
        countdown = 5
        var showDialog: AlertDialog2? = null
        confirmEnabled = false
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)

        builder.setMessage(str)
        val relativeLayout = RelativeLayout(parentActivity)
        val checkCell = CheckBoxCell(parentActivity, true)
        checkCell.setBackgroundDrawable(Theme.createSelectorDrawable(false))
        // Runs right after countdown was set to 5, so the countdown label is the one that is
        // shown.
        if (countdown == 0) {
            confirmEnabled = true
            checkboxChecked = false
            AndroidUtilities.runOnUIThread {
                checkCell.setText(LocaleController.getString("IAlreadyKnow", R.string.IAlreadyKnow), "", false, false)
            }
        } else {
            AndroidUtilities.runOnUIThread {
                checkCell.setText("${LocaleController.getString("IAlreadyKnow", R.string.IAlreadyKnow)} (${countdown}s)", "", false, false)
            }
        }
        relativeLayout.addView(checkCell, LayoutHelper.createRelative(ViewGroup.LayoutParams.WRAP_CONTENT, 48, 0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT))
        // Clicks during the countdown are ignored; after it, each click toggles the box and
        // recolors the confirm button, grey while it cannot confirm.
        checkCell.setOnClickListener { v ->
            val cell = v as CheckBoxCell
            if (countdown > 0) {
                return@setOnClickListener
            }

            var color = Theme.getColor(Theme.key_dialogButton)
            checkboxChecked = !checkboxChecked
            cell.setChecked(checkboxChecked, true)
            color = when {
                confirmEnabled && checkboxChecked -> Theme.getColor(Theme.key_dialogButton)
                else -> parentActivity.resources.getColor(R.color.color979799)
            }
            builder.setPositiveButtonColor(color)
            builder.show()
        }
        builder.setView(relativeLayout)

        // The initial color is grey, because confirmEnabled was just set to false.
        var confirm = Theme.getColor(Theme.key_dialogButton)
        confirm = when {
            confirmEnabled && checkboxChecked -> Theme.getColor(Theme.key_dialogButton)
            else -> parentActivity.resources.getColor(R.color.color979799)
        }
        builder.setPositiveButtonColor(confirm)
        // A click while the conditions are unmet does nothing here.
        builder.setPositiveButton(LocaleController.getString("PayConfirm2", R.string.PayConfirm2)) { dialogInterface: DialogInterface, i: kotlin.Int ->
            if (confirmEnabled && checkboxChecked) {
                requestDeal()
                showDialog?.dismiss()
            }
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialogInterface: DialogInterface, i: kotlin.Int -> }
        showDialog = builder.create()
        showDialog?.setCanceledOnTouchOutside(false)
        builder.setOnDismissListener {
            cancelTimer()
        }

        showDialog!!.show()

        // Ticks once a second after a one-second delay on the timer's own thread, so all view
        // updates are posted to the UI thread.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                try {
                    countdown--
                    Log.d(TAG, "floatingScaleDialogSecond:$countdown")
                    AndroidUtilities.runOnUIThread {
                        checkCell.setText("${LocaleController.getString("IAlreadyKnow", R.string.IAlreadyKnow)} (${countdown}s)", "", false, false)
                    }
                    // At zero the timer stops, confirmEnabled turns on and the seconds suffix is
                    // removed from the label.
                    if (countdown <= 0) {
                        cancelTimer()
                        confirmEnabled = true
                        AndroidUtilities.runOnUIThread {
                            checkCell.setText(LocaleController.getString("IAlreadyKnow", R.string.IAlreadyKnow), "", false, false)
                        }
                    }

                } catch (e: kotlin.Exception) {
                    FileLog.e(e)
                }

            }
        }, 1000, 1000)
    }


    /**
     * 初始化密码输入弹窗
     */
    private fun initPayDialog() {
        // Created once with the view; its callback carries the chosen pay type and signature back
        // to this fragment.
        payDialog = context?.let {
            PaymentBottomSheet(it, this).apply {

                // Secure mode depends on payType as it stands when the view is built.
                if (this@ReceiverPayActivity.payType == "qrcode_pay") {
                    setSecureMode(true)
                }
                setDelegate(object : PayMethodView.PayCallback {
                    override fun onPayConfirmed(payType: kotlin.String, signature: Signature?, fingerprintFailed: kotlin.Boolean) {
                        // A "qrcode_pay" type set earlier is kept; any other current type is
                        // replaced by the sheet's choice.
                        if (this@ReceiverPayActivity.payType != "qrcode_pay") {
                            this@ReceiverPayActivity.payType = payType
                        }
                        this@ReceiverPayActivity.signature = signature
                        // Password-based types fetch an exchange key and continue in
                        // onExchangeKey; "fingerpay" has no branch body here.
                        when (payType) {
                            "qrcode_pay", "pwdpay" -> {
                                requestExchangeKey { onExchangeKey(it) }
                            }
                            "fingerpay" -> {
                            }
                        }
                    }

                    override fun onDismiss() {
                        payDialog?.dismiss()
                    }
                })
            }
        }
    }

    /**
     * The overlay fills the frame and starts visible; request handlers toggle it.
     */
    private fun addLoadingView(frameLayout: FrameLayout) {
        loadingView = LoadingView(frameLayout.context).apply {
            visibility = View.VISIBLE
        }
        frameLayout.addView(loadingView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }


    private fun addObservers() {
        notificationCenter.addObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.addObserver(this, NotificationCenter.transactionConfigLoaded)
        notificationCenter.addObserver(this, NotificationCenter.transactionOrderCanceled)
        notificationCenter.addObserver(this, NotificationCenter.transactionPayConfirmed)
        notificationCenter.addObserver(this, NotificationCenter.exchangeConfirmFailed)
        notificationCenter.addObserver(this, NotificationCenter.transactionStatusChanged)
        notificationCenter.addObserver(this, NotificationCenter.transactionOrderInfoLoaded)
        notificationCenter.addObserver(this, NotificationCenter.transactionDealFailed)
    }

    private fun removeObservers() {
        notificationCenter.removeObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.transactionConfigLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.transactionOrderCanceled)
        notificationCenter.removeObserver(this, NotificationCenter.transactionPayConfirmed)
        notificationCenter.removeObserver(this, NotificationCenter.exchangeConfirmFailed)
        notificationCenter.removeObserver(this, NotificationCenter.transactionStatusChanged)
        notificationCenter.removeObserver(this, NotificationCenter.transactionOrderInfoLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.transactionDealFailed)
    }

    /**
     * Drives the payment flow: each reply either advances to the next request, updates the screen
     * or reports an error.
     */
    override fun didReceivedNotification(id: kotlin.Int, account: kotlin.Int, vararg args: kotlin.Any?) {
        when (id) {
            NotificationCenter.transactionOrderInfoLoaded -> {
                dismissProgressDialog()
                if (args.isNotEmpty()) {
                    // Assumes the first argument is a CheckTransactionRespData; empty args leave
                    // the screen hidden.
                    val info = args[0] as CheckTransactionRespData
                    orderInfoData = info.order_info
                    toAmount = orderInfoData?.to_amount ?: ""
                    // coinInfo is built here, and from then on requestDeal and showPayDialog2 can
                    // proceed.
                    coinInfo = Symbols(orderInfoData?.to_symbol ?: "", orderInfoData?.to_symbol_icon
                            ?: "")
                    AndroidUtilities.runOnUIThread {
                        showMainLayout()
                    }
                }
            }
            NotificationCenter.transactionConfigLoaded -> {
                loadingView?.visibility = View.GONE
                // Reads args[0] without an emptiness check, unlike the other branches.
                transactionConfig = args[0] as TransactionConfigRes
                transactionConfig?.apply {
                    data?.apply {
                        if (isNotEmpty()) {
                            // A pwdSetState of 0 sends the user to set a password instead of
                            // loading the order; empty data does neither and only hides the
                            // overlay.
                            if (pwdSetState != 0) {
                                fetchOrderInfo()
                            } else {
                                showNoPasswordGuide()
                            }
                        }
                    }
                }
            }
            NotificationCenter.payConfigLoaded -> {
                if (args.isEmpty()) {
                    return
                }
                loadingView?.visibility = View.GONE
                // Stored in the inherited exchangeData, which showPayDialog2 hands to the payment
                // sheet.
                exchangeData = args[0] as PayConfigRes
                showPayDialog2()
            }
            NotificationCenter.transactionPayConfirmed -> {
                if (args.isEmpty()) {
                    return
                }
                // Only a non-null first argument counts as success; it closes the sheet and shows
                // the success fragment.
                args[0]?.apply {
                    payDialog?.dismiss()
                    presentFragment(SuccessfulTransactionFragment(), true)
                }
            }
            // Deal failures and cancellations close this fragment first, then still report the
            // message; exchange failures keep the screen open.
            NotificationCenter.transactionDealFailed, NotificationCenter.transactionOrderCanceled, NotificationCenter.exchangeConfirmFailed -> {
                dismissProgressDialog()
                if (id == NotificationCenter.transactionDealFailed || id == NotificationCenter.transactionOrderCanceled) {
                    finishFragment()
                }
                if (args.isEmpty()) {
                    return
                }
                val msg = args[0] as String
                loadingView?.visibility = View.GONE
                // An optional second argument selects the handling; a missing or non-Int value
                // becomes -1 and falls through to a toast.
                val tag = if (args.size > 1) {
                    try {
                        args[1] as kotlin.Int
                    } catch (e: kotlin.Exception) {
                        -1
                    }
                } else {
                    -1
                }
                payDialog?.refreshContent()
                when (tag) {
                    // This tag closes the sheet and offers a low-balance dialog that leads to the
                    // charge screen for this coin.
                    100001 -> {
                        dismissPayDialog()
                        AndroidUtilities.hideKeyboard(payButton)
                        showBalanceLowDialog { openCoinDetail(it) }
                    }
                    // This tag closes the sheet and offers forgot-password or retry, where retry
                    // only dismisses the dialog.
                    100010 -> {
                        dismissPayDialog()
                        showConfirmDialog(
                                msg,
                                LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                                { dialog, _ -> openForgotPassword() },
                                LocaleController.getString("Retry", R.string.Retry),
                                { dialog, i -> dismissDialog(dialog, i) }
                        )
                    }
                    else -> AndroidUtilities.showToast(msg)
                }
            }
        }
    }

    /**
     * Redraws the status area from orderInfoData: everything optional is hidden first, then the
     * branch for order.status shows its parts. A status other than 0 to 3 leaves them hidden and
     * keeps the earlier icon.
     */
    private fun updateStatusView() {
        val order = orderInfoData ?: return

        timeOneView.visibility = View.GONE
        timeTwoView.visibility = View.GONE
        payButton.visibility = View.GONE
        notPayView.visibility = View.GONE
        cancelView.visibility = View.GONE

        // Missing times format as epoch 0; Chinese AM/PM markers from the formatter are replaced
        // with AM/PM.
        val timeSuccess = LocaleController.getInstance().generalFormatter.format(order.oper_time
                ?: 0L)
                .replace("上午", "AM")
                .replace("下午", "PM")

        val timePay = LocaleController.getInstance().generalFormatter.format(order.create_time
                ?: 0L)
                .replace("上午", "AM")
                .replace("下午", "PM")

        val grey = Theme.getColor("key_day323232_nightffffff")
        val black = Theme.getColor("key_day323232_nightb2b2b2")

        paidAmountView.setTextColor(grey)
        receiveAmountView.setTextColor(black)

        var iconDrawable: Drawable? = null

        when (order.status) {
            // Status 0: unpaid, so the pay button and the expiry note are shown with the payment
            // time.
            0 -> {
                val str = LocaleController.getString("GuaranteedTradingWillCancelIfYouNotPay", R.string.GuaranteedTradingWillCancelIfYouNotPay)
                notPayView.text = String.format(str, transactionConfig?.trans_expire)
                notPayView.visibility = View.VISIBLE
                payButton.visibility = View.VISIBLE
                iconDrawable = BitmapUtils.tintDrawable(context?.resources?.getDrawable(R.drawable.icon_trade_wait),
                        context?.resources?.getColor(R.color.color007ee5)!!)
                paidAmountView.text = "${LocaleController.getString("GuaranteedTradingOtherPaid", R.string.GuaranteedTradingOtherPaid)} ${order.from_amount} ${order.from_symbol}"
                receiveAmountView.text = "${LocaleController.getString("GuaranteedTradingUnPay", R.string.GuaranteedTradingUnPay)} ${order.to_amount} ${order.to_symbol}"
                timeOneView.visibility = View.GONE
                timeTwoView.visibility = View.VISIBLE
                timeTwoView.text = "${LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime)}: $timePay"
            }
            // Status 1: the amounts are swapped relative to status 0, and both the creation and
            // operation times are shown.
            1 -> {
                paidAmountView.text = "${LocaleController.getString("GuaranteedTradingPay", R.string.GuaranteedTradingPay)} ${order.to_amount} ${order.to_symbol}"
                receiveAmountView.text = "${LocaleController.getString("GuaranteedTradingReceived", R.string.GuaranteedTradingReceived)} ${order.from_amount} ${order.from_symbol}"
                iconDrawable = BitmapUtils.tintDrawable(context?.resources?.getDrawable(R.drawable.icon_trade_success),
                        context?.resources?.getColor(R.color.color06B464)!!)
                timeOneView.visibility = View.VISIBLE
                timeTwoView.visibility = View.VISIBLE
                timeOneView.text = "${LocaleController.getString("GuaranteedTradingReceivedTime", R.string.GuaranteedTradingReceivedTime)}: $timePay"
                timeTwoView.text = "${LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime)}: $timeSuccess"
            }
            // Statuses 2 and 3: only the refunded from_amount is shown, along with the creation
            // and operation times.
            2, 3 -> {
                receiveAmountView.visibility = View.GONE
                iconDrawable = BitmapUtils.tintDrawable(context?.resources?.getDrawable(R.drawable.icon_trade_sendback),
                        context?.resources?.getColor(R.color.color007ee5)!!)
                paidAmountView.text = "${LocaleController.getString("GuaranteedTradingRefunded", R.string.GuaranteedTradingRefunded)}  ${order.from_amount}  ${order.from_symbol}"
                timeOneView.visibility = View.VISIBLE
                timeTwoView.visibility = View.VISIBLE
                timeTwoView.text = "${LocaleController.getString("GuaranteedTradingRefundedTime", R.string.GuaranteedTradingRefundedTime)}: $timeSuccess"
                timeOneView.text = "${LocaleController.getString("GuaranteedTradingPayTime", R.string.GuaranteedTradingPayTime)}: $timePay"
            }
        }

        if (iconDrawable != null) {
            statusImage.setImageDrawable(iconDrawable)
        }
    }

    /**
     * Needs coinInfo, so it has no effect before order info loads; 200 ms after showing the sheet
     * it clicks the sheet's input view.
     */
    private fun showPayDialog2() {
        if (coinInfo != null) {
            payDialog?.show()
            payDialog?.showWithdrawResult(account, toAmount, coinInfo, exchangeData)
            AndroidUtilities.runOnUIThread({ clickDialogConfirm() }, 200)
        }
    }

    private fun dismissPayDialog() {
        payDialog?.run {
            AndroidUtilities.hideKeyboard(getInputView())
            dismiss()
        }
    }

    private fun clickDialogConfirm() {
        payDialog?.getInputView()?.performClick()
    }

    /**
     * A missing user gives id 0; the typed password is encrypted with the fetched exchange key and
     * sent with that key's id.
     */
    private fun buildPayRequest(exchangePubKeyData: WalletPasswordFragment.ExchangePublicKeyData): CardReq {
        return CardReq(
                account?.id ?: 0,
                transId,
                orderInfo,
                encryptPassword(payDialog?.getInputText()
                        ?: "", exchangePubKeyData),
                exchangePubKeyData.pubkeyid
        )
    }

    /**
     * The first element must be an ExchangePublicKeyData; an empty array or a null element sends
     * nothing.
     */
    private fun onExchangeKey(exchangePubKeyData: kotlin.Array<kotlin.Any?>) {
        if (exchangePubKeyData.isEmpty()) {
            return
        }

        exchangePubKeyData[0]?.apply {
            val req = buildPayRequest(this as WalletPasswordFragment.ExchangePublicKeyData)
            walletRequestManager.payTransaction(req)
        }
    }

    /**
     * Called on the UI thread once order info is stored.
     */
    private fun showMainLayout() {
        mainLayout.visibility = View.VISIBLE
        updateStatusView()
    }

    /**
     * Starts the chain: transactionConfigLoaded decides whether the order is fetched.
     */
    private fun showLoadingAndFetch() {
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.requestTransactionConfig()
    }

    private fun openForgotPassword() {
        presentFragment(WalletEmailVerifyFragment(), true)
    }

    private fun dismissDialog(di: DialogInterface?, i: kotlin.Int) {
        di?.dismiss()
    }

    /**
     * Opens the charge screen for the order's coin type; an empty string is passed when coinInfo
     * is null.
     */
    private fun openCoinDetail(os: kotlin.Array<kotlin.Any?>?) {
        val args = Bundle().apply {
            this.putString("coinType", coinInfo?.coin_type ?: "")
        }
        val chargeActivity = ChargeActivity().apply {
            this.arguments = args
        }
        presentFragment(chargeActivity, true)
    }
}
