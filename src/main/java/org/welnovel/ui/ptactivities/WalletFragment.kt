/*
 * Shows a wallet screen with an action-bar item that opens PaymentManagementActivity, plus
 * recharge and withdraw buttons. Both buttons call showPaymentSheet, which inflates a new
 * bottom-sheet layout on each call. The sheet holds a RecyclerListView driven by
 * PaymentMenuAdapter over a list of icon resource ids, and BaseFragment.showDialog displays it.
 * The adapter makes one row per icon id and gives every row the same title.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ViewHolderFactory
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView

class WalletFragment : BaseFragment() {
 
    private var context: Context? = null

    /**
     * These views are looked up in createView and read with !!, so they are only usable after
     * createView has run.
     */
    private var rechargeButton: Button? = null
    private var withdrawButton: Button? = null
    private var walletIconView: ImageView? = null
 
    override fun onFragmentCreate(): Boolean {

        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {
        this.context = context
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(false)

        actionBar.setTitle("钱包")

        // payment management button
        val menu = actionBar.createMenu()
        val title = TextView(context)
        title.setText("支付管理")
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f)
        title.setTextColor(Theme.getColor("actionBarDefaultTitle"))
        title.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0.0f, 0.0f, 15.0f, 0.0f))
        title.setGravity(Gravity.CENTER_VERTICAL)

        // ACTION_ADD_CARD (1) is the id that the click listener below checks to open
        // PaymentManagementActivity through presentFragment. The -1 id closes the fragment.
        menu.addItem(ACTION_ADD_CARD, title)
        // back and payment management button listener
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                if (i == -1) finishFragment()
                else if (i == ACTION_ADD_CARD) {
                    presentFragment(PaymentManagementActivity())
                }
            }
        })


        val hostView: View = LayoutInflater.from(context).inflate(R.layout.activity_wallet_layout_old, null)
        fragmentView = hostView

        rechargeButton = hostView.findViewById(R.id.btnRecharge)
        // Each button gets a rounded background from Theme.createRoundRectDrawable, called with 10
        // and a color literal.
        rechargeButton!!.setBackground(Theme.createRoundRectDrawable(10, 0xff66a6ff.toInt()))

        withdrawButton = hostView.findViewById(R.id.btnWithDraw)
        withdrawButton!!.setBackground(Theme.createRoundRectDrawable(10, 0xffff0000.toInt()))

        walletIconView = hostView.findViewById(R.id.walletPayment)
        walletIconView!!.setOnClickListener(Companion::onWalletIconClick)

        // Recharge passes TYPE_RECHARGE (0) and withdraw passes TYPE_WITHDRAW (1). Each tap builds
        // a new sheet.
        rechargeButton!!.setOnClickListener { showPaymentSheet(context, TYPE_RECHARGE) }

        withdrawButton!!.setOnClickListener { showPaymentSheet(context, TYPE_WITHDRAW) }

        return fragmentView
    }

    fun showPaymentSheet(context: Context, type: Int) {
        val sheetLayout = LayoutInflater.from(context).inflate(R.layout.payment_bottom_sheet_layout, null, false)
        // choice list
        val paymentMenu = sheetLayout.findViewById<RecyclerListView>(R.id.bottomMenu)
        // The list holds three entries, so the sheet shows three rows, because the adapter's item
        // count is the list size.
        val iconList = arrayOf<Int>(R.drawable.attach_audio, R.drawable.attach_audio,
                R.drawable.attach_audio).asList()
        paymentMenu.setLayoutManager(LinearLayoutManager(context))
        paymentMenu.setAdapter(PaymentMenuAdapter(context, iconList))
        // Taps on rows are sent to the companion's onSheetItemClick along with the tapped view and
        // the row position.
        paymentMenu.setOnItemClickListener(Companion::onSheetItemClick)
        val builder = AlertDialog3.BottomSheetBuilder(context)
        builder.setCustomView(sheetLayout)
        // BaseFragment.showDialog displays the sheet built by AlertDialog3.BottomSheetBuilder,
        // with the inflated layout as its custom view.
        showDialog(builder.create())
    }

    /**
     * Every row uses the single view type 0 and is reported as enabled.
     */
    inner class PaymentMenuAdapter(private val context: Context,
                                   private val iconIds: List<Int>) : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }

        override fun getItemCount(): Int {
            return iconIds.size
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        /**
         * The icon comes from iconIds at the bound position, and every row gets the same fixed
         * title.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val item = holder.itemView
            val icon = item.findViewById<ImageView>(R.id.imgIcon)
            val title = item.findViewById<TextView>(R.id.tvTitle)
            icon.setImageResource(iconIds[i])
            title.setText("钱包")

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row is inflated against the parent with attachToRoot set to false, so
            // RecyclerView attaches it later.
            val item = LayoutInflater.from(context).inflate(R.layout.payment_bottom_item_layout, parent, false)
            return ViewHolderFactory.create(-1, -2, item, item)
        }
    }

    /**
     * TYPE_WITHDRAW and ACTION_ADD_CARD share the value 1, but they are checked in different
     * places: the first is passed to showPaymentSheet and the second is an action-bar item id.
     */
    companion object {
        private val TYPE_WITHDRAW = 1
        private val TYPE_RECHARGE = 0
        private val ACTION_ADD_CARD = 1

        private fun onWalletIconClick(v: View) { }

        private fun onSheetItemClick(v: View, pos: Int) { }
    }

}
