/*
 * Shows the transfer arrival times as a single-choice list of radio rows, with a Done item in the
 * action bar. onFragmentCreate fixes the row positions, and the click listener records the chosen
 * option in selectedMode. TransferTimeAdapter reads selectedMode while binding to decide which
 * radio cell is checked. Each tap triggers a full rebind, so the check mark moves to the tapped
 * row. The screen inflates the same layout and list id as the payment management screen.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.RadioCell
import org.welnovel.ui.Cells.TextCell2
import org.welnovel.ui.Cells.TextInfoPrivacyCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView

class TransferTimeActivity : BaseFragment() {

    /**
     * Reaches 5 after onFragmentCreate: spacer 0, realtimeRow 1, fourHourRow 2, twentyFourHourRow
     * 3, tipRow 4.
     */
    private var rowCount = 0
    private var realtimeRow = -1
    private var fourHourRow = -1
    private var twentyFourHourRow = -1
    private var tipRow = -1

    private var list: RecyclerListView? = null
    private var adapter: TransferTimeAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Index of the checked option: 0 for the real-time row, 1 for the four-hour row and 2 for the
     * twenty-four-hour row. Because it starts at 0, the real-time row is checked when the screen
     * first opens.
     */
    private var selectedMode = 0


    override fun onFragmentCreate(): Boolean {

        // the first position is a plain spacer row
        rowCount++
        realtimeRow = rowCount++
        fourHourRow = rowCount++
        twentyFourHourRow = rowCount++
        tipRow = rowCount++

        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View? {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(false)
        actionBar.setTitle("转账到账时间")

        // The Done item is a plain TextView added under DONE_ITEM_ID and colored with the action
        // bar title color, so it reads like title text.
        val menu = actionBar.createMenu()
        val view = TextView(context)
        view.text = "完成"
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        view.setTextColor(Theme.getColor("actionBarDefaultTitle"))
        view.layoutParams = LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT,LayoutHelper.WRAP_CONTENT,0f,0f,15f,0f)
        view.gravity = Gravity.CENTER_VERTICAL
        menu.addItem(DONE_ITEM_ID,view)

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Back (-1) and Done both just close the fragment, and neither branch reads
                // selectedMode.
                if(id == -1) {
                    finishFragment()
                } else if (id == DONE_ITEM_ID) {
                    finishFragment()
                }
            }
        })
        this.fragmentView =
                LayoutInflater.from(context).inflate(R.layout.activity_payment_layout, null, false)
        this.list = fragmentView?.findViewById(R.id.rcvPaymentList) as RecyclerListView
        this.adapter = TransferTimeAdapter(context)
        this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.list!!.isVerticalScrollBarEnabled = false
        this.list!!.adapter = this.adapter
        this.list!!.layoutManager = this.layoutManager
        // Taps map positions to selectedMode; for example, tapping position 2 sets it to 1. Any
        // other position leaves selectedMode unchanged but still triggers the rebind below.
        this.list!!.setOnItemClickListener { view, position ->
            when (position) {
                realtimeRow -> this.selectedMode = 0
                fourHourRow -> this.selectedMode = 1
                twentyFourHourRow -> this.selectedMode = 2
            }
            // Rebinding every row is what clears the previously checked cell, since each RadioCell
            // takes its checked state only from selectedMode in onBindViewHolder.
            adapter?.notifyDataSetChanged()
        }

        return this.fragmentView
    }

    inner class TransferTimeAdapter(private val context: Context): RecyclerListView.SelectionAdapter(){

        /**
         * Only the three option rows are enabled; the spacer and the tip row are not.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            var pos = holder.adapterPosition
            return pos == realtimeRow || pos == fourHourRow || pos == twentyFourHourRow
        }

        override fun getItemCount(): Int {
            return this@TransferTimeActivity.rowCount
        }

        /**
         * Type 1 is for the three radio rows, type 2 for the tip, and type 0 for the spacer at
         * position 0.
         */
        override fun getItemViewType(position: Int): Int {
            when {
                position == realtimeRow || position == fourHourRow || position == twentyFourHourRow -> return 1
                position == tipRow -> return 2
            }
            return 0
        }

        /**
         * Each radio row is checked when selectedMode equals its option index; with selectedMode
         * 2, only twentyFourHourRow binds as checked. The tip's shadow background is applied on
         * every bind rather than at creation.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = holder.itemViewType
            if (type == 1) {
                val cell = holder.itemView as RadioCell
                when (position) {
                    realtimeRow -> {
                        cell.setTextAndCheck("实时到账", this@TransferTimeActivity.selectedMode == 0, true)
                    }
                    fourHourRow -> {
                        cell.setTextAndCheck("4小时到账", this@TransferTimeActivity.selectedMode == 1, true)
                    }
                    twentyFourHourRow -> {
                        cell.setTextAndCheck("24小时到账", this@TransferTimeActivity.selectedMode == 2, false)
                    }
                }
            } else if (type == 2) {
                val cell = holder.itemView as TextInfoPrivacyCell
                if (position == tipRow) {
                    cell.setText("好友确认收钱后,资金将按如上时间存入对方零钱账户,转账发起后不支持撤回,请转账前仔细核对收款人信息")
                    cell.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"))
                }
            }
        }

        /**
         * getItemViewType returns only 0, 1 or 2, so one branch always sets viewString before the
         * non-null assertion.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var viewString: View? = null
            when (viewType) {
                0 -> {
                    viewString = TextCell2(context)
                }
                1 -> {
                    viewString = RadioCell(context)
                }
                2 -> {
                    viewString = TextInfoPrivacyCell(context)
                }
            }
            viewString!!.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return RecyclerListView.ListHolder(viewString)
        }
    }

    companion object {
        /**
         * Menu id for Done; it differs from -1, which the listener handles as back.
         */
        private const val DONE_ITEM_ID = 1
    }
}
