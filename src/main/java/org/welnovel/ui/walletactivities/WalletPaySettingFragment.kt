/*
 * Shows a wallet payment settings list and opens the matching settings screen when an option row
 * is tapped. loadPayState resets the row indices, always puts the password row at position 0, and
 * then computeItemRows adds the fingerprint and no-password rows when their conditions hold. When
 * the wallet's support_payway is empty, the rows are recomputed after fetchMainInfo returns. The
 * adapter reads the index fields to choose view type, text and click target, so the indices must
 * be updated before any notifyDataSetChanged. The three notifications registered in
 * onFragmentCreate rebuild or refresh the rows, and onResume asks walletRequestManager for fresh
 * pay setting and wallet info.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.os.Bundle
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.ExceptionLog
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.fingerprint.FingerprintHelper
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.EmptyCell
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.FingerprintPayFragment
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.wallet.WalletPasswordSettingActivity
import org.welnovel.ui.wallet.model.WalletPaySetRes
import org.welnovel.ui.wallet.model.fetchMainInfo
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.getWalletPaySet
import org.welnovel.ui.wallet.model.setWalletPaySet

class WalletPaySettingFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Total row count, also used as the next free position while rows are assigned; spacer rows
     * take positions that no index field holds.
     */
    private var itemCount = 0
    private var passwordItemIndex = 0
    private var fingerprintItemIndex = 0
    /**
     * A value of -1 means the row is absent; adapter positions are never -1, so an absent row
     * never matches a click or bind.
     */
    private var noPasswordItemIndex = 0
    private var listView: RecyclerListView? = null
    private var adapter: PaySettingAdapter? = null

    /**
     * Status read back from the last pay setting stored in didReceivedNotification.
     */
    private var payStatus: WalletPaySetRes.Result.Status? = null


    private var context: Context? = null


    /**
     * Only a positive isFingerprintEnabled answer counts as ready; any Throwable is logged and
     * treated as not ready.
     */
    private fun isFingerprintReady(): Boolean {
        try {
            var fingerprintHelper = FingerprintHelper.getInstance(ApplicationLoader.appContext)
            if (fingerprintHelper.isFingerprintEnabled()) {
                FileLog.debug("checkFingerprintState--true")
                return true
            } else {
                FileLog.debug("checkFingerprintState--false")
                return false
            }

        } catch (e: Throwable) {
            FileLog.error(e)
        }
        return false
    }

    private fun computeItemRows() {
        // Both conditions dereference currentWalletInfo and support_payway with !!, so a null
        // there throws and is caught below, which leaves only the rows added before the throw.
        try {

            // 每个选项前有一个空白间隔行
            if (currentWalletInfo!!.password_state == 1 && (currentWalletInfo!!.support_payway!!.contains("fingerpay") || currentWalletInfo!!.support_payway!!.contains("facepay")) && isFingerprintReady()) {
                // Spacer first, then the row. Example with both options from itemCount 1: spacer
                // 1, fingerprint 2, spacer 3, no-password 4, and itemCount ends at 5.
                itemCount++
                fingerprintItemIndex = itemCount++
            }

            if (currentWalletInfo!!.password_state == 1 && currentWalletInfo!!.support_payway!!.contains("nosecrectpay")) {
                itemCount++
                noPasswordItemIndex = itemCount++
            }

        } catch (e: Exception) {
            // The error is logged and swallowed, so the list still shows whatever rows were
            // assigned.
            ExceptionLog.logException("checkFullWalletInfo: ", e)
        }
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("wallet_pay_setting", R.string.wallet_pay_setting))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Id -1 is handled as the back button and closes this fragment.
                if (id == -1) {

                    finishFragment()
                }
            }
        })
    }

    private fun setupRecyclerView(layout: FrameLayout) {
        listView = RecyclerListView(layout.getContext(), null, null)
        // Vertical, non-reversed list; taps are routed to onRowClicked by position.
        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(layout.getContext(), androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        listView?.setLayoutManager(layoutManager)
        val paySettingAdapter = PaySettingAdapter()
        adapter = paySettingAdapter
        listView?.setAdapter(paySettingAdapter)
        listView?.setOnItemClickListener { view, position -> onRowClicked(view, position) }
        layout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Compares the tapped position with each index field. Spacer positions match none and do
     * nothing; a password tap with no wallet info is ignored.
     */
    private fun onRowClicked(view: View, i: Int) {
        if (i == passwordItemIndex) {
            val info = currentWalletInfo ?: return
            // With a password already set, the tap opens password management; otherwise it starts
            // password creation.
            if (info.password_state == 1) {
                presentFragment(WalletPasswordSettingActivity())
            }else{
                openSetPassword()
            }
        } else if (i == noPasswordItemIndex) {
            presentFragment(NoSecretPaySettingsActivity())
        } else if (i == fingerprintItemIndex) {
            presentFragment(FingerprintPayFragment())
        }

    }


    private fun openSetPassword(){
        // SetPasswordFragment receives "type" 0 in its arguments.
        val bundle = Bundle().apply { putInt("type", 0) }
        this.presentFragment(SetPasswordFragment(bundle))
    }


    private fun loadPayState() {
        noPasswordItemIndex = -1
        fingerprintItemIndex = -1
        // Resetting itemCount before assigning the password row keeps repeated reloads from
        // growing the list.
        itemCount = 0
        passwordItemIndex = itemCount++
        if (currentWalletInfo!=null && currentWalletInfo?.support_payway?.isEmpty() == true){
            fetchMainInfo(currentAccount, {
                noPasswordItemIndex = -1
                fingerprintItemIndex = -1
                // Restores the count to just the password row (1) before recomputing, since other
                // reloads may have run while the fetch was pending.
                itemCount = passwordItemIndex + 1
                computeItemRows()
                adapter?.notifyDataSetChanged()
            }, {}, {}, {})
        }else{
            computeItemRows()
        }

    }

    /**
     * Observers are added before the first loadPayState; returning true lets creation proceed.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletInfoUpdated);
        notificationCenter.addObserver(this, NotificationCenter.paySettingLoaded);
        notificationCenter.addObserver(this, NotificationCenter.walletPasswordChanged);
        loadPayState()
        return true
    }

    /**
     * Removes the same three observers that onFragmentCreate added.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.paySettingLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.walletPasswordChanged)

    }

    override fun createView(context: Context?): View {
        // The stored context is the one the adapter later uses to build its cells.
        this.context = context  //记录context
        setupActionBar()
        val layout = FrameLayout(context!!)
        fragmentView = layout//初始化fragmentView
        setupRecyclerView(layout)
        return fragmentView

    }


    override fun onResume() {
        super.onResume()
        // Requested on every resume, so the settings are refreshed each time the screen returns to
        // the front.
        walletRequestManager.getPaySetting()
        walletRequestManager.refreshWalletInfo()

    }

    inner class PaySettingAdapter : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder?): Boolean {
            // A null holder gives a null position, which matches no index, so the row is disabled.
            val position = holder?.adapterPosition
            if (position == passwordItemIndex ||
                    position == noPasswordItemIndex ||
                    position == fingerprintItemIndex) {
                return true
            }
            return false
        }

        override fun getItemCount(): Int = this@WalletPaySettingFragment.itemCount

        override fun getItemViewType(i: Int): Int {
            // Type 1 is an option row and type 0 is a blank spacer.
            if (i == passwordItemIndex || i == noPasswordItemIndex || i == fingerprintItemIndex) {
                return 1
            }
            return 0
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, i: Int) {
            val type = holder.getItemViewType()
            if (type == 1) {
                val textCell = holder.itemView as TextSettingsCell
                if (i == passwordItemIndex) {
                    textCell.setText(LocaleController.getString("SetPwd", R.string.SetPwd), false)
                    // The checkbox is forced off while walletPasswordDisabled is set, even if the
                    // wallet reports password_state 1.
                    if (MessagesController.getInstance().walletPasswordDisabled) {
                        textCell.setChecked(false)
                    } else {
                        textCell.setChecked(currentWalletInfo?.password_state == 1)
                    }
                } else if (i == noPasswordItemIndex) {
                    textCell.setText(LocaleController.getString("PayWithoutPassword", R.string.PayWithoutPassword), false)

                } else if (i == fingerprintItemIndex) {
                    // Only the fingerprint row shows a value beside its title.
                    textCell.setTextAndValue(LocaleController.getString("biologicalPayment", R.string.biologicalPayment), LocaleController.getString("fingerprintPay", R.string.fingerprintPay), false)

                }
                textCell.setNeedDivider(true)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                0 -> {
                    // Spacer rows are fixed 15dp empty cells built with the fragment's stored
                    // context, not the parent's.
                    view = EmptyCell(context)
                    view.setHeight(AndroidUtilities.dp(15f))
                }
                1 -> {
                    view = TextSettingsCell(context)
                    view.setHeight(AndroidUtilities.dp(49f))
                    // Option rows are 49dp tall and use the theme's "key_paymentSettingItem"
                    // colour.
                    view.setBackgroundColor(Theme.getColor("key_paymentSettingItem"))
                    view.setLayoutParams(androidx.recyclerview.widget.RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)))
                }
                else -> {
                    view = null
                }
            }

            return RecyclerListView.ListHolder(view)
        }

    }


    /**
     * walletInfoUpdated and paySettingLoaded rebuild the whole row layout. A password change only
     * rebinds the password row, because the positions do not change.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletInfoUpdated) {
            //重新加载钱包
            loadPayState()
            adapter?.notifyDataSetChanged()

        } else if (id == NotificationCenter.paySettingLoaded) {
            // args[0] must be a WalletPaySetRes, or the cast throws. The value is stored first and
            // then its status is read back through getWalletPaySet.
            setWalletPaySet(currentAccount, args[0] as WalletPaySetRes)
            payStatus = getWalletPaySet(currentAccount).result.status
            loadPayState()
            adapter?.notifyDataSetChanged()

        }else if (id==NotificationCenter.walletPasswordChanged){
            adapter?.notifyItemChanged(passwordItemIndex)
        }
    }


}
