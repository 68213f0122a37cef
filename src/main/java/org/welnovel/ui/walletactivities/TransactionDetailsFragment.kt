/*
 * Shows the details of one wallet transaction. The list record passed in the arguments fills the
 * header right away, and a detail request fills the rest when its reply comes back.
 * onFragmentCreate reads the record and registers for the two order-detail events before
 * createView sends the request, so the reply always has a listener. didReceivedNotification keeps
 * only replies tagged with request code 4 and then writes the type, time, number and optional
 * remark views. onFragmentDestroy removes both observers.
 */
package org.welnovel.ui.walletactivities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.OrderDetailData
import org.welnovel.messenger.OrderHistory
import org.welnovel.messenger.TradeActionData
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment

class TransactionDetailsFragment(args: Bundle) : BaseFragment(args),
    NotificationCenter.NotificationCenterDelegate {

    private var transactionRecord: TLRPC.User? = null
    /**
     * Set only in onFragmentCreate from the "model" argument and read in createView and the reply
     * handler, so it must be set before either runs. Its tradeId and action key the request, and
     * its action and money fill the header.
     */
    private lateinit var orderHistory: OrderHistory
    private lateinit var transactionTypeTitleView: TextView
    private lateinit var transactionNumberTitleView: TextView
    private lateinit var transactionTimeTitleView: TextView
    private lateinit var transactionTypeView: TextView
    private lateinit var transactionTimeView: TextView
    private lateinit var transactionNumberView: TextView
    private lateinit var remarkTitleView: TextView
    private lateinit var remarkView: TextView
    private lateinit var layoutRemark: RelativeLayout
    private lateinit var moneyView: TextView
    private lateinit var transactionDescriptionView: TextView
    private var isFromTradeAction: Boolean = false

    /**
     * Must run after fragmentView is inflated, because every field is looked up with findViewById
     * on it. It binds the views, writes the localized titles and applies one bold typeface to the
     * value views.
     */
    private fun initViews() {
        transactionTypeView = fragmentView.findViewById(R.id.transactionTypeView)
        transactionTimeView = fragmentView.findViewById(R.id.transactionTimeView)
        transactionNumberView = fragmentView.findViewById(R.id.transactionNumberView)
        transactionTypeTitleView = fragmentView.findViewById(R.id.transactionTypeTitleView)
        transactionNumberTitleView = fragmentView.findViewById(R.id.transactionNumberTitleView)
        transactionTimeTitleView = fragmentView.findViewById(R.id.transactionTimeTitleView)
        remarkView = fragmentView.findViewById(R.id.remarkView)
        remarkTitleView = fragmentView.findViewById(R.id.remarkTitleView)
        remarkTitleView.text = LocaleController.getString("Remark", R.string.Remark)
        layoutRemark = fragmentView.findViewById(R.id.layoutRemark)
        moneyView = fragmentView.findViewById(R.id.moneyView)
        transactionDescriptionView = fragmentView.findViewById(R.id.transactionDescriptionView)
        transactionTypeTitleView.text =
            LocaleController.getString("TransactionType", R.string.TransactionType)
        transactionNumberTitleView.text =
            LocaleController.getString("TransactionNum", R.string.TransactionNum)
        transactionTimeTitleView.text =
            LocaleController.getString("TransactionTime", R.string.TransactionTime)
        // The typeface is loaded once and shared by all five value views.
        val typefacePingFangBold = AndroidUtilities.getTypeface("fonts/PingFangBold.ttf")
        transactionTypeView.setTypeface(typefacePingFangBold)
        transactionTimeView.setTypeface(typefacePingFangBold)
        transactionNumberView.setTypeface(typefacePingFangBold)
        moneyView.setTypeface(typefacePingFangBold)
        transactionDescriptionView.setTypeface(typefacePingFangBold)
    }

    // Request code 4 marks the answer to this request in didReceivedNotification
    private fun sendDetailRequest() {
        // The body is the JSON form of ReqOrderDetail, built from the client user id and the
        // record's trade id and action. The answer comes back later as a NotificationCenter event,
        // not as a return value.
        walletRequestManager.sendPaymentRequest(
            WalletRequestFactory.create(1660474302L),
            Gson().toJson(
                ModelReq.ReqOrderDetail(
                    userConfig.clientUserId,
                    orderHistory.tradeId,
                    orderHistory.action
                )
            ),
            4
        )
    }

    fun setTransactionRecord(record: TLRPC.User?) {
        transactionRecord = record
    }

    /**
     * Observers are added here, before createView sends the request, so the reply can't arrive
     * unobserved. The cast is to a non-null type, so a missing "model" argument or one of another
     * type throws here.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.didGetOrderDetail)
        notificationCenter.addObserver(this, NotificationCenter.didGetOrderDetailFailed)
        orderHistory = arguments.getSerializable("model") as OrderHistory
        return true
    }

    /**
     * Removes the same two observers that onFragmentCreate added, so later replies no longer reach
     * this fragment once it is gone.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.didGetOrderDetail)
        notificationCenter.removeObserver(this, NotificationCenter.didGetOrderDetailFailed)
    }

    /**
     * The order matters: inflate, bind views in initViews, fill the header from orderHistory, then
     * send the request. The type, time, number and remark stay unset until didReceivedNotification
     * handles the reply.
     */
    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.activity_transaction_details_v2, null)

        actionBar.setTitle(LocaleController.getString("Transactions", R.string.Transactions))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        actionBar.backButton?.setOnClickListener {
            finishFragment()
        }

        initViews()

        // Depends only on the list record's action, so it is shown before any reply.
        transactionDescriptionView.text =
            WalletUtils.translateDescriptionOfAction(orderHistory.action)

        if (orderHistory.action == 34359738368L) {
            val tradeActionData =
                Gson().fromJson<TradeActionData>(orderHistory.extra, TradeActionData::class.java)
            if (tradeActionData.fromTradeAction == 16L) {
                isFromTradeAction = true
            }
        }

        // The amount comes from the list record, not from the detail reply.
        moneyView.text = WalletUtils.formatNumberWithSymbol(orderHistory.money)

        sendDetailRequest()

        return fragmentView
    }

    @SuppressLint("SetTextI18n")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // args[0] carries the payload and args[1] the request code. The safe cast turns a non-Int
        // code into null, which fails both == 4 checks, so the event is ignored.
        val requestCode: Int? = args[1] as? Int
        if (id == NotificationCenter.didGetOrderDetailFailed) {
            // Failures of other requests posted on this event show no toast here.
            if (requestCode == 4) {
                AndroidUtilities.showToast(LocaleController.getString("loadMoreFailed", R.string.loadMoreFailed))
            }
        } else if (id == NotificationCenter.didGetOrderDetail) {
            if (requestCode == 4) {
                // A null payload or one of another type skips the block and leaves the views as
                // they were.
                val orderDetailData: OrderDetailData? = args[0] as? OrderDetailData
                orderDetailData?.let {model ->
                    val typeAndTitle = WalletUtils.getTypeAndTitle(orderHistory.action, model.status)
                    transactionTypeView.text = typeAndTitle.first
                    // The finish time is preferred. An empty finish time falls back to time,
                    // and only finishTime is trimmed.
                    transactionTimeView.text = if (model.finishTime.isEmpty()) {
                        WalletUtils.formatTimeZone(currentAccount, model.time)
                    } else {
                        WalletUtils.formatTimeZone(currentAccount, model.finishTime.trim())
                    }
                    transactionNumberView.text = model.orderNumber
                    // This checks the reply's action, not orderHistory's. The remark row is shown
                    // only for these two action values when extra is non-empty. Otherwise it keeps
                    // the visibility it has in the layout.
                    if ((model.action == 4398046511104L || model.action == 128L) && model.extra != "") {
                        layoutRemark.visibility = View.VISIBLE
                        remarkView.text  = model.extra
                    }
                }
            }
        }
    }
}
