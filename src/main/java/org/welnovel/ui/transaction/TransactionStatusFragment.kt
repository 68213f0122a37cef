/*
 * Shows the state of one guaranteed-trading order, identified by the message id and transaction id
 * passed in the fragment arguments, and lets the user cancel it or send a refund to the wallet.
 * onFragmentCreate registers the notification observers and reads the arguments. createView builds
 * the views and asks for the transaction config. When the config arrives with data, the order is
 * checked. The check result is stored in orderInfo and drawn by updateViews. Cancel and refund
 * actions go out as wallet requests or notifications, and their results come back through
 * didReceivedNotification. Observers are removed and the screen orientation is released in
 * onFragmentDestroy.
 */
package org.welnovel.ui.transaction

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.MessageTextHelper
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.DialogTextFormatter
import org.welnovel.ui.myviews.LoadingView
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.wallet.model.CancelTransacationReqData
import org.welnovel.ui.wallet.model.CheckTransactionReqData
import org.welnovel.ui.wallet.model.CheckTransactionRespData
import org.welnovel.ui.wallet.model.OrderInfo
import org.welnovel.ui.wallet.model.PayTransRes

/**
 * Every server result reaches this class as a notification id handled in didReceivedNotification,
 * so it only receives results for the ids listed in registerNotifications.
 */
class TransactionStatusFragment: WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {
    val logTag = "CreatorOrderActivity"
    private lateinit var layoutMain: RelativeLayout
    private lateinit var layoutPayNote: LinearLayout

    private lateinit var ivStatus: ImageView
    private lateinit var tvPaidAmount: TextView
    private lateinit var tvReceiveAmount: TextView

    private lateinit var tvCancel: TextView
    private lateinit var tvTime1: TextView
    private lateinit var tvTime2: TextView
    private lateinit var tvIfNotPay: TextView

    private  var loadingView: LoadingView? = null

    /**
     * Stays null until checkOrderLoaded delivers an order, and updateViews draws nothing while it
     * is null.
     */
    private var orderInfo: OrderInfo ?= null
    /**
     * The three ids below come from the arguments in onFragmentCreate and stay "" or 0 when a key
     * is absent.
     */
    private var orderMsgId: String = ""
    private var transactionId: String = ""
    private var dialogId: Long = 0
    /** 2 once the user asked for the refunded coins to go to the wallet. */
    private var pwdPayMode = 0
    /**
     * Set by transactionConfigLoaded; its trans_expire value is inserted into the notice shown in
     * tvIfNotPay.
     */
    private var transactionConfig: PayTransRes? = null
    /**
     * Kept by initViews so updateViews can load drawables and colors; the color lookups use !!, so
     * a null context throws there.
     */
    private var context: Context? = null
    private lateinit var frameLayout: FrameLayout

    companion object {
        const val KEY_MSG_ID = "msgId"
        const val KEY_TRANS_ID = "transId"
        const val KEY_DIALOG_ID = "dialogId"
    }


    private fun onCancelButtonClick(view: View) {
        showCancelDialog()
    }


    /**
     * showLoading shows the spinner and also requests the transaction config again, which leads to
     * a fresh order check; the cancel outcome arrives separately as cancelTransactionSuccess or
     * cancelTransactionFailed.
     */
    private fun onCancelConfirmClick(di: DialogInterface, which: Int) {
        showLoading()
        walletRequestManager.cancelTransaction(CancelTransacationReqData(orderMsgId, transactionId))
    }


    private fun onEmptyDialogClick(di: DialogInterface, which: Int) {

    }

