/*
 * Shows a fixed identity-details list with an action bar whose back item closes the fragment.
 * onFragmentCreate numbers the rows, and createView then puts a RecyclerListView with a vertical
 * LinearLayoutManager into the inflated layout. RealNameAdapter maps each position to one of three
 * cell types: a TextSettingsCell for detail rows, a TextInfoPrivacyCell for the two dividers, and
 * a TextCell2 for position 0. All shown values are string literals inside onBindViewHolder. The
 * row fields must be assigned before the adapter is queried, so onFragmentCreate has to run before
 * the list is shown.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextInfoPrivacyCell
import org.welnovel.ui.Cells.TextCell2
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.components.common.RecyclerListView

/**
 * Read-only list of identity details. onFragmentCreate assigns each row position once, and the adapter
 * uses those positions to pick the cell type and the text.
 */
class RealNameAuthFragment : BaseFragment() {

    /**
     * The list, its adapter and its layout manager are created together in createView. They stay
     * null until then.
     */
    private var listView: RecyclerListView? = null
    private var adapter: RealNameAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Holds the adapter's item count. It is 10 after onFragmentCreate, covering positions 0 through 9.
     */
    private var rowCount = 0

    // rows
    private var authRow = -1
    /**
     * Each row index starts at -1, which no adapter position can equal, so a row that has not been
     * numbered matches no when branch and no isEnabled check.
     */
    private var nameRow = -1
    private var certTypeRow = -1
    private var certNumberRow = -1
    private var topDividerRow = -1
    private var photoRow = -1
    private var occupationRow = -1
    private var expiryRow = -1
    private var bottomDividerRow = -1

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
    }

    override fun onFragmentCreate(): Boolean {

        // row 0 is left to the plain cell type
        this.authRow = ++rowCount
        // The pre-increments give authRow 1, nameRow 2, certTypeRow 3, certNumberRow 4,
        // topDividerRow 5, photoRow 6, occupationRow 7, expiryRow 8 and bottomDividerRow 9.
        this.nameRow = ++rowCount
        this.certTypeRow = ++rowCount
        this.certNumberRow = ++rowCount
        this.topDividerRow = ++rowCount
        this.photoRow = ++rowCount
        this.occupationRow = ++rowCount
        this.expiryRow = ++rowCount
        this.bottomDividerRow = ++rowCount
        // rowCount is 9 before this line. ++rowCount raises it to 10, and that 10 is assigned
        // back, becoming the item count.
        this.rowCount = ++rowCount
        return true
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(false)
        actionBar.setTitle("实名认证")

        // back button listener
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                if (i == -1) finishFragment()
            }
        })

        // The list view is taken from this inflated layout by the rcvPaymentList id. The layout is
        // inflated with no parent view.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_payment_layout, null, false)
        listView = fragmentView!!.findViewById(R.id.rcvPaymentList)
        adapter = RealNameAdapter(context)
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        listView!!.setVerticalScrollBarEnabled(false)
        listView!!.setAdapter(adapter)
        listView!!.setLayoutManager(layoutManager)
        return fragmentView
    }

    inner class RealNameAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {

        /**
         * Position 0 and the two divider rows at 5 and 9 report false. Only the seven detail rows,
         * 1 to 4 and 6 to 8, are selectable.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val pos = holder.getAdapterPosition()
            return (pos == authRow)
                    || (pos == nameRow)
                    || (pos == certTypeRow)
                    || (pos == certNumberRow)
                    || (pos == photoRow)
                    || (pos == occupationRow)
                    || (pos == expiryRow)
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * With the numbering from onFragmentCreate, position 0 is the only one that falls to the
         * else branch and gets type 0.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                nameRow, certTypeRow, certNumberRow, authRow,
                photoRow, occupationRow, expiryRow -> 1
                topDividerRow, bottomDividerRow   -> 2
                else                              -> 0
            }
        }

        /**
         * Type 0 has no branch here, so the TextCell2 at position 0 is created but never given
         * content. Inside type 1, certNumberRow passes false as the last argument, while every
         * other row with that argument passes true.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            when (holder.getItemViewType()) {
                1 -> {
                        val settingsCell = holder.itemView as TextSettingsCell
                        when(i) {
                            authRow -> settingsCell.setText("已认证信息", true)

                            nameRow -> settingsCell.setTextAndValue("姓名", "**明", true)

                            certTypeRow -> settingsCell.setTextAndValue("证件类型", "身份证", true)

                            certNumberRow -> settingsCell.setTextAndValue("证件号", "4**********2", false)

                            photoRow -> settingsCell.setText("身份证照片", true)

                            occupationRow -> settingsCell.setTextAndValue("职业类别", "待完善", true)

                            expiryRow -> settingsCell.setTextAndValue("证件有效期", "待完善", true)
                        }

                }
                2 -> {
                        val divider = holder.itemView as TextInfoPrivacyCell
                        // Both divider rows share type 2. The row index chooses the text and the
                        // drawable: the top divider gets an info line, and the bottom one gets its
                        // text cleared.
                        if (i == topDividerRow) {
                            divider.setText("完善身份信息以享受全面的支付服务")
                            divider.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"))
                        }
                        if (i == bottomDividerRow) {
                            divider.setText(null)
                            divider.setBackgroundDrawable(Theme.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"))
                        }
                    }
            }
        }

        /**
         * getItemViewType only returns 0, 1 or 2, so one branch always sets view and the !! below
         * does not throw for these types.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                0 -> view = TextCell2(context)
                1 -> view = TextSettingsCell(context)
                2 -> view = TextInfoPrivacyCell(context)
            }
            // Each cell spans the full list width, and its height follows its content.
            view!!.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return RecyclerListView.ListHolder(view)
        }
    }

}
