/*
 * Shows a money-detail screen from a static layout, with a back action and one menu item that
 * opens a filter bottom sheet.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.view.View
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment

class MoneyDetailFragment : BaseFragment() {

    override fun createView(context: Context?): View {

        this.fragmentView = View.inflate(context, R.layout.activity_money_detail, null)

        actionBar.setTitle(LocaleController.getString("MoenyDetail", R.string.MoenyDetail))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    // Id 1 is the menu item added below.
                    1 -> showFilterSheet()
                }
            }

        })
        // The item id 1 has to match the branch in the listener above, or the item stops opening
        // the filter sheet.
        actionBar.createMenu().addItem(1, LocaleController.getString("MoenyDetail", R.string.MoenyDetail))
        return fragmentView
    }

    private fun showFilterSheet() {
        val builder = AlertDialog3.BottomSheetBuilder(parentActivity)
        builder.setCustomView(View.inflate(parentActivity, R.layout.bottom_sheet_money_filter, null))
        // A new sheet is inflated from bottom_sheet_money_filter on each tap and shown through
        // showDialog.
        showDialog(builder.create())
    }

}