    /**
     * Resets the shared texts and colors, then picks the icon, amounts and time rows from
     * orderInfo.status. time1 comes from oper_time and time2 from create_time; a null time is
     * formatted as 0. The Chinese morning and afternoon markers are replaced with AM and PM.
     */
    private fun updateViews() {
        if(orderInfo == null) {
            return
        }

        val time1 =  LocaleController.getInstance().generalFormatter.format(orderInfo?.oper_time ?: 0).replace("上午", "AM").replace("下午", "PM")
        val time2 =  LocaleController.getInstance().generalFormatter.format(orderInfo?.create_time?: 0).replace("上午", "AM").replace("下午", "PM")

        // Both time rows are hidden first, so each status branch only shows the rows it fills; for
        // an unlisted status both stay hidden.
        tvTime1.visibility = GONE
        tvTime2.visibility = GONE

        // The expiry value is passed as the single format argument of the notice text.
        DialogTextFormatter.format(arrayOf<Any?>(transactionConfig?.trans_expire), 1,
                LocaleController.getString("GuaranteedTradingWillCancelIfOtherNotPay", org.welnovel.messenger.web.R.string.GuaranteedTradingWillCancelIfOtherNotPay),
                "format(...)", tvIfNotPay)

        tvCancel.setText(LocaleController.getString("GuaranteedTradingCancel2", org.welnovel.messenger.web.R.string.GuaranteedTradingCancel2))
        tvPaidAmount.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        tvReceiveAmount.setTextColor(Theme.getColor("key_day323232_nightb2b2b2"))
        var bitmap:Drawable? = null


        // Status 1 shows the success icon in green with both amounts and both times. Status 0
        // shows the wait icon with the pay time only. Statuses 2 and 3 show the send-back icon
        // with the refunded amount. Any other value matches no branch, so only the resets above
        // apply and the icon is left as it was.
        when(orderInfo?.status) {
            1 -> {
                // With status 1 there is nothing left to cancel, so the notice and the action
                // button are hidden.
                tvIfNotPay.visibility = GONE
                tvCancel.visibility = GONE

                MessageTextHelper.appendAndSet(StringBuilder().append(LocaleController.getString("GuaranteedTradingPay", org.welnovel.messenger.web.R.string.GuaranteedTradingPay))
                        .append(" ").append(orderInfo?.from_amount).append(" "), orderInfo?.from_symbol, tvPaidAmount)

                MessageTextHelper.appendAndSet(StringBuilder().append(LocaleController.getString("GuaranteedTradingReceived",org.welnovel.messenger.web.R.string.GuaranteedTradingReceived))
                        .append(" ").append( orderInfo?.to_amount).append(" "), orderInfo?.to_symbol, tvReceiveAmount)

                bitmap = context?.resources?.getDrawable(R.drawable.icon_trade_success)
                bitmap = BitmapUtils.tintDrawable(bitmap,  context?.resources?.getColor(R.color.color06B464)!!)

                tvTime1.visibility = VISIBLE
                tvTime2.visibility = VISIBLE

                tvTime1.text = "${LocaleController.getString("GuaranteedTradingReceivedTime", org.welnovel.messenger.web.R.string.GuaranteedTradingReceivedTime)}: $time1"
                tvTime2.text = "${LocaleController.getString("GuaranteedTradingPayTime", org.welnovel.messenger.web.R.string.GuaranteedTradingPayTime)}: $time2"
            }
            0 -> {
                bitmap = context?.resources?.getDrawable(R.drawable.icon_trade_wait)
                bitmap = BitmapUtils.tintDrawable(bitmap, context?.resources?.getColor(R.color.color007ee5)!!)

                MessageTextHelper.appendAndSet(StringBuilder().append(LocaleController.getString("GuaranteedTradingPay", org.welnovel.messenger.web.R.string.GuaranteedTradingPay))
                        .append(" ").append( orderInfo?.from_amount).append(" "),
                        orderInfo?.from_symbol, tvPaidAmount)

                MessageTextHelper.appendAndSet(StringBuilder().append(LocaleController.getString("GuaranteedWaittingReceive", org.welnovel.messenger.web.R.string.GuaranteedWaittingReceive))
                        .append(" ").append(orderInfo?.to_amount).append(" "),
                        orderInfo?.to_symbol, tvReceiveAmount)

                tvTime1.visibility = GONE
                tvTime2.visibility = VISIBLE

                tvTime2.text = "${LocaleController.getString("GuaranteedTradingPayTime", org.welnovel.messenger.web.R.string.GuaranteedTradingPayTime)}: $time2"
            }
            2, 3 -> {
                // Only the refunded amount is shown; nothing in this method makes this row visible
                // again.
                tvReceiveAmount.visibility = GONE

                bitmap = context?.resources?.getDrawable(R.drawable.icon_trade_sendback)
                bitmap = BitmapUtils.tintDrawable(bitmap, context?.resources?.getColor(R.color.color007ee5)!!)

                MessageTextHelper.appendAndSet(StringBuilder().append(LocaleController.getString("GuaranteedTradingRefunded", org.welnovel.messenger.web.R.string.GuaranteedTradingRefunded)).append("  ").append(orderInfo?.from_amount ).append("  "),
                        orderInfo?.from_symbol, tvPaidAmount)
                tvIfNotPay.setText(LocaleController.getString("GuaranteedTradingRefundedToWallet", org.welnovel.messenger.web.R.string.GuaranteedTradingRefundedToWallet))

                tvCancel.setText(LocaleController.getString("GuaranteedTradingToWallet", org.welnovel.messenger.web.R.string.GuaranteedTradingToWallet))
                // Replaces the cancel listener set in initViews, so from here on the same button
                // triggers the refund instead of the cancel dialog.
                tvCancel.setOnClickListener { onRefundToWalletClick(it) }

                tvTime1.visibility = VISIBLE
                tvTime2.visibility = VISIBLE

                // The labels are crossed over: tvTime2 shows the refunded time from oper_time, and
                // tvTime1 shows the pay time from create_time.
                tvTime2.text = "${LocaleController.getString("GuaranteedTradingRefundedTime", org.welnovel.messenger.web.R.string.GuaranteedTradingRefundedTime)}: $time1"
                tvTime1.text = "${LocaleController.getString("GuaranteedTradingPayTime", org.welnovel.messenger.web.R.string.GuaranteedTradingPayTime)}: $time2"
            }
        }
        // The icon is replaced only when a branch loaded one; otherwise the previous drawable
        // stays.
        bitmap?.let {
            ivStatus.setImageDrawable(bitmap)
        }
    }

