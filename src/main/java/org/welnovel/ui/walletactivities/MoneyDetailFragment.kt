/*
 * Shows a wallet's transaction history as a list where month summary rows and order rows are
 * interleaved, loading it page by page through wallet requests and NotificationCenter callbacks.
 * An order request asks for up to 10 orders, and its reply arrives as walletOrderListLoaded.
 * Orders from the month in queryYear/queryMonth are appended. The first order from another month
 * moves the query to that month and asks for its summary. The walletMonthSumLoaded reply then
 * appends a header row and may fetch more pages. The filter sheet and both date pickers reset
 * state through clearOrderList before sending a new first request, and loadMode decides which
 * request a later onRefresh sends.
 */
package org.welnovel.ui.walletactivities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import org.welnovel.messenger.FileLog
import org.welnovel.messenger.OrderHistory
import org.welnovel.messenger.MonthSum
import org.welnovel.messenger.MoneyDetail
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.ModelReq
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlSchema
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import android.widget.NumberPicker
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.moment.componets.fresh.SwipeToLoadLayout
import org.welnovel.ui.moment.componets.fresh.RefreshListener

/**
 * The constructor argument seeds both orderType, which is sent with every request, and
 * selectedFilterType, which only chooses the highlighted filter button. A value of 0 makes
 * createView start with requestTradeOrders; any other value starts with requestOrdersPage.
 */
class MoneyDetailFragment(type: Int) : BaseFragment(), NotificationCenter.NotificationCenterDelegate, RefreshListener {

    private lateinit var mSwipeRefreshLayout: SwipeToLoadLayout
    /**
     * Shown while a fresh query loads. WalletUtils.showContentView is only called to swap it for
     * listView when it is visible, so a later page does not repeat the swap.
     */
    private lateinit var loadingView: ProgressBar
    /**
     * Its visibility is driven by the adapter's getItemCount: visible when orders holds exactly
     * one entry, gone otherwise.
     */
    private lateinit var emptyView: View
    private lateinit var emptyImgView: ImageView
    private lateinit var emptyText: TextView
    private lateinit var emptyHelpText: TextView
    private lateinit var listView: RecyclerListView
    private lateinit var adapter: MoneyDetailAdapter
    /**
     * Calendar button laid over the list that opens showDatePicker. getItemCount shows and hides
     * it together with emptyView.
     */
    private lateinit var dateView: ImageView

    private lateinit var mContext: Context
    /**
     * Rows backing the adapter, in display order. A month header (monthSum set) comes first, then
     * that month's orders (orderHistories set), then the next month's header, and so on.
     */
    private val orders = mutableListOf<MoneyDetail>()
    /**
     * Holds the first page of a fresh list while the summary of its month is still loading, so the
     * header can be appended before those orders.
     */
    private val pendingOrderHistories = mutableListOf<OrderHistory>()
    /**
     * Looked up with an order's userId converted to Int when a row is tapped. A hit is handed to
     * TransactionDetailsFragment.setTransactionRecord.
     */
    private val monthSumMap = mutableMapOf<Int, TLRPC.User>()

    // 状态变量
    private var firstLoad = true
    /**
     * How many extra pages walletMonthSumLoaded may still request to reach 10 rows. clearOrderList
     * resets it to 3.
     */
    private var remainingRetries = 3
    /**
     * Sent as the type of every order and month request. The filter handlers overwrite it with 0
     * to 7.
     */
    private var orderType = type
    /**
     * Only chooses which filter button highlightSelectedFilter marks. It is always written
     * together with orderType.
     */
    private var selectedFilterType = type
    /**
     * Month whose orders are being appended. An order is accepted only if the year and month at
     * the start of its time equal these values, and both move to an older month when the list
     * reaches one.
     */
    private var queryYear = 0
    private var queryMonth = 0
    /**
     * Month picked in a date picker. buildQueryMonthString turns it into the exclusive upper date
     * bound of order requests, so it stays fixed while queryYear/queryMonth move back.
     */
    private var pickerYear = 0
    private var pickerMonth = 0
    /**
     * Paging cursor: the tradeId of the last order appended to orders, sent with the next page
     * request. 0 means no cursor.
     */
    private var tradeIdEnd = 0L
    /**
     * 0 at start and after a date pick, 1 after a filter pick. onRefresh sends requestTradeOrders
     * for 0, requestOrdersByFilter for 1, and nothing for any other value.
     */
    private var loadMode = 0
    private var isRefreshing = false
    /**
     * Ids of the last order request and the last month summary request, kept so clearOrderList and
     * onFragmentDestroy can cancel them.
     */
    private var orderRequestId = 0
    private var monthRequestId = 0


    /**
     * Puts the fragment back to an empty list before a new query. Both lists are emptied, the
     * cursor and retry budget are reset, and both outstanding requests are cancelled by id.
     * Callers set the new query fields afterwards, because this method does not touch them.
     */
    private fun clearOrderList() {
        orders.clear()
        pendingOrderHistories.clear()
        tradeIdEnd = 0L
        remainingRetries = 3
        // The adapter is told right away so it does not keep rows that are no longer in orders.
        adapter.notifyDataSetChanged()
        getConnectionsManager().cancelRequest(orderRequestId, true)
        getConnectionsManager().cancelRequest(monthRequestId, true)
    }

