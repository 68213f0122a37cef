/*
 * Shows a searchable list of banks, with a letter index, for the wallet and reports which bank the
 * user picks. On creation it registers for three notifications and sends the bank-list request. A
 * loaded list replaces bankList and feeds BankAdapter, and its letters feed the SideBar. Typing in
 * the filter box runs filterBanks on a Timer thread and hands the filtered list to the adapter on
 * the UI thread. Side-bar letters scroll to the first matching row, a tapped row posts
 * walletBankSelected and closes the page, and any failure offers a retry dialog.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BankListData
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.Keyid
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.myviews.ClearEditText
import org.welnovel.ui.myviews.SideBar
import org.welnovel.ui.ViewHolderFactory

class BankListFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private lateinit var listView: RecyclerListView
    private lateinit var loadingView: ProgressBar
    private lateinit var filterEdit: ClearEditText
    private lateinit var dialogView: TextView
    private lateinit var sideBar: SideBar
    /**
     * Full, unfiltered list. It is replaced as a whole when bankListLoaded arrives, so each later
     * filter searches the latest load.
     */
    private var bankList: ArrayList<BankListData> = arrayListOf()
    /**
     * Starts out holding the empty initial list. Its data is later pointed either at bankList or
     * at a filtered list, and row clicks index into whatever list it holds at that moment.
     */
    private var adapter: BankAdapter = BankAdapter(bankList)
    /**
     * Timer of the latest keystroke. The UI-thread callback compares against it to drop results
     * from searches that newer text has replaced.
     */
    private var timer: Timer? = null

    /**
     * For a null or empty filter this returns bankList itself, not a copy. Otherwise it returns a
     * new list of the matches in bankList order. Matching ignores case both ways: with filter "ab
     * card", a bank whose shortName is "AB" is kept because the filter contains it, even when its
     * name does not contain "ab card".
     */
    private fun filterBanks(filter: String?): ArrayList<BankListData> {
        var filterList = arrayListOf<BankListData>()
        if (filter.isNullOrEmpty()) {
            filterList = bankList
        } else {
            filterList.clear()
            // A bank matches when its name contains the filter or the filter contains its short name
            for (i in bankList) {
                if (i.Name.contains(filter!!, true) || filter.contains(i.shortName, true)) {
                    filterList.add(i)
                }
            }
        }
        FileLog.d(filterList.toString())
        return filterList
    }

    /**
     * Must run after createView has inflated fragmentView, because every view lookup goes through
     * it. It wires the filter watcher, the adapter, the side bar and row clicks.
     */
    private fun initViews() {
        listView = fragmentView.findViewById(R.id.listView)
        loadingView = fragmentView.findViewById(R.id.loadingView)
        filterEdit = fragmentView.findViewById(R.id.filter_edit)
        dialogView = fragmentView.findViewById(R.id.dialog)
        sideBar = fragmentView.findViewById(R.id.sidrbar)
        filterEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                FileLog.d("afterTextChanged:" + s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                FileLog.d("beforeTextChanged:" + s)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke cancels the previous timer, so a search still pending for older
                // text is dropped, and then a fresh timer is started.
                timer?.cancel()
                timer?.purge()
                timer = null
                timer = Timer()
                // Captured so the UI-thread callback can tell whether a newer keystroke has
                // replaced this timer. Only the search for the latest text updates the adapter.
                val currentTimer = timer
                // The text is copied to a String now, so the search works on exactly what was
                // typed at this keystroke.
                val text = s.toString()
                // A delay of 0 runs filterBanks at once, but on the timer's thread rather than the
                // UI thread. The adapter is touched only inside runOnUIThread.
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        val filtered = filterBanks(text)
                        AndroidUtilities.runOnUIThread {
                            if (timer === currentTimer) {
                                adapter.setDatas(filtered)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }, 0)
                FileLog.d("onTextChanged:" + s)
            }

        })
        listView.adapter = adapter
        // Orientation 1 is vertical, not reversed.
        listView.layoutManager = LinearLayoutManager(parentActivity, 1, false)
        sideBar.setTextView(dialogView)
        sideBar.setOnLetterChangedListener { s ->
            run {
                // The letter's first character code is compared with the first character of each
                // row's upper-cased flag. For example, "B" gives 66 and scrolls to the first row
                // whose flag starts with b or B. A result of -1 means no row matches, and the list
                // does not scroll.
                val index = adapter.findPositionForLetter(s.toCharArray()[0].code)
                if (index != -1) {
                    listView.scrollToPosition(index)
                }
            }
        }
        listView.setOnItemClickListener { view, position ->
            val bank: BankListData = adapter.getDatas()[position]
            // Listeners of walletBankSelected receive the bank and 0 as arguments, and the page
            // then closes.
            notificationCenter.postNotificationName(NotificationCenter.walletBankSelected, bank, 0)
            finishFragment()
        }
    }

    /**
     * The request body is the connection's authKeyId, wrapped in Keyid and serialized to JSON. No
     * result is read here; the page reacts only through the notifications it observes.
     */
    private fun requestBankList() {
        val request = WalletRequestFactory.create(950719628L)
        val result = Gson().toJson(Keyid(connectionsManager.authKeyId))
        walletRequestManager.sendPaymentRequest(request, result)
    }

    /**
     * Cancel closes the page and OK sends the request again, so each new failure brings this
     * dialog back until a load succeeds or the user cancels.
     */
    private fun showLoadFailedDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setMessage("银行列表加载失败,是否重新加载?")
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialog, which ->
            finishFragment()
        }
        builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { dialog, which ->
            requestBankList()
        }
        showDialog(builder.create())
    }

    /**
     * Observers are added before the request is sent, so a reply that comes back quickly is not
     * missed.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.bankListLoaded)
        notificationCenter.addObserver(this, NotificationCenter.bankListLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestFailed)
        requestBankList()
        return true
    }

    /**
     * Cancels any pending filter search and removes the same three observers added in
     * onFragmentCreate, so no notification reaches the destroyed page.
     */
    override fun onFragmentDestroy() {
        timer?.cancel()
        timer?.purge()
        timer = null
        notificationCenter.removeObserver(this, NotificationCenter.bankListLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.bankListLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestFailed)
    }

    /**
     * The layout is inflated into fragmentView before initViews runs, because initViews depends on
     * it. The back item id -1 closes the page.
     */
    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.activity_bank_list, null)
        actionBar.setBackTitle(LocaleController.getString("Back", R.string.Back))
        actionBar.setTitle("选择银行")
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setBackTextEnabled(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        initViews()
        return fragmentView
    }

    /**
     * Both failure notifications lead to the same retry dialog.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.bankListLoadFailed) {
            showLoadFailedDialog()
        } else if (id == NotificationCenter.bankListLoaded) {
            // args[0] holds the banks and args[2] the side-bar letters; args[1] is not read. The
            // adapter is reset to the full list, so filter text that was already typed is not
            // reapplied until the next keystroke.
            bankList = args[0] as ArrayList<BankListData>
            sideBar.setLetters(args[2] as ArrayList<String>)
            sideBar.invalidate()
            adapter.setDatas(bankList)
            WalletUtils.showContentView(loadingView, listView)
            adapter.notifyDataSetChanged()
        } else if (id == NotificationCenter.walletRequestFailed) {
            showLoadFailedDialog()
        }
    }

    /**
     * Adapter whose list reference can be swapped. Callers must call notifyDataSetChanged
     * themselves after setDatas.
     */
    inner class BankAdapter(list: ArrayList<BankListData>) : RecyclerListView.SelectionAdapter() {

        private var datas = list

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        fun getDatas(): ArrayList<BankListData> {
            return datas
        }

        /**
         * Linear scan that returns the first index whose flag begins with the given character
         * code, or -1 when no row does.
         */
        fun findPositionForLetter(section: Int): Int {
            val length = itemCount
            for (i in 0 until length) {
                val sortStr = datas[i].flag.uppercase()
                val firstChar: Char = sortStr.toCharArray()[0]
                if (firstChar.code == section) {
                    return i
                }
            }
            return -1;
        }

        /**
         * Only swaps the reference: it neither copies the list nor refreshes the views.
         */
        fun setDatas(newDatas: ArrayList<BankListData>) {
            this.datas = newDatas
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Group rows show a header with the flag above the bank name, while other rows hide the
         * header. Every row is a bank, so the name is shown in both cases.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bankListData = datas[position]
            var groupView = holder.itemView.findViewById<TextView>(R.id.groupView)
            var bankNameView = holder.itemView.findViewById<TextView>(R.id.bankNameView)
            var groupContainerView = holder.itemView.findViewById<LinearLayout>(R.id.groupContainerView)
            var driveLineView = holder.itemView.findViewById<View>(R.id.driveLineView)
            if (bankListData.isGroup) {
                groupView.visibility = View.VISIBLE
                groupContainerView.visibility = View.VISIBLE
                groupView.text = bankListData.flag
                bankNameView.visibility = View.VISIBLE
                bankNameView.text = bankListData.Name
            } else {
                groupView.visibility = View.GONE
                groupContainerView.visibility = View.GONE
                bankNameView.visibility = View.VISIBLE
                driveLineView.visibility = View.VISIBLE
                bankNameView.text = bankListData.Name
            }
            // The divider is hidden when the next row starts a new group, so a line never sits
            // directly above a header.
            val index = position + 1;
            if (index < datas.size) {
                val next = datas[index]
                if (next.isGroup) {
                    driveLineView.visibility = View.GONE
                } else {
                    driveLineView.visibility = View.VISIBLE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflated without a parent view. ViewHolderFactory sets full width and wrap-content
            // height.
            val view = View.inflate(parentActivity, R.layout.bank_item, null)
            return ViewHolderFactory.create(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, view, view)
        }
    }
}