    /**
     * Marks the refund-to-wallet choice and broadcasts it; this fragment registers no observer for
     * refundToWalletRequested, so any handling happens elsewhere.
     */
    private fun onRefundToWalletClick(view: View){
        pwdPayMode = 2
        notificationCenter.postNotificationName(NotificationCenter.refundToWalletRequested)
    }

    private fun onDialogCancelClick(di: DialogInterface, which: Int) {

    }

    /**
     * The positive button sends the cancel request through onCancelConfirmClick; the negative
     * handler does nothing.
     */
    private fun showCancelDialog() {
        val b = AlertDialog2.AlertDialogBuilder(parentActivity)
        b.setTitle(LocaleController.getString("CancelTrading",  org.welnovel.messenger.web.R.string.CancelTrading))
        b.setMessage(LocaleController.getString("GuaranteedTradingCancelTips",  org.welnovel.messenger.web.R.string.GuaranteedTradingCancelTips))
        b.setMessageColor(Theme.getColor(Theme.keyDialogButtonRed))
        b.setPositiveButton(LocaleController.getString("OK",  org.welnovel.messenger.web.R.string.OK)) { di, which -> onCancelConfirmClick(di, which) }
        b.setNegativeButton(LocaleController.getString("Cancel",  org.welnovel.messenger.web.R.string.Cancel)) { di, which->  onDialogCancelClick(di, which) }
        showDialog(b.create())
    }

    /**
     * Shows the spinner while the order is checked; the answer arrives as checkOrderLoaded or
     * checkOrderFailed.
     */
    private fun requestCheckOrder() {
        loadingView?.visibility = VISIBLE
        walletRequestManager.checkTransaction(CheckTransactionReqData(orderMsgId, transactionId))
    }