    /**
     * Lists orders of one filter type from the first day of queryMonth up to the first day of the
     * month after the picker month. The cursor is sent as 0 only when tradeIdEnd is 0 and the
     * query is the current month and year. Otherwise tradeIdEnd is sent. Pages hold 10 orders, and
     * results come back with tag 3, which didReceivedNotification handles like tag 2.
     */
    private fun requestOrdersByFilter(filter: Int) {
        val prefixed = WalletRequestFactory.create(3401796361L)
        val tmpQueryMonth = buildQueryMonthString()
        val model = ModelReq.OrderListRequest(
                getConnectionsManager().getCurrentUserId(),
                "$queryYear${WalletUtils.formatTwoDigits(queryMonth)}01",
                tmpQueryMonth,
                WalletUtils.getTimezone(),
                filter,
                0L,
                if (tradeIdEnd == 0L && queryMonth == WalletUtils.getCurrentMonth() && queryYear == WalletUtils.getCurrentYear()) 0L else tradeIdEnd,
                10
        )
        orderRequestId = getWalletRequestManager().sendPaymentRequest(prefixed, Gson().toJson(model), 3)
    }

    /**
     * First request when the fragment opens with a non-zero type. Both date bounds are empty and
     * the cursor is 0, so the first order in the reply decides which month becomes
     * queryYear/queryMonth. Tag 2 routes the reply through the normal walletOrderListLoaded path.
     */
    private fun requestOrdersPage(filter: Int) {
        val prefixed = WalletRequestFactory.create(3401796361L)
        val query = buildQueryMonthString()
        val model = ModelReq.OrderListRequest(getConnectionsManager().getCurrentUserId(), "", "", WalletUtils.getTimezone(), filter, 0L, 0L, 10)
        orderRequestId = getWalletRequestManager().sendPaymentRequest(prefixed, Gson().toJson(model), 2)
    }

    /**
     * Sent by the date pickers right after clearOrderList. It fetches the first 10 orders of
     * orderType from the first day of the chosen month up to the first day of the following month,
     * always with cursor 0 and tag 3.
     */
    private fun requestCurrentMonthOrders() {
        val prefixedHolder = WalletRequestFactory.create(3401796361L)
        val tmpQueryMonth = buildQueryMonthString()
        val model = ModelReq.OrderListRequest(
                getConnectionsManager().getCurrentUserId(),
                "$queryYear${WalletUtils.formatTwoDigits(queryMonth)}01",
                tmpQueryMonth,
                WalletUtils.getTimezone(),
                orderType,
                0L,
                0L,
                10
        )
        orderRequestId = getWalletRequestManager().sendPaymentRequest(prefixedHolder, Gson().toJson(model), 3)
    }

    /**
     * Asks for the totals of queryYear/queryMonth for orderType, so callers must set those two
     * fields before calling. The tag 2 reply arrives as walletMonthSumLoaded or
     * walletMonthSumFailed.
     */
    private fun requestMonthlyOrders(prefixed: TlSchema.PrefixedDataHolder) {
        monthRequestId = getWalletRequestManager().sendPaymentRequest(prefixed, Gson().toJson(
                ModelReq.ReqMonthOrder(getConnectionsManager().getCurrentUserId(), queryYear, queryMonth, WalletUtils.getTimezone(), orderType)
        ), 2)
    }

    /**
     * Next page in date mode: no start date, the month after the picker month as upper bound,
     * tradeIdEnd as cursor, 10 orders, tag 2. Callers are createView for type 0, onRefresh in
     * loadMode 0, walletMonthSumLoaded while fewer than 10 rows exist, and walletOrderListFinished
     * with code 3.
     */
    private fun requestTradeOrders() {
        FileLog.debug("tradIdEnd:$tradeIdEnd")
        // Builds the holder directly with the same header value that the factory calls use
        // elsewhere in this class.
        val prefixed = TlSchema.PrefixedDataHolder().apply { header = 3401796361L }
        val tmpQueryMonth = buildQueryMonthString()
        val req = ModelReq.OrderListRequest(
                getConnectionsManager().getCurrentUserId(), "", tmpQueryMonth, WalletUtils.getTimezone(), orderType,
                0L,
                if (tradeIdEnd == 0L) 0L else tradeIdEnd,
                10)
        orderRequestId = getWalletRequestManager().sendPaymentRequest(prefixed, Gson().toJson(req), 2)
    }

