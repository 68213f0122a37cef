/*
 * Shows a list of up to four rows: the Ali and Bank link status, a set-or-change password row, and
 * a forgot-password row that is added only when pwdState is "1". Taps open the password, binding,
 * email-verify and bank-detail screens. Status text is built from bindInfos, which createView may
 * replace with a larger controller list and a non-empty bindInfoLoaded list may replace with a
 * copy. Notifications update pwdState, the link types and the error text, and then updateStatus
 * rebuilds the strings and assignRows renumbers the rows. The load error and the loaded flag are
 * also written into the arguments bundle, and createView reads them back before its first
 * updateStatus.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.messenger.QueryBindInfoData
import org.welnovel.messenger.UserState
import org.welnovel.messenger.NotificationCenter
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.ptcells.PaymentOptionView

/**
 * datas becomes the starting bindInfos list itself, not a copy, and args is handed to
 * BaseFragment.
 */
class PaymentManageFragment(args: Bundle, datas: MutableList<QueryBindInfoData>) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    private var listView: RecyclerListView? = null
    private var adapter: PaymentAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    var bindInfos: MutableList<QueryBindInfoData> = datas
    var aliAccount: String? = ""
    var bankAccount: String? = ""
    /**
     * Payment password state as text. "0" leads to the NoPasswordGuide dialogs and the type-0
     * password screen. "1" adds the forgot row and titles the password row ChangePwd. Null or
     * empty makes the password and forgot taps show a Loading toast.
     */
    var pwdState: String? = ""
    private var errorMessage = ""
    private var rowCount = 0
    /**
     * Each row index stays -1 until assignRows runs; a real adapter position is never negative, so
     * a -1 row matches no click or bind.
     */
    private var pwdRow = -1
    private var forgotRow = -1
    private var aliRow = -1
    private var bankRow = -1
    private var savedRow = -1

    // 1:已绑定
    private var aliType = -1

    /**
     * -2 means no bank link is known yet; updateStatus or paymentMethodLinked set it to 2, and
     * bankRow taps branch on whether it is still -2.
     */
    private var bankType = -2

    // 是否已返回绑定列表
    private var isLoaded = false

    // 最近一次绑定的支付方式类型
    private var linkType = -1
    /**
     * Taken from the last type-2 entry that updateStatus walks over, and passed to
     * BankDetailsFragment when the bank is linked.
     */
    private var bankCode = ""

    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.bindInfoLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.bindInfoLoaded)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.addObserver(this, NotificationCenter.userStateLoaded)
        notificationCenter.addObserver(this, NotificationCenter.walletInfoChanged)
        notificationCenter.addObserver(this, NotificationCenter.walletPasswordSet)
        notificationCenter.addObserver(this, NotificationCenter.paymentMethodLinked)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.bindInfoLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestFailed)
        notificationCenter.removeObserver(this, NotificationCenter.bindInfoLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.userStateLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoChanged)
        notificationCenter.removeObserver(this, NotificationCenter.walletPasswordSet)
        notificationCenter.removeObserver(this, NotificationCenter.paymentMethodLinked)
        super.onFragmentDestroy()
    }

    /**
     * Arguments are cast directly, so a payload of another type throws a ClassCastException; only
     * paymentMethodLinked uses a soft cast.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.bindInfoLoadFailed -> {
                // The message is saved into the arguments so that a later createView restores it;
                // the rows show it only on the next updateStatus, and only while bindInfos is
                // empty.
                errorMessage = args[0] as String
                arguments.putString("error", errorMessage)
            }
            NotificationCenter.bindInfoLoaded -> {
                val list = args[0] as MutableList<QueryBindInfoData>
                // A loaded list replaces the entries with a copy of its own, so the list taken over
                // from the caller or the controller is never changed; an empty one keeps them.
                if (list.size > 0) bindInfos = ArrayList(list)
                // The flag is set even for an empty list, so updateStatus moves from Loading to
                // Unlinked once the data has answered.
                isLoaded = true
                arguments.putBoolean("isLoad", true)
                updateStatus()
            }
            // Only stored, not put in the arguments and not redrawn; it shows up on the next
            // updateStatus.
            NotificationCenter.walletRequestFailed -> errorMessage = args[0] as String
            NotificationCenter.userStateLoaded -> {
                val state = args[0] as UserState
                pwdState = state.payPassword
                // Only the password row is redrawn; the rows are renumbered, adding or dropping
                // nothing yet, when updateStatus next runs.
                adapter?.notifyItemChanged(pwdRow)
            }
            NotificationCenter.walletInfoChanged -> {
                // 无需处理
            }
            NotificationCenter.walletPasswordSet -> {
                // A password now exists, so the assignRows call inside updateStatus gives
                // forgotRow index 3 and rowCount becomes 4.
                pwdState = "1"
                updateStatus()
                adapter?.notifyItemChanged(pwdRow)
            }
            NotificationCenter.paymentMethodLinked -> {
                // args[2] 为绑定的支付方式类型
                val type = args[2] as? Int
                if (type != null) {
                    linkType = type
                    // For type 1, both aliType and linkType now hold 1, so the check passes and
                    // aliAccount becomes Linked; type 2 does the same for the bank.
                    if (type == 1) {
                        aliType = type
                        if (aliType == 1 && aliType == linkType) aliAccount = LocaleController.getString("Linked", R.string.Linked)
                        adapter?.notifyItemChanged(aliRow)
                    } else if (type == 2) {
                        bankType = type
                        if (bankType == 2 && bankType == linkType) bankAccount = LocaleController.getString("Linked", R.string.Linked)
                        adapter?.notifyItemChanged(bankRow)
                    }
                }
            }
        }
    }

    /**
     * i is the adapter position, matched against the current row indices in the order forgotRow,
     * pwdRow, aliRow, bankRow.
     */
    private fun onItemClick(view: View, i: Int) {
        when (i) {
            forgotRow -> {
                if (pwdState.isNullOrEmpty()) {
                    AndroidUtilities.showToast(LocaleController.getString("Loading", R.string.Loading))
                    return
                }

                var type = -1
                var message = ""

                // For "0", the dialog below shows the guide with only an OK button, and
                // onPwdGuideConfirm with type 0 opens nothing. "1" opens email verification at
                // once. Any other value keeps type -1 and shows nothing.
                if (pwdState == "0") {
                    type = 0
                    message = LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide)
                } else if (pwdState == "1") {
                    type = 1
                    this.presentFragment(WalletEmailVerifyFragment())
                    return
                }

                if (type != -1) {
                    val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                    builder.setMessage(message)

                    if (type == 1) builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                    builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK), DialogInterface.OnClickListener { dialog, which -> onPwdGuideConfirm(type, dialog, which) })

                    showDialog(builder.create())

                }
            }
            pwdRow -> {
                if (pwdState.isNullOrEmpty()) {
                    ToastUtils2.showToast("Loading", R.string.Loading, parentActivity, 1)
                    return
                }
                // Maps "0" to SetPasswordFragment type 0 and "1" to type 2; any other text leaves
                // type at -1 and the tap does nothing.
                val type: Int = if (pwdState == "0") 0 else if (pwdState == "1") 2 else -1
                if (type != -1) {
                    val bundle = Bundle().apply { putInt("type", type) }
                    this.presentFragment(SetPasswordFragment(bundle))
                }
            }
            aliRow -> {
                // A Loading toast shows only while the list is empty and no bindInfoLoaded has
                // arrived.
                if (bindInfos.size == 0 && bankType != 1 && !isLoaded) {

                    ToastUtils2.showToast("Loading", R.string.Loading, parentActivity, 1)
                    return
                }
                // Only an unlinked Ali row reacts. Once updateStatus or paymentMethodLinked set
                // aliType to 1, the tap does nothing.
                if (aliType == -1) {
                    if (walletRequestManager.isWalletBlocked()) {
                        showAlert(walletRequestManager.getBlockedHintText())
                        return
                    }
                    // Without a password, the guide's OK goes through onAliGuideOk to
                    // SetPasswordFragment type 0 instead of binding.
                    if ("0" == pwdState) {
                        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                        builder.setMessage(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide))
                        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                        builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK), DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> onAliGuideOk(dialog, which) })
                        showDialog(builder.create())
                        return
                    }
                    // aliType is still -1 here, so WalletBindFragment receives type -1.
                    val bundle = Bundle().apply { putInt("type", aliType) }
                    this.presentFragment(WalletBindFragment(bundle))
                }
            }
            bankRow -> {
                // The bank row checks the blocked state before the loading state, the reverse of
                // the Ali row's order.
                if (walletRequestManager.isWalletBlocked()) {
                    showAlert(walletRequestManager.getBlockedHintText())
                    return
                }
                if (bindInfos.size == 0 && bankType != 2 && !isLoaded) {
                    ToastUtils2.showToast("Loading", R.string.Loading, parentActivity, 1)
                    return
                }
                // A linked bank (bankType 2) opens the details with the stored bankCode. An
                // unlinked one first needs a password, then opens the details with "none".
                if (bankType != -2) {
                    val bundle = Bundle().apply { putString("bankCode", bankCode) }
                    this.presentFragment(BankDetailsFragment(bundle, bindInfos))
                } else {
                    if ("0" == pwdState) {
                        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                        builder.setMessage(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide))
                        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                        builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK), DialogInterface.OnClickListener { dialog, which -> onBankGuideOk(dialog, which) })
                        showDialog(builder.create())
                        return
                    }
                    val bundle = Bundle().apply { putString("bankCode", "none") }
                    val fragment = BankDetailsFragment(bundle, bindInfos)
                    this.presentFragment(fragment)
                }
            }
        }
    }

    /**
     * Only type 1 navigates; the forgot-row dialog passes type 0, so its OK opens nothing.
     */
    private fun onPwdGuideConfirm(type: Int, _dialogInterface: DialogInterface, which: Int) {
        if (type == 1) {
            this.presentFragment(WalletEmailVerifyFragment())// 跳转邮箱验证页面
        }
    }

    /**
     * Ignores the dialog and button and opens SetPasswordFragment with type 0, the same as
     * onBankGuideOk.
     */
    private fun onAliGuideOk(_dialogInterface: DialogInterface?, i: Int) {
        val bundle = Bundle().apply { putInt("type", 0) }
        this.presentFragment(SetPasswordFragment(bundle))
    }

    private fun onBankGuideOk(_dialogInterface: DialogInterface, which: Int) {
        val bundle = Bundle().apply { putInt("type", 0) }
        this.presentFragment(SetPasswordFragment(bundle))
    }


    /**
     * With entries, both texts reset to Unlinked and each type 1 or type 2 entry flips its row to
     * Linked; for example, a single type-2 entry gives Ali Unlinked, Bank Linked, bankType 2 and
     * its code. With no entries, one case applies in priority order: a linked Ali, then a linked
     * bank, then the error text, then Unlinked after a load, then Loading. A linked Ali leaves the
     * bank text unchanged.
     */
    private fun updateStatus() {
        if (bindInfos.size > 0) {
            // 未绑定还是已绑定
            aliAccount = LocaleController.getString("Unlinked", R.string.Unlinked)
            bankAccount = LocaleController.getString("Unlinked", R.string.Unlinked)
            for (bindInfo in bindInfos) {
                if (bindInfo.type == 1) {
                    aliAccount = LocaleController.getString("Linked", R.string.Linked)
                    aliType = bindInfo.type
                } else if (bindInfo.type == 2) {
                    bankAccount = LocaleController.getString("Linked", R.string.Linked)
                    bankType = bindInfo.type
                    bankCode = bindInfo.code
                }
            }
        } else {
            if (aliType == 1 && aliType == linkType) aliAccount = LocaleController.getString("Linked", R.string.Linked)
            else if (bankType == 2 && bankType == linkType) bankAccount = LocaleController.getString("Linked", R.string.Linked)
            else if (errorMessage.isNotEmpty()) { //做错误处理
                bankAccount = errorMessage
                aliAccount = errorMessage
            } else if (bindInfos.size == 0 && isLoaded) {
                aliAccount = LocaleController.getString("Unlinked", R.string.Unlinked)
                bankAccount = LocaleController.getString("Unlinked", R.string.Unlinked)
            } else {
                //第一次未加载过，正在加载中
                aliAccount = LocaleController.getString("Loading", R.string.Loading)
                bankAccount = LocaleController.getString("Loading", R.string.Loading)
            }
        }
        // Runs every time, so a change in pwdState adds the forgot row on the next refresh.
        assignRows()
    }

    /**
     * Fixed order: Ali 0, Bank 1, password 2, and forgot 3 only when pwdState is "1"; rowCount
     * ends at 3 or 4.
     */
    private fun assignRows() {
        var i = 0
        aliRow = i++
        bankRow = i++
        pwdRow = i++
        rowCount = i
        if ("1" == pwdState) forgotRow = rowCount++
    }

    override fun createView(context: Context): View? {
        // Runs before the saved state is read, so the status below is built from the larger of the
        // two lists.
        syncBindInfos()
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(true)
        actionBar.setTitle(LocaleController.getString("PaymentManage", R.string.PaymentManage))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only id -1 is handled; it closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        fragmentView = LayoutInflater.from(context).inflate(R.layout.activity_list_layout, null, false)
        listView = fragmentView!!.findViewById(R.id.listView) as RecyclerListView
        adapter = PaymentAdapter(context)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView!!.setVerticalScrollBarEnabled(false)
        listView!!.setAdapter(adapter)
        listView!!.setLayoutManager(layoutManager)
        listView!!.setOnItemClickListener(RecyclerListView.OnItemClickListener { view, i ->
            onItemClick(view, i)
        })
        // Restores what the notification handlers saved in the arguments, so a rebuilt view keeps
        // the error and the loaded flag.
        if (arguments.getString("error") != null) errorMessage = arguments.getString("error", "")
        isLoaded = arguments.getBoolean("isLoad", false)
        // The "pwd" argument is used only while pwdState still holds its initial "". A missing key
        // gives null, which taps treat as loading.
        if (pwdState == "") pwdState = arguments.getString("pwd")

        updateStatus()
        return fragmentView
    }

    // 若控制器中的列表更多，则改用它
    private fun syncBindInfos() {
        // The controller list is taken by reference, and only when it is strictly longer; an equal
        // length keeps the current list.
        val piList = walletRequestManager.paymentMethodList
        if (bindInfos.size < (piList?.size ?: 0)) bindInfos = walletRequestManager.paymentMethodList!!
    }

    inner class PaymentAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {

        /**
         * All four row positions are clickable, even though the Ali and Bank rows draw no arrow.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val adapterPosition = holder.adapterPosition
            return adapterPosition == aliRow || adapterPosition == bankRow
                    || adapterPosition == pwdRow || adapterPosition == forgotRow
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return RecyclerListView.ListHolder(PaymentOptionView(context, null))
        }

        /**
         * Each row sets a title, a description, an arrow and its dividers; the Ali row carries the
         * top divider and the Bank row does not.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val info: PaymentOptionView = holder.itemView as PaymentOptionView
            var title: String? = ""
            var description: String? = ""
            var hasArrow = true
            var hasDivider = false
            var topDividerShown = false

            when (i) {
                aliRow -> {
                    title = LocaleController.getString("Ali", R.string.Ali)
                    description = aliAccount
                    hasArrow = false
                    hasDivider = true
                    topDividerShown = true
                }
                bankRow -> {
                    title = LocaleController.getString("Bank", R.string.Bank)
                    description = bankAccount
                    hasArrow = false
                    hasDivider = true
                    topDividerShown = false
                }
                pwdRow -> {
                    title = if ("1" == pwdState) {
                        LocaleController.getString("ChangePwd", R.string.ChangePwd)
                    } else {
                        LocaleController.getString("SetPwd", R.string.SetPwd)
                    }
                    description = ""
                    hasArrow = true
                    // The line under the password row shows only when the forgot row follows it.
                    hasDivider = "1" == pwdState
                    topDividerShown = true
                }
                forgotRow -> {
                    title = LocaleController.getString("ForgotPwd", R.string.ForgotPwd)
                    description = ""
                    hasArrow = true
                    hasDivider = false
                    topDividerShown = false
                }
                else -> hasArrow = false
            }

            info.showName("" + title)
                    .showDescription("" + description)
                    .setArrowShown(hasArrow)
                    .setDividingLineShown(hasDivider)
                    .setTopDividerShown(topDividerShown)

            // Each bind recomputes the texts and rows; the new text reaches a row only when that
            // row is bound again.
            this@PaymentManageFragment.updateStatus()
        }

        override fun getItemCount(): Int {
            // Stays 0 until the first updateStatus in createView has called assignRows.
            return rowCount
        }

        /**
         * Every row uses the same PaymentOptionView layout.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }
    }
}