    /**
     * Each id added here must also be removed in unregisterNotifications, or the notification
     * center keeps a reference to this fragment after it is destroyed.
     */
    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.transactionConfigLoaded)

        notificationCenter.addObserver(this, NotificationCenter.ordersRequestFailed)

        notificationCenter.addObserver(this, NotificationCenter.cancelTransactionSuccess)
        notificationCenter.addObserver(this, NotificationCenter.cancelTransactionFailed)
        notificationCenter.addObserver(this, NotificationCenter.checkOrderLoaded)
        notificationCenter.addObserver(this, NotificationCenter.checkOrderFailed)

        notificationCenter.addObserver(this, NotificationCenter.walletNoteLtr)
        notificationCenter.addObserver(this, NotificationCenter.walletNoteRtl)
    }

    private fun unregisterNotifications() {
        notificationCenter.removeObserver(this, NotificationCenter.transactionConfigLoaded)

        notificationCenter.removeObserver(this, NotificationCenter.ordersRequestFailed)

        notificationCenter.removeObserver(this, NotificationCenter.cancelTransactionSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.cancelTransactionFailed)

        notificationCenter.removeObserver(this, NotificationCenter.checkOrderLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.checkOrderFailed)

        notificationCenter.removeObserver(this, NotificationCenter.walletNoteLtr)
        notificationCenter.removeObserver(this, NotificationCenter.walletNoteRtl)
    }

    /**
     * Observers are registered before createView sends the first request, so no result can arrive
     * unobserved; the screen is locked to portrait while this fragment lives.
     */
    override fun onFragmentCreate(): Boolean {
        registerNotifications()
        arguments?.let {
            orderMsgId = it.getString(KEY_MSG_ID, "")
            transactionId = it.getString(TransactionStatusFragment.KEY_TRANS_ID, "")
            dialogId = it.getLong(KEY_DIALOG_ID, 0)
        }
        parentActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        return true
    }

    /**
     * Undoes onFragmentCreate by removing the observers and releasing the orientation lock.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
        parentActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * initViews must run before showLoading because it creates loadingView and sets the
     * fragmentView returned here.
     */
    override fun createView(context: Context?): View {
        setupActionBar()
        initViews(context)
        showLoading()
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("GuaranteedTransactions", org.welnovel.messenger.web.R.string.GuaranteedTransactions))
        actionBar.setAllowOverlayTitle(true)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setOccupyStatusBar(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Item id -1 closes this fragment; other ids are ignored.
                when (id) {
                    -1 -> finishFragment()
                }
            }
        })
    }

    /**
     * Fills the parent and starts visible; because it is added after the inflated layout, it draws
     * on top of the content until hidden.
     */
    private fun addLoadingView(layout: FrameLayout) {
        loadingView = LoadingView(layout.context).apply {
            visibility = VISIBLE
        }
        layout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when(id) {

            NotificationCenter.transactionConfigLoaded -> {
                loadingView?.visibility = GONE
                // If the config has no data, no order check is sent: the spinner is hidden and the
                // main layout stays hidden.
                transactionConfig = args[0] as PayTransRes
                transactionConfig?.data?.let {
                    requestCheckOrder()
                }
            }

            NotificationCenter.cancelTransactionSuccess -> {
                dismissProgressDialog()
                // The order is marked as status 3 locally without re-checking, so the screen
                // switches to the refund state. If orderInfo is still null, the layout is shown
                // but updateViews returns early and fills nothing.
                orderInfo?.status = 3
                AndroidUtilities.runOnUIThread {
                    showMainLayoutAndUpdate()
                }
            }
            NotificationCenter.cancelTransactionFailed -> {
                dismissProgressDialog()
                if(args.isNotEmpty()) {
                    AndroidUtilities.showToast(args[0] as String)
                }
            }
            NotificationCenter.checkOrderLoaded -> {
                dismissProgressDialog()
                loadingView?.visibility = GONE
                if(args.isNotEmpty()) {
                    // A non-empty result is expected to hold a CheckTransactionRespData first;
                    // another type throws a ClassCastException here.
                    val respData = args[0] as CheckTransactionRespData
                    orderInfo = respData.order_info
                    AndroidUtilities.runOnUIThread {
                        refreshMainLayout()
                    }
                }
            }
            // A failed check closes the screen, and then shows the server message if one was sent.
            NotificationCenter.checkOrderFailed -> {
                dismissProgressDialog()
                finishFragment()
                if(args.isEmpty()){
                    return
                }
                AndroidUtilities.showToast(args[0] as String)
            }

            NotificationCenter.ordersRequestFailed -> {
                dismissProgressDialog()
                finishFragment()
                if(args.isEmpty()){
                    return
                }
                AndroidUtilities.showToast(args[0] as String)
            }

            // Text-direction changes re-align the notice and the button. RTL uses plain right and
            // left, and LTR adds vertical centering. Unlike initViews, this path never uses the
            // centered gravity chosen for English.
            NotificationCenter.walletNoteLtr, NotificationCenter.walletNoteRtl -> {
                if (id == NotificationCenter.walletNoteRtl) {
                    tvIfNotPay.gravity = Gravity.RIGHT
                    tvCancel.gravity = Gravity.LEFT
                } else {
                    tvIfNotPay.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    tvCancel.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                }
            }
        }
    }

    /**
     * Inflates the layout, caches the views, and wraps everything in a FrameLayout with the
     * loading overlay. The main layout starts hidden until an order is loaded.
     */
    private fun initViews(context: Context?) {
        this.context = context

        val inflater = LayoutInflater.from(context)

        val layout = inflater.inflate(R.layout.activity_transcation_status_layout, null, false)

        layoutMain = layout.findViewById(R.id.layout_main)
        layoutMain.visibility = GONE

        layoutPayNote = layout.findViewById(R.id.layout_pay_note)

        val languageShortName = LocaleController.getInstance().currentLocaleInfo.shortName
        // Any short locale name containing "en" as a substring stacks the pay note vertically; all
        // other names lay it out side by side.
        if(languageShortName.indexOf("en") != -1){
            layoutPayNote?.orientation = LinearLayout.VERTICAL
        } else {
            layoutPayNote?.orientation = LinearLayout.HORIZONTAL
        }
        ivStatus = layout.findViewById(R.id.iv_status)
        tvPaidAmount = layout.findViewById(R.id.tv_paid_amount)
        tvReceiveAmount = layout.findViewById(R.id.tv_receive_amount)
        tvPaidAmount = layout.findViewById(R.id.tv_paid_amount)
        tvCancel = layout.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener { onCancelButtonClick(it) }
        tvTime1 = layout.findViewById(R.id.tv_time_1)
        tvTime2= layout.findViewById(R.id.tv_time_2)

        tvIfNotPay = layout.findViewById(R.id.tv_if_not_pay)
        // In RTL the notice aligns right and the button left. In LTR, English locales center the
        // notice and others align it right.
        if(AndroidUtilities.isRTL()) {
            tvIfNotPay.gravity = Gravity.RIGHT
            tvCancel.gravity = Gravity.LEFT
        } else {
            val languageShortName = LocaleController.getInstance().currentLocaleInfo.shortName
            tvIfNotPay.gravity = if(languageShortName.indexOf("en") != -1) {
                 Gravity.CENTER
            } else {
                 Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
            tvCancel.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        }

        // A null context throws here; the inflated content is added first so the loading view sits
        // above it.
        frameLayout = FrameLayout(context!!).apply {
            addView(layout)
            addLoadingView(this)
            setBackgroundColor(Theme.getColor("fragmentWhiteBackground"))
        }

        fragmentView = frameLayout
    }

    /**
     * Besides showing the spinner, this starts the request chain: config, then the order check in
     * transactionConfigLoaded.
     */
    private fun showLoading() {
        loadingView?.visibility = VISIBLE
        
        walletRequestManager.requestTransactionConfig()
    }

    private fun refreshMainLayout() {
        // The main layout is hidden in initViews and first shown here once an order has been
        // loaded.
        layoutMain.visibility = VISIBLE
        updateViews()
    }

    private fun showMainLayoutAndUpdate() {
        // Called after a successful cancel; it makes the layout visible and redraws from the
        // locally updated status.
        layoutMain.visibility = VISIBLE
        updateViews()
    }
}