    /**
     * Bottom sheet with eight type buttons. Each button dismisses the sheet, resets the list,
     * stores its type and sends requestOrdersByFilter.
     */
    private fun showFilterDialog() {
        val builder = AlertDialog3.BottomSheetBuilder(getParentActivity())
        val view = LayoutInflater.from(getParentActivity()).inflate(org.welnovel.messenger.web.R.layout.bottom_sheet_money_filter, parentLayout, false)

        val selectType = view.findViewById<TextView>(org.welnovel.messenger.web.R.id.selectType)
        val allView = view.findViewById<Button>(org.welnovel.messenger.web.R.id.allView)
        val transferView = view.findViewById<Button>(org.welnovel.messenger.web.R.id.transferView)
        val redView = view.findViewById<Button>(org.welnovel.messenger.web.R.id.redView)
        val reVIew = view.findViewById<Button>(org.welnovel.messenger.web.R.id.rechargeView)
        val withField = view.findViewById<Button>(org.welnovel.messenger.web.R.id.withdrawView)
        val refund = view.findViewById<Button>(org.welnovel.messenger.web.R.id.refundView)
        val potatoReveice = view.findViewById<Button>(org.welnovel.messenger.web.R.id.potatoReceipt)
        val potatoPay = view.findViewById<Button>(org.welnovel.messenger.web.R.id.potatoPay)
        selectType.text = LocaleController.getString("SelectTransactionType", org.welnovel.messenger.web.R.string.SelectTransactionType)
        allView.text = LocaleController.getString("MoneyFilterAll", org.welnovel.messenger.web.R.string.MoneyFilterAll)
        transferView.text = LocaleController.getString("Transfer", org.welnovel.messenger.web.R.string.Transfer)
        reVIew.text = LocaleController.getString("MoneyFilterRechge", org.welnovel.messenger.web.R.string.MoneyFilterRechge)
        withField.text = LocaleController.getString("MoneyFilterWithdraw", org.welnovel.messenger.web.R.string.MoneyFilterWithdraw)
        refund.text = LocaleController.getString("MoneyFilterRefund", org.welnovel.messenger.web.R.string.MoneyFilterRefund)
        potatoReveice.text = LocaleController.getString("receipt", org.welnovel.messenger.web.R.string.receipt)
        potatoPay.text = LocaleController.getString("consumption", org.welnovel.messenger.web.R.string.consumption)
        builder.setCustomView(view)

        // The dialog is shown before the buttons are highlighted and wired, and the returned
        // dialog is captured so each handler can dismiss it.
        val dialog = showDialog(builder.create())

        highlightSelectedFilter(this, allView, transferView, redView, reVIew, withField, refund, potatoReveice, potatoPay)

        allView.setOnClickListener { filterAll(this, dialog, it) }
        transferView.setOnClickListener { filterTransfer(this, dialog, it) }
        redView.setOnClickListener { filterRedPacket(this, dialog, it) }
        refund.setOnClickListener { filterRefund(this, dialog, it) }
        reVIew.setOnClickListener { filterRecharge(this, dialog, it) }
        withField.setOnClickListener { filterWithdraw(this, dialog, it) }
        potatoPay.setOnClickListener { filterConsumption(this, dialog, it) }
        potatoReveice.setOnClickListener { filterReceipt(this, dialog, it) }

    }

    /**
     * Shared first step of every filter handler. It dismisses the sheet, clears the list, switches
     * to filter mode and shows the loader. Load-more stays off until a page arrives and
     * walletOrderListLoaded turns it back on.
     */
    private fun resetFilterState(dialog: Dialog, fragment: MoneyDetailFragment) {
        dialog.dismiss()
        fragment.clearOrderList()
        fragment.loadMode = 1
        fragment.loadingView.visibility = View.VISIBLE
        if (fragment.mSwipeRefreshLayout.isRefreshing()) fragment.mSwipeRefreshLayout.setRefreshing(false)
        // Only the month goes back to the current one. queryYear keeps its value, so after a date
        // pick in an earlier year the filtered query starts at the current month of that year.
        fragment.queryMonth = WalletUtils.formatTwoDigits(WalletUtils.getCurrentMonth()).toInt()
        fragment.mSwipeRefreshLayout.setLoadMoreEnabled(false)
    }

