/*
 * Builds a payment settings screen as a list whose rows sit at fixed positions. onFragmentCreate
 * numbers the rows, and createView sets up the action bar and the list. The inner PaymentAdapter
 * maps each position to a cell type and its text. The row index fields are shared by the click
 * listener and the adapter, so they must be assigned before the adapter is attached. Tapping the
 * real-name, password-change or transfer-time row opens another fragment, while the verify row
 * first asks for confirmation in a dialog.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextCell2
import org.welnovel.ui.Cells.TextInfoPrivacyCell
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.common.RecyclerListView

class PaymentManagementActivity: BaseFragment() {

    /**
     * Running total of rows; after onFragmentCreate it is 8, and the adapter returns it as the
     * item count.
     */
    private var rowCount = 0
    /**
     * Row indices start at -1, which matches no adapter position, until onFragmentCreate assigns
     * them.
     */
    private var realNameRow = -1
    private var changePasswordRow = -1
    private var verifyRow = -1
    private var transferTimeRow = -1
    private var tipRow = -1

    private var list: RecyclerListView? = null
    private var adapter: PaymentAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Trace: position 0 spacer, realNameRow 1, position 2 spacer, changePasswordRow 3, verifyRow
     * 4, position 5 spacer, transferTimeRow 6, tipRow 7, leaving rowCount at 8. Reordering these
     * lines reorders the screen without touching the adapter.
     */
    override fun onFragmentCreate(): Boolean {
        // positions skipped here are plain spacer rows
        rowCount++
        realNameRow = rowCount++
        rowCount++
        changePasswordRow = rowCount++
        verifyRow = rowCount++
        rowCount++
        transferTimeRow = rowCount++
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
        actionBar.setTitle("支付管理")
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener(){
            override fun onItemClick(id: Int) {
                // Only id -1 is acted on, and it closes this fragment; any other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        // The list comes from the inflated layout, and its adapter is attached only after
        // onFragmentCreate has filled in the row indices it reads.
        fragmentView= LayoutInflater.from(context).inflate(R.layout.activity_payment_layout,null,false)
        list = fragmentView!!.findViewById(R.id.rcvPaymentList) as RecyclerListView
        adapter = PaymentAdapter(context)
        layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        list!!.setVerticalScrollBarEnabled(false)
        list!!.setAdapter(adapter)
        list!!.setLayoutManager(layoutManager)
        // Dispatch compares the tapped position with the row fields, so tapping a spacer or the
        // tip row does nothing.
        list!!.setOnItemClickListener { view, position ->
            if (position == realNameRow){
                presentFragment(RealNameAuthFragment())
            }else if (position == transferTimeRow){
                presentFragment(TransferTimeActivity())
            }else if (position == verifyRow){
                // The verify row opens PaymentCodeVerifyActivity only from the positive button;
                // the negative button has no listener attached.
                val builder = AlertDialog2.AlertDialogBuilder(getParentActivity())
                builder.setMessage("我们将发送一天验证信息到您绑定的手机上")
                builder.setNegativeButton(LocaleController.getString("Cancel",R.string.Cancel),null)
                builder.setPositiveButton(LocaleController.getString("Ok",R.string.OK)){dialog,which ->
                    presentFragment(PaymentCodeVerifyActivity())
                }
                showDialog(builder.create())
            }else if (position == changePasswordRow){
                presentFragment(PayPasswordFragment(2))
            }
        }
        return fragmentView
    }

    inner class PaymentAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {

        /**
         * Only the four action rows report enabled; the spacers and the tip row do not.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            var pos = holder.adapterPosition
            return pos == realNameRow || pos == changePasswordRow || pos == verifyRow || pos == transferTimeRow
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * Type 1 is for the value rows (real name and transfer time) and type 2 for the icon rows
         * (change password and verify). Type 3 is the tip, and type 0 covers the spacers at
         * positions 0, 2 and 5.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                position == realNameRow || position == transferTimeRow -> 1
                position == changePasswordRow || position == verifyRow -> 2
                position == tipRow -> 3
                else -> 0
            }
        }

        /**
         * Only types 1 and 2 get content here; cells of type 0 and 3 are shown as they were
         * created.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var viewtype = holder.itemViewType
            if (viewtype == 1){
                var textCell = holder.itemView as TextSettingsCell
                when(position){
                    realNameRow -> textCell.setTextAndValue("实名认证","已认证",false)
                    transferTimeRow -> textCell.setTextAndValue("转账到账时间","实时到账",true)
                }
            }else if (viewtype == 2){
                var textCell = holder.itemView as TextSettingsCell
                if (position == changePasswordRow){
                    textCell.setTextAndIcon("修改支付密码",R.drawable.arrow_send,true)
                }else if (position == verifyRow){
                    textCell.setTextAndIcon("忘记支付密码",R.drawable.arrow_send,false)
                }
            }
        }

        /**
         * getItemViewType returns only 0 to 3, so one branch always assigns view before the
         * non-null assertion. The tip cell gets its shadow background once, at creation.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view:View? = null
            when(viewType){
                0-> view = TextCell2(context)
                1-> view = TextSettingsCell(context)
                2-> view = TextSettingsCell(context)
                3-> {
                    view = TextInfoPrivacyCell(context)
                    view.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"))
                }
            }
            view!!.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT)

            return RecyclerListView.ListHolder(view)
        }
    }


}