    /**
     * The eight filter handlers differ only in the type they store; refund uses 3. The dialog is
     * dismissed by resetFilterState, and the view argument is not read.
     */
    private fun filterRefund(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        // Both fields take the same value so the highlight on the next opening matches the type
        // being requested.
        fragment.selectedFilterType = 3
        fragment.orderType = 3
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 4, the recharge button.
     */
    private fun filterRecharge(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 4
        fragment.orderType = 4
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 5, the withdraw button.
     */
    private fun filterWithdraw(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 5
        fragment.orderType = 5
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 6, the button wired to potatoPay and labelled
     * consumption.
     */
    private fun filterConsumption(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 6
        fragment.orderType = 6
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 7, the button wired to potatoReveice and labelled
     * receipt.
     */
    private fun filterReceipt(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 7
        fragment.orderType = 7
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 0, the all button.
     */
    private fun filterAll(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 0
        fragment.orderType = 0
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 1, the transfer button.
     */
    private fun filterTransfer(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 1
        fragment.orderType = 1
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Same flow as filterRefund with type 2, the redView button.
     */
    private fun filterRedPacket(fragment: MoneyDetailFragment, dialog: Dialog, view: View) {
        resetFilterState(dialog, fragment)
        fragment.loadingView.visibility = View.VISIBLE
        fragment.loadingView.alpha = 1f
        fragment.selectedFilterType = 2
        fragment.orderType = 2
        fragment.requestOrdersByFilter(fragment.orderType)
    }

    /**
     * Sets every button's text colour to the white resource, then gives the button matching
     * selectedFilterType the selected drawable. Values 0 to 7 map to all, transfer, redView,
     * refund, recharge, withdraw, potatoPay and potatoReveice. Any other value leaves no button
     * marked.
     */
    private fun highlightSelectedFilter(fragment: MoneyDetailFragment, allView: Button, transferView: Button, redView: Button, reVIew: Button, withField: Button, refund: Button, potatoReveice: Button, potatoPay: Button) {
        val selectedDrawable = fragment.mContext.resources.getDrawable(org.welnovel.messenger.web.R.drawable.shape_money_filter_selected)
        val unselectedColor = AndroidUtilities.getColor(org.welnovel.messenger.web.R.color.white)
        allView.setTextColor(unselectedColor)
        transferView.setTextColor(unselectedColor)
        redView.setTextColor(unselectedColor)
        reVIew.setTextColor(unselectedColor)
        withField.setTextColor(unselectedColor)
        refund.setTextColor(unselectedColor)
        potatoPay.setTextColor(unselectedColor)
        potatoReveice.setTextColor(unselectedColor)
        // The redView label is set here rather than in showFilterDialog, so this call must run for
        // that button to get its text.
        redView.text = LocaleController.getString("MoneyFilterReadPack", org.welnovel.messenger.web.R.string.MoneyFilterReadPack)
        when (fragment.selectedFilterType) {
            0 -> allView.background = selectedDrawable
            1 -> transferView.background = selectedDrawable
            2 -> redView.background = selectedDrawable
            3 -> refund.background = selectedDrawable
            4 -> reVIew.background = selectedDrawable
            5 -> withField.background = selectedDrawable
            6 -> potatoPay.background = selectedDrawable
            7 -> potatoReveice.background = selectedDrawable
        }
    }

    /**
     * Renders orders with two layouts: month header rows (type 0) and order rows (type 1).
     * getItemCount also toggles the fragment's empty view and calendar button as a side effect.
     */
    inner class MoneyDetailAdapter(context: Context) : RecyclerListView.SelectionAdapter() {

        var context: Context = context

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        /**
         * A list whose only entry is a header counts as empty. Example: walletOrderListFinished
         * adds a zero-sum header to an empty list, so size is 1, zero rows are reported and the
         * empty view plus calendar button appear. With 0 or at least 2 entries, both are hidden
         * and every entry is a row.
         */
        override fun getItemCount(): Int {
            return if (orders.size == 1) {
                emptyView.visibility = View.VISIBLE
                dateView.visibility = View.VISIBLE
                0
            } else {
                emptyView.visibility = View.GONE
                dateView.visibility = View.GONE
                FileLog.debug("ordersizeFromAdapter = ${orders.size}")
                orders.size
            }
        }

        /**
         * isEnd is checked before the payload fields, so an end marker wins even if it also
         * carries a summary. An entry with neither payload gets -1.
         */
        override fun getItemViewType(i: Int): Int {
            val bean = orders[i]
            return when {
                bean.isEnd -> 2
                bean.monthSum != null -> 0
                bean.orderHistories != null -> 1
                else -> -1
            }
        }

        /**
         * Type 0 fills a month header from monthSum, and type 1 fills an order row from
         * orderHistories. Other view types are left as inflated.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val mo = orders[i]
            when (holder.itemViewType) {
                // 月账单cell
                0 -> with(holder.itemView) {
                    val timeTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.timeView)
                    val payTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.payView)
                    val incomeTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.incomeView)
                    val imgView = this.findViewById<ImageView>(org.welnovel.messenger.web.R.id.dateView)
                    val payTitleTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.payTitleView)
                    val incomeTitleTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.incomeTitleView)
                    // Tapping the header's calendar icon opens the same month picker as the
                    // fragment's dateView.
                    imgView.setOnClickListener { showItemDatePicker(this@MoneyDetailFragment, it) }
                    timeTv.text = mo.key
                    payTitleTv.text = LocaleController.getString("ExpenditureTitle", org.welnovel.messenger.web.R.string.ExpenditureTitle)//expenditure
                    // A missing summary shows as the formatted 0.0 instead of failing the bind.
                    payTv.text = "¥" + WalletUtils.formatMoney(mo.monthSum?.out ?: 0.0)
                    incomeTitleTv.text = LocaleController.getString("IncomeTitle", org.welnovel.messenger.web.R.string.IncomeTitle)
                    incomeTv.text = "¥" + WalletUtils.formatMoney(mo.monthSum?.`in` ?: 0.0)
                    // Only the header at position 0 shows the calendar icon. Both branches set
                    // visibility because holders are recycled between positions.
                    if (i == 0) imgView.visibility = View.VISIBLE else imgView.visibility = View.INVISIBLE
                }
                // 中间内容cell
                1 -> with(holder.itemView) {
                    val moneyTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.moneyView)
                    val timeTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.timeView)
                    val typeTv = this.findViewById<TextView>(org.welnovel.messenger.web.R.id.typeView)
                    // WalletUtils.getOrderStyle maps the order's action and extra to the colour,
                    // sign and label of the row. Color.parseColor throws IllegalArgumentException
                    // if that colour string is not a valid colour.
                    timeTv.text = WalletUtils.formatTime(mo.orderHistories?.time ?: "")
                    val type = WalletUtils.getOrderStyle(mo.orderHistories?.action ?: 0L, mo.orderHistories?.extra ?: "")
                    moneyTv.setTextColor(Color.parseColor(type.color))
                    moneyTv.text = type.sign + WalletUtils.formatMoney(mo.orderHistories?.money ?: 0.0)
                    typeTv.text = type.text
                }

            }
        }

        /**
         * Only types 0 and 1 inflate a layout. Any other type passes a null view into ListHolder.
         * Both layouts get a fixed height from the px130 dimension.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = when (viewType) {
                0 -> LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.money_bag_month, parent, false)
                1 -> LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.money_detail_info_v2, parent, false)
                else -> null
            }
            view?.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, context.resources.getDimension(org.welnovel.messenger.web.R.dimen.px130).toInt())
            return RecyclerListView.ListHolder(view)
        }

        // ---------- 内部方法 ----------
        private fun showItemDatePicker(fragment: MoneyDetailFragment, view: View) {
            // Same month picker as the fragment's showDatePicker, opened from the header row's
            // icon. Done reloads the list for the chosen month.
            val builder = AlertDialog2.AlertDialogBuilder(fragment.getParentActivity())
            val dateView = LayoutInflater.from(fragment.getParentActivity()).inflate(org.welnovel.messenger.web.R.layout.datepicker, fragment.parentLayout, false)

            val monthView = dateView.findViewById<NumberPicker>(org.welnovel.messenger.web.R.id.monthView)
            monthView.setMinValue(1)
            monthView.setMaxValue(12)
            monthView.setTextColor(Color.parseColor("#333333"))
            // With no month picked yet (0), the wheel starts at the current month.
            monthView.setValue(if (fragment.pickerMonth == 0) WalletUtils.getCurrentMonth() else fragment.pickerMonth)

            val yearView = dateView.findViewById<NumberPicker>(org.welnovel.messenger.web.R.id.yearView)
            yearView.setMinValue(2019)
            yearView.setMaxValue(WalletUtils.getCurrentYear())
            // The year range runs from 2019 to the current year. The initial value depends on
            // createView having set pickerYear.
            yearView.setValue(fragment.pickerYear)
            yearView.setTextColor(Color.parseColor("#333333"))

            val alertNoYear = Toast.makeText(fragment.getParentActivity(), LocaleController.getString("EmptyData", org.welnovel.messenger.web.R.string.EmptyData), Toast.LENGTH_SHORT)
            // In 2019 the month wheel cannot go below 4. Example: year 2019, month moved from 4 to
            // 3 gives a toast and the wheel set back to 4. The check runs only when the month
            // wheel changes.
            monthView.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
                if (oldVal != newVal && yearView.getValue() == 2019 && newVal < 4) {
                    alertNoYear.show()
                    picker.setValue(4)
                }
            })

            builder.setView(dateView)
            val dialog = builder.create()
            // Removes the dialog's top and bottom margins whenever its layout params are built.
            dialog.layoutParamsCallback = AlertDialog2.AlertDialogLayoutChangeListener { params -> params?.topMargin = 0; params?.bottomMargin = 0 }

            val done = dateView.findViewById<Button>(org.welnovel.messenger.web.R.id.done)
            done.text = LocaleController.getString("Done", org.welnovel.messenger.web.R.string.Done)
            done.setOnClickListener {
                // Row taps do nothing until walletMonthSumLoaded installs onOrderItemClickAlt, so
                // nothing opens while orders is being rebuilt.
                listView.setOnItemClickListener { _, _ -> }
                fragment.clearOrderList()
                fragment.isRefreshing = true
                // Query and picker start equal. The query later moves to older months as pages
                // arrive, while the picker month stays as the upper bound of requests.
                fragment.queryMonth = monthView.getValue()
                fragment.pickerMonth = monthView.getValue()
                fragment.pickerYear = yearView.getValue()
                fragment.queryYear = yearView.getValue()
                fragment.loadMode = 0
                dialog.dismiss()
                if (fragment.mSwipeRefreshLayout.isRefreshing()) fragment.mSwipeRefreshLayout.setRefreshing(false)
                fragment.mSwipeRefreshLayout.setLoadMoreEnabled(false)
                // Sent after the fields are set, because the request reads queryYear, queryMonth,
                // pickerYear and pickerMonth.
                fragment.requestCurrentMonthOrders()
                fragment.loadingView.visibility = View.VISIBLE
            }
            fragment.showDialog(dialog)
        }

    }

    /**
     * Registers for all seven wallet notifications that didReceivedNotification handles. Each one
     * is removed in onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        getNotificationCenter().addObserver(this, NotificationCenter.walletMonthSumLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.walletOrderListLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.walletOrderListChanged)
        getNotificationCenter().addObserver(this, NotificationCenter.walletOrderListFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.walletOrdersUpdated)
        getNotificationCenter().addObserver(this, NotificationCenter.walletMonthSumFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.walletOrderListFinished)
        return true
    }

    /**
     * Removes every observer added in onFragmentCreate and cancels both outstanding requests by
     * id.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this, NotificationCenter.walletMonthSumLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletOrderListLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletOrderListChanged)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletOrderListFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletOrdersUpdated)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletMonthSumFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletOrderListFinished)
        getConnectionsManager().cancelRequest(monthRequestId, true)
        getConnectionsManager().cancelRequest(orderRequestId, true)
    }

    /**
     * Called through the RefreshListener set on mSwipeRefreshLayout. Refresh is disabled in
     * createView, and load-more is enabled only after a page completes. Each call fetches the next
     * page for the current mode from tradeIdEnd.
     */
    override fun onRefresh() {
        when (loadMode) {
            0 -> requestTradeOrders()
            1 -> requestOrdersByFilter(orderType)
            else -> {}
        }
    }

    /**
     * Builds the action bar, calendar button, empty view and list. It then sets the picker and
     * query month to the current one and sends the first request.
     */
    override fun createView(context: Context?): View {
        // The context must be non-null; the !! throws otherwise.
        this.mContext = context!!
        fragmentView = LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.activity_money_detail, parentLayout, false)
        actionBar.setTitle(LocaleController.getString("MoenyDetail", org.welnovel.messenger.web.R.string.MoenyDetail))
        // Menu item id 0 opens the filter sheet, and id -1 (back) closes the fragment.
        actionBar.createMenu().addItem(0, LocaleController.getString("FilterSelect", org.welnovel.messenger.web.R.string.FilterSelect))
        actionBar.setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.getBackButton()?.setOnClickListener { onBackClicked(this, it) }
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    0 -> onFilterClicked()
                }
            }
        })

        dateView = ImageView(context)
        dateView.setImageResource(org.welnovel.messenger.web.R.drawable.icon_wallet_calendar)
        dateView.setBackgroundColor(AndroidUtilities.getColor(org.welnovel.messenger.web.R.color.white))
        dateView.setOnClickListener { showDatePicker(this, it) }
        (fragmentView as ViewGroup).addView(dateView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.RIGHT, 0f, 15f, 15f, 0f))


        emptyView = LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.view_empty, fragmentView as ViewGroup, false)
        (fragmentView as ViewGroup).addView(emptyView)
        // Starts invisible. getItemCount switches it between visible and gone from then on.
        emptyView.visibility = View.INVISIBLE

        emptyImgView = emptyView.findViewById(org.welnovel.messenger.web.R.id.emptyImgView)
        emptyText = emptyView.findViewById(org.welnovel.messenger.web.R.id.emptyText)
        emptyHelpText = emptyView.findViewById(org.welnovel.messenger.web.R.id.emptyText2)
        emptyImgView.setBackgroundResource(org.welnovel.messenger.web.R.drawable.icon_balancedetail_null)
        emptyText.text = LocaleController.getString("MoneyDetailEmptyText", org.welnovel.messenger.web.R.string.MoneyDetailEmptyText)
        emptyHelpText.visibility = View.GONE

        listView = fragmentView.findViewById(org.welnovel.messenger.web.R.id.swipe_target)
        mSwipeRefreshLayout = fragmentView.findViewById(org.welnovel.messenger.web.R.id.swipeToLoadLayout)
        loadingView = fragmentView.findViewById(org.welnovel.messenger.web.R.id.loadingView)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        // Pull-to-refresh stays off for the fragment's lifetime; load-more is turned on only after
        // a page has been added.
        mSwipeRefreshLayout.setRefreshEnabled(false)
        mSwipeRefreshLayout.setLoadMoreEnabled(false)

        adapter = MoneyDetailAdapter(context)
        listView.setVerticalScrollBarEnabled(false)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView.setLayoutManager(layoutManager)
        listView.setAdapter(adapter)

        // These must be set before the first request, because buildQueryMonthString reads
        // pickerYear and pickerMonth to build the upper date bound.
        pickerYear = WalletUtils.getCurrentYear()
        queryMonth = WalletUtils.formatTwoDigits(WalletUtils.getCurrentMonth()).toInt()
        pickerMonth = WalletUtils.formatTwoDigits(queryMonth).toInt()
        queryYear = WalletUtils.getCurrentYear()

        // Initial row tap handler. It opens details only for order rows.
        listView.setOnItemClickListener { v, i -> onOrderItemClick(this, v, i) }


        // Type 0 starts in date mode; any other type starts with an undated first page of that
        // type.
        if (orderType == 0) requestTradeOrders() else requestOrdersPage(orderType)

        return fragmentView
    }

    /**
     * Each case reads its payload from args[0] and a request tag from args[1]; failure cases also
     * read an error code from args[2]. walletOrderListFinished instead reads its code from
     * args[0]. Order and month summary replies feed each other until enough rows exist or the
     * server reports the end.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletMonthSumLoaded) {
            // 月总结点
            val type = args[1] as? Int
            // Only tag 2 summaries add rows. Other tags only change the row tap handler below.
            if (type != null && type == 2) {
                val summ = args[0] as? MonthSum
                if (summ != null) {
                    // The header takes its title from the query month, which the order handler set
                    // before requesting this summary.
                    val monthDetail = MoneyDetail(buildMonthTitle(), summ, null)
                    orders.add(monthDetail)
                }
                // 添加pending订单
                if (pendingOrderHistories.size > 0 && orders.size == 1) {
                    // Pending orders are appended only when the new header is the sole row, which
                    // is the first page of a fresh list. They are added in order until the first
                    // one from another month.
                    for (order in pendingOrderHistories) {
                        // time is read as "year-month-..."; its first two parts must parse
                        // as integers.
                        val dateParts = order.time.split("-")
                        // Example: time "Y-05-..." with queryYear Y and queryMonth 5 is appended;
                        // "Y-04-..." stops the loop.
                        if (dateParts[0].toInt() == queryYear && dateParts[1].toInt() == queryMonth) {
                            val orderBean = MoneyDetail(queryYear.toString() + WalletUtils.formatTwoDigits(queryMonth), null, order)
                            orders.add(orderBean)
                            // The cursor advances with each appended order, so the next page
                            // starts after the last shown one.
                            tradeIdEnd = order.tradeId
                        } else {
                            break
                        }
                    }
                }
                if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false)
                // Any pending orders after the stop point are not kept. The next page request
                // starts from tradeIdEnd.
                pendingOrderHistories.clear()
                // Fills the first screen. Example: a header plus 4 orders gives 5 rows; with 3
                // retries left, retries drop to 2 and another page is requested. After three
                // retries, or at 10 rows, the list is shown.
                if (remainingRetries > 0 && orders.size < 10) {
                    remainingRetries--
                    requestTradeOrders()
                } else {
                    // The loader is swapped for the list, the adapter is refreshed and load-more
                    // is enabled.
                    if (loadingView.visibility == View.VISIBLE) WalletUtils.showContentView(loadingView, listView)
                    adapter.notifyDataSetChanged()
                    mSwipeRefreshLayout.setLoadMoreEnabled(true)
                    if (firstLoad) firstLoad = false
                    isRefreshing = false
                }
            }
            // Set after every walletMonthSumLoaded notification, whatever its tag.
            listView.setOnItemClickListener { v, i -> onOrderItemClickAlt(this, v, i) }
        } else if (id == NotificationCenter.walletOrderListChanged) {
            // Only redraws; orders itself is not changed here.
            adapter.notifyDataSetChanged()
        } else if (id == NotificationCenter.walletOrderListLoaded) {
            // 正常调接口流程
            val type = args[1] as? Int
            // Unchecked cast. A payload of another type becomes null and the case is skipped.
            val orderHistories = args[0] as? MutableList<OrderHistory>
            FileLog.debug("ordersizeFromServer = ${orderHistories?.size}")
            // && binds tighter than ||, so this reads as tag 2 or 3, and a non-null list.
            if ((type != null && type == 2 || type != null && type == 3) && orderHistories != null) {
                var finishRequest = true
                // When rows already exist, orders of the current query month are appended. The
                // first order from another month moves the query there and asks for that month's
                // header instead of appending.
                if (orders.size != 0) {
                    loop@ for (order in orderHistories) {
                        val dateParts = order.time.split("-")
                        // Example: query month 5, and the page holds orders from month 5, 5 and 4.
                        // The two month-5 orders are appended, then the month-4 order changes the
                        // query to month 4 and the loop stops.
                        if (dateParts[0].toInt() == queryYear && dateParts[1].toInt() == queryMonth) {
                            tradeIdEnd = order.tradeId
                            orders.add(MoneyDetail(queryYear.toString() + WalletUtils.formatTwoDigits(queryMonth), null, order))
                        } else {
                            queryYear = dateParts[0].toInt()
                            queryMonth = dateParts[1].toInt()
                            val prefixedHolder1 = WalletRequestFactory.create(1248181452L)
                            requestMonthlyOrders(prefixedHolder1)
                            // The list stays hidden until the summary reply, which may request
                            // more pages.
                            finishRequest = false
                            break@loop
                        }
                    }
                    // Refreshing stops only if the whole page belonged to the current month.
                    if (finishRequest) if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false)
                } else {
                    // An empty list cannot take orders before its header. The first order's month
                    // becomes the query, the whole page waits in pendingOrderHistories, and the
                    // summary request follows. An empty reply list would fail at
                    // orderHistories[0].
                    val dateParts = orderHistories[0].time.split("-")
                    val holder1 = WalletRequestFactory.create(1248181452L)
                    queryYear = dateParts[0].toInt()
                    queryMonth = dateParts[1].toInt()
                    pendingOrderHistories.addAll(orderHistories)
                    requestMonthlyOrders(holder1)
                    finishRequest = false
                }
                // Reached only when every order matched the current month: the list is shown and
                // load-more is re-enabled.
                if (finishRequest) {
                    adapter.notifyDataSetChanged()
                    if (loadingView.visibility == View.VISIBLE) WalletUtils.showContentView(loadingView, listView)
                    mSwipeRefreshLayout.setLoadMoreEnabled(true)
                }
            }
        } else if (id == NotificationCenter.walletOrderListFailed) {
            // 正常调接口 接口error 提示错误
            val type = args[1] as? Int
            // Tag-2 and tag-3 failures reach the user. The toast text comes from the error code in
            // args[2].
            if (type != null && (type == 2 || type == 3)) {
                // The loader is hidden and the error toast shown; orders is left as it was.
                loadingView.visibility = View.GONE
                if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false)
                adapter.notifyDataSetChanged()
                Toast.makeText(mContext, WalletUtils.getErrorMsg(args[2] as Int), Toast.LENGTH_LONG).show()
            }
        } else if (id == NotificationCenter.walletOrderListFinished) {
            // 接口调用结束  -- > Finish
            val code = args[0] as? Int
            // Code 2 means no more pages: load-more is turned off. An empty list gets a zero-sum
            // header so getItemCount shows the empty view. Code 3 instead asks for the next page
            // through requestTradeOrders.
            if (code != null && code == 2) {
                if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false)
                mSwipeRefreshLayout.setLoadMoreEnabled(false)
                if (orders.size == 0) {
                    // The header is titled with the query month when both fields are set, and with
                    // the current month when either is 0.
                    val key = if (queryYear != 0 && queryMonth != 0) {
                        buildMonthTitle()
                    } else {
                        WalletUtils.formatTwoDigits(queryMonth)
                        LocaleController.getString("YearMonth", org.welnovel.messenger.web.R.string.YearMonth).format(WalletUtils.getCurrentYear(), WalletUtils.formatTwoDigits(WalletUtils.getCurrentMonth()))
                    }
                    val emptyBean = MoneyDetail(key, MonthSum(0.0, 0.0), null)
                    orders.add(emptyBean)
                }
                // Called even when loadingView is already hidden, unlike the success paths.
                WalletUtils.showContentView(loadingView, listView)
                adapter.notifyDataSetChanged()
            } else if (code != null && code == 3) requestTradeOrders()
        } else if (id == NotificationCenter.walletMonthSumFailed) {
            // Handled like walletOrderListFailed, but only for tag 2 summaries; the error code
            // comes from args[2].
            val type = args[1] as? Int
            if (type != null && type == 2) {
                loadingView.visibility = View.GONE
                if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false)
                adapter.notifyDataSetChanged()
                Toast.makeText(mContext, WalletUtils.getErrorMsg(args[2] as Int), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only order rows react. The order is passed serialized under "model", and a matching
     * monthSumMap entry, if any, goes to setTransactionRecord before the details fragment is
     * presented.
     */
    private fun onOrderItemClick(fragment: MoneyDetailFragment, view: View, i: Int) {
        val ps = fragment.orders[i]
        if (ps.orderHistories != null) {
            val bundle = Bundle()
            bundle.putSerializable("model", ps.orderHistories)
            val details = TransactionDetailsFragment(bundle)
            if (fragment.monthSumMap[ps.orderHistories?.userId?.toInt()] != null) {
                details.setTransactionRecord(fragment.monthSumMap[ps.orderHistories?.userId?.toInt()])
            }
            fragment.presentFragment(details)
        }
    }

    /**
     * Same behaviour as onOrderItemClick. This handler is installed by walletMonthSumLoaded,
     * replacing the no-op set by the date pickers.
     */
    private fun onOrderItemClickAlt(fragment: MoneyDetailFragment, view: View, i: Int) {
        val ps = fragment.orders[i]
        if (ps.orderHistories != null) {
            val bundle = Bundle()
            bundle.putSerializable("model", ps.orderHistories)
            val details = TransactionDetailsFragment(bundle)
            if (fragment.monthSumMap[ps.orderHistories?.userId?.toInt()] != null) {
                details.setTransactionRecord(fragment.monthSumMap[ps.orderHistories?.userId?.toInt()])
            }
            fragment.presentFragment(details)
        }
    }

    // ---------- 内部方法 ----------
    private fun onBackClicked(fragment: MoneyDetailFragment, view: View) {
        fragment.finishFragment()
    }

    private fun onFilterClicked() {
        showFilterDialog()
    }

    /**
     * Month picker opened from dateView, with the same bounds and 2019 rule as the adapter's
     * showItemDatePicker. Done clears the list, sets both query and picker to the choice, switches
     * to date mode and sends requestCurrentMonthOrders.
     */
    private fun showDatePicker(fragment: MoneyDetailFragment, view: View) {
        val builder = AlertDialog2.AlertDialogBuilder(fragment.getParentActivity())
        val dateView = LayoutInflater.from(fragment.getParentActivity()).inflate(org.welnovel.messenger.web.R.layout.datepicker, fragment.parentLayout, false)

        val monthView = dateView.findViewById<NumberPicker>(org.welnovel.messenger.web.R.id.monthView)
        monthView.setMinValue(1)
        monthView.setMaxValue(12)
        monthView.setTextColor(Color.parseColor("#333333"))
        monthView.setValue(if (fragment.pickerMonth == 0) WalletUtils.getCurrentMonth() else fragment.pickerMonth)

        val yearView = dateView.findViewById<NumberPicker>(org.welnovel.messenger.web.R.id.yearView)
        yearView.setMinValue(2019)
        yearView.setMaxValue(WalletUtils.getCurrentYear())
        yearView.setValue(fragment.pickerYear)
        yearView.setTextColor(Color.parseColor("#333333"))

        val alertNoYear = Toast.makeText(fragment.getParentActivity(), LocaleController.getString("EmptyData", org.welnovel.messenger.web.R.string.EmptyData), Toast.LENGTH_SHORT)
        monthView.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            if (oldVal != newVal && yearView.getValue() == 2019 && newVal < 4) {
                alertNoYear.show()
                picker.setValue(4)
            }
        })

        builder.setView(dateView)
        val dialog = builder.create()
        dialog.layoutParamsCallback = AlertDialog2.AlertDialogLayoutChangeListener { params -> params?.topMargin = 0; params?.bottomMargin = 0 }

        val done = dateView.findViewById<Button>(org.welnovel.messenger.web.R.id.done)
        done.text = LocaleController.getString("Done", org.welnovel.messenger.web.R.string.Done)
        done.setOnClickListener {
            listView.setOnItemClickListener { _, _ -> }
            fragment.clearOrderList()
            fragment.isRefreshing = true
            fragment.queryMonth = monthView.getValue()
            fragment.pickerMonth = monthView.getValue()
            fragment.pickerYear = yearView.getValue()
            fragment.queryYear = yearView.getValue()
            // Date mode, so later onRefresh calls page with requestTradeOrders.
            fragment.loadMode = 0
            dialog.dismiss()
            fragment.loadingView.visibility = View.VISIBLE
            if (fragment.mSwipeRefreshLayout.isRefreshing()) fragment.mSwipeRefreshLayout.setRefreshing(false)
            fragment.mSwipeRefreshLayout.setLoadMoreEnabled(false)
            // The request reads the fields set just above, so it must come after them.
            fragment.requestCurrentMonthOrders()
            fragment.loadingView.visibility = View.VISIBLE
        }
        fragment.showDialog(dialog)
    }

    /**
     * Exclusive upper bound for order requests: day 01 of the month after the picker month.
     * Example: pickerMonth 5 gives pickerYear, formatTwoDigits(6) and "01". pickerMonth 12 rolls
     * over to pickerYear + 1, formatTwoDigits(1) and "01".
     */
    private fun buildQueryMonthString(): String =
            if (pickerMonth < 12) "$pickerYear${WalletUtils.formatTwoDigits(pickerMonth + 1)}01"
            else "${pickerYear + 1}${WalletUtils.formatTwoDigits(1)}01"

    /**
     * Header title: the YearMonth string formatted with queryYear and the two-digit form of
     * queryMonth. Month summary headers and empty-list headers both use it.
     */
    private fun buildMonthTitle(): String {

        return LocaleController.getString("YearMonth", org.welnovel.messenger.web.R.string.YearMonth).format(queryYear, WalletUtils.formatTwoDigits(queryMonth))
    }

    // ---------- 对外方法 ----------
    fun getPickerMonth(): Int = pickerMonth
    /**
     * Plain accessors for the picker, query and mode fields. Setting them sends no request; the
     * new values are used by the next request or onRefresh.
     */
    fun getPickerYear(): Int = pickerYear
    fun getQueryMonth(): Int = queryMonth
    fun getQueryYear(): Int = queryYear
    fun getLoadMode(): Int = loadMode
    fun setPickerMonth(month: Int) { pickerMonth = month }
    fun setPickerYear(year: Int) { pickerYear = year }
    fun setQueryMonth(month: Int) { queryMonth = month }
    fun setQueryYear(year: Int) { queryYear = year }
    fun setLoadMode(mode: Int) { loadMode = mode }
}
