/*
 * Shows the password red packet screen, where the user types a password of up to eight characters
 * to grab a packet, opens the send screens, shares to chats and browses received and sent records
 * in two tabbed lists. onCreateView builds the action bar, the inflated binding, the tab pages,
 * the themed views and the listeners, in that order. Records reach the lists through
 * updateAdapters: onResume fetches them from the store, and a redPacketUpdated notification
 * re-reads the store's cache. A grab goes from onConfirmClick to the store, then either to a
 * PwdRpDialog that opens the packet or straight to the detail screen.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.regex.Pattern
import org.welnovel.messenger.databinding.PwdRpBinding
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.pwdRp.RedPacketDetail
import org.welnovel.messenger.pwdRp.RedPacketInfo
import org.welnovel.messenger.pwdRp.RedPacketRecords
import org.welnovel.messenger.pwdRp.PwdRpStore
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.PwdRpHistoryActivity
import org.welnovel.ui.ShareToFragment
import org.welnovel.ui.Stories.ScrollSlidingTextTabStrip
import org.welnovel.ui.components.EmptyTextProgressView
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.wallet.view.RedPacketItemView
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.walletactivities.SetPasswordFragment

/**
 * Observes redPacketUpdated from onFragmentCreate until onFragmentDestroy, so refreshRecords can
 * run whenever the store reports a change.
 */
class PwdRpActivity : WalletPasswordFragment(), NotificationCenter.NotificationCenterDelegate {
    private lateinit var binding: PwdRpBinding
    private var tabStrip: ScrollSlidingTextTabStrip? = null
    private var swapped = false
    /**
     * pages[0] is the page on screen and pages[1] is the page being brought in during a tab
     * change; onPageScrolled swaps the two when the scroll finishes.
     */
    private val pages = arrayOfNulls<PageView>(2)
    /**
     * Holds the same drawable that updateViews sets as the confirm button background, so
     * recoloring it in afterTextChanged recolors the button without setting a new background.
     */
    private var buttonBackground = GradientDrawable()
    /**
     * Filled by isPasswordValid and then sent by onConfirmClick, so validation must run before the
     * request.
     */
    private var password = ""
    private var dialog: PwdRpDialog? = null
    /**
     * True from the start of a grab until either grabByPassword callback runs, so repeated taps on
     * confirm don't start a second request.
     */
    private var sending = false
    private var tabSelected = false

    override fun onFragmentCreate(): Boolean {
        // Paired with removeObserver in onFragmentDestroy; without it, didReceivedNotification
        // would never fire.
        notificationCenter.addObserver(this, NotificationCenter.redPacketUpdated)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.redPacketUpdated)
        super.onFragmentDestroy()
    }

    /**
     * The binding must be inflated before initTabs, updateViews and bindListeners, because all
     * three read views from it.
     */
    override fun onCreateView(context: Context): View {
        setupActionBar()
        binding = PwdRpBinding.inflate(LayoutInflater.from(context))
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundResource(R.drawable.bg_wallet_redpacket)
        // The action bar is added here by hand because setupActionBar turns off setAddToContainer.
        layout.addView(actionBar)
        layout.addView(binding.root)
        initTabs()
        updateViews()
        bindListeners()
        fragmentView = layout
        return layout
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so records changed on a send or detail screen show
        // up without a notification.
        loadRecords()
    }

    private fun setupActionBar() {
        val actionBar = actionBar
        actionBar.setBackgroundColor(Color.TRANSPARENT)
        actionBar.setAddToContainer(false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitleColor(Color.WHITE)
        actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Id -1 is handled as the back button and closes this fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        }
    }

    /**
     * Builds two stacked pages, where page 0 lists received packets (adapter type 0) and page 1
     * lists sent ones (type 1), with the tab strip placed above them in recordsContainer.
     */
    private fun initTabs() {
        val parent = FrameLayout(getParentActivity())

        for (i in 0 until 2) {
            val page = PageView(getParentActivity()).apply {
                recyclerView = RecyclerListView(context, null, null)
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = RedPacketAdapter(context, i)
                recyclerView?.layoutManager = layoutManager
                recyclerView?.adapter = adapter

                val emptyView = EmptyTextProgressView(getParentActivity(), null, null).apply {
                    setTextSize(13)
                    setIcon(R.drawable.icon_default_redpacket, AndroidUtilities.dp(10f))
                    setText(LocaleController.getString(if (i == 0) R.string.PwdRpReceivedEmpty else R.string.PwdRpSentEmpty))
                    // The empty view starts in its loading state; updateAdapters switches it to
                    // its text once records arrive.
                    showProgress()
                }
                recyclerView?.setEmptyView(emptyView)

                recyclerView?.setOnItemClickListener(object : RecyclerListView.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Passes the page itself and the tab index, which doubles as the adapter
                        // type and later as the history screen's "type" argument.
                        onPageItemClick(this@apply, i, view, position)
                    }
                })

                addView(recyclerView, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                addView(emptyView, LayoutHelper.createFrame(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(),
                    Gravity.CENTER_HORIZONTAL,
                    0f, 40f, 0f, 0f
                ))
                // Only the received page is visible at first; the strip makes the other one
                // visible when its tab is chosen.
                if (i != 0) visibility = View.GONE
            }


            pages[i] = page
            parent.addView(page, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }

        tabStrip = ScrollSlidingTextTabStrip(parentActivity, null).apply {
            setColors(Theme.colorTitle, Theme.colorTitle,
                Theme.colorSubtitle, Theme.colorAccent)
            setExpanded(true)
            setOnPageChangeListener(object : ScrollSlidingTextTabStrip.OnPageChangeListener{
                override fun onPageSelected(position: Int, forward: Boolean) {
                    // Selecting the tab already on screen does nothing; otherwise pages[1] takes
                    // the new position, becomes visible, and the scroll direction decides which
                    // side it slides in from.
                    if (pages[0]?.index == position) return
                    tabSelected = tabStrip.let { it != null && position == it.selectedIndex }
                    pages[1]?.index = position
                    pages[1]?.visibility = View.VISIBLE
                    swapped = forward
                }
                override fun onPageScrolled(progress: Float) {
                    // When the scroll reaches its end after the swap has already happened,
                    // pages[1] is GONE, so a repeated progress == 1 callback returns here instead of
                    // swapping the pages back.
                    if (progress == 1f && (pages[1]!!.visibility != View.VISIBLE)) return
                    // With a width of 1000 and progress = 0.25, the swapped case puts the current page at
                    // -250 and the incoming one at 750. The other case puts them at 250 and -750,
                    // so the two pages always stay exactly one width apart.
                    if (swapped) {
                        pages[0]!!.translationX = -progress * (pages[0]!!.measuredWidth)
                        pages[1]!!.translationX = pages[0]!!.measuredWidth.toFloat() - (progress * (pages[0]!!.measuredWidth))
                    } else {
                        pages[0]!!.translationX = progress * pages[0]!!.measuredWidth
                        pages[1]!!.translationX = (progress * pages[0]!!.measuredWidth) - pages[0]!!.measuredWidth
                    }
                    // Once the scroll ends, the incoming page becomes pages[0] and the old one is
                    // hidden, so pages[0] is again the page on screen.
                    if (progress == 1f) {
                        val tempPage = pages[0]
                        pages[0] = pages[1]
                        pages[1] = tempPage
                        pages[1]?.visibility = View.GONE
                    }
                }
            })
            // Tab ids 0 and 1 line up with the adapter types, so tab 0 shows received packets and
            // tab 1 shows sent ones.
            addTab(0, LocaleController.getString("ReceivedRedpacket", R.string.ReceivedRedpacket))
            addTab(1, LocaleController.getString("SentRedpacket", R.string.SentRedpacket))
            finishAddingTabs()
        }

        binding.recordsContainer.addView(tabStrip, LayoutHelper.createLinear(
            ViewGroup.LayoutParams.MATCH_PARENT,
            48))
        binding.recordsContainer.addView(parent, LayoutHelper.createLinear(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Only the "show more" row is built as an EmptyTextProgressView (in createShowMoreView), so a
     * click on it opens the full history, while any other row opens that packet's detail.
     */
    private fun onPageItemClick(page: PageView, type: Int, view: View?, position: Int) {
        when {
            // 情况1：点击“查看更多”
            view is EmptyTextProgressView -> {
                presentFragment(PwdRpHistoryActivity(Bundle().apply {
                    putInt("type", type)
                }))
            }
            // 情况2：列表项被点击
            else -> {
                // The id comes from the page's adapter; the detail screen opens only when the page
                // has an adapter.
                page.adapter?.getRpId(position)?.let { id ->
                    presentFragment(PwdRpDetailActivity(
                        Bundle().apply { putString("rpId", id) }
                    ))
                }
            }
        }
    }

    /**
     * Fills the header with the current user's avatar and name, then gives each card, input and
     * button its own rounded GradientDrawable colored from theme keys.
     */
    private fun updateViews() {
        val currentUser = userConfig.currentUser
        binding.avatarImage.setRoundRadius(AndroidUtilities.dp(30f))
        val user100 = UserObjectUtils.getUserPhoto(currentUser, false)
        val userProfile = AvatarDrawable()
        userProfile.setInfo(currentUser)
        binding.avatarImage.setImageWithThumb(user100, "100_100", userProfile)
        binding.nameText.setText(
            UserObjectUtils.getFullNameWithSpace(currentUser, true)
        )
        binding.shareButton.setText(LocaleController.getString("ShareToFriend", R.string.ShareToFriend))
        var gradientDrawable = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpFloat(14f)
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        }
        binding.inputCard.background = gradientDrawable
        gradientDrawable = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpFloat(14f)
            setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        }
        binding.recordsContainer.background = gradientDrawable

        binding.passwordInput.run {
            hint = LocaleController.getString("PwdRPHint", R.string.PwdRPHint)
            setHintTextColor(Theme.getColor("key_day92989c_night777777"))
            setTextColor(Theme.getColor(Theme.colorText))
            gradientDrawable = GradientDrawable().apply {
                setColor(Theme.getColor("key_dayf4f5f5_night010101"))
                cornerRadius = AndroidUtilities.dpFloat(6f)
            }
            background = gradientDrawable
        }

        binding.confirmButton.run {
            text = LocaleController.getString("PwdRPConfirm", R.string.PwdRPConfirm)
            gradientDrawable = GradientDrawable().apply {
                setColor(Theme.getColor(Theme.colorButtonDisabled))
                cornerRadius = AndroidUtilities.dpFloat(6f)
            }
            // The confirm button starts disabled and grey; the text watcher enables it once the
            // input is full.
            buttonBackground = gradientDrawable
            background = gradientDrawable
            isEnabled = false
            setTextColor(Theme.getColor(Theme.colorButtonText))
        }
        binding.errorText.setTextColor(Theme.getColor(Theme.colorTitle))
        gradientDrawable = GradientDrawable().apply {
            setColor(Theme.getColor("key_day_nightf9decd"))
            cornerRadius = AndroidUtilities.dpFloat(6f)
        }
        binding.luckyPwdButton.background = gradientDrawable

        gradientDrawable = GradientDrawable().apply {
            setColor(Theme.getColor("key_day_nightfcedcf"))
            cornerRadius = AndroidUtilities.dpFloat(6f)
        }
        binding.normalPwdButton.background = gradientDrawable
        binding.normalText1.text = LocaleController.getString("PwdNormalText1", R.string.PwdNormalText1)
        binding.normalText2.text = LocaleController.getString("PwdNormalText2", R.string.PwdNormalText2)
        binding.luckyText1.text = LocaleController.getString("PwdLuckyText1", R.string.PwdLuckyText1)
        binding.luckyText2.text = LocaleController.getString("PwdLuckyText2", R.string.PwdLuckyText2)
    }

    private fun bindListeners() {
        binding.let {
            it.shareButton.setOnClickListener {
                shareToFriends(it)
            }
            it.confirmButton.setOnClickListener {
                onConfirmClick(it)
            }
            it.luckyPwdButton.setOnClickListener {
                openRpType2(it)
            }
            it.normalPwdButton.setOnClickListener {
                openPasswordRedPacket(it)
            }
            it.passwordInput.run {
                // The first filter returns "" to drop the whole inserted chunk when it has any
                // character outside the allowed set, or null to keep it; LengthFilter then caps
                // the text at eight characters.
                filters = arrayOf<InputFilter>(InputFilter { sequence, start, end, dest, dstart, dend -> filterPasswordInput(sequence)}, InputFilter.LengthFilter(8))
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(editable: Editable?) {
                        // Confirm is enabled only at exactly eight characters, which the length
                        // filter also makes the maximum.
                        if (length() == 8) {
                            buttonBackground.setColor(Theme.getColor(Theme.colorButtonEnabled))
                            binding.confirmButton.isEnabled = true
                        } else {
                            buttonBackground.setColor(Theme.getColor(Theme.colorButtonDisabled))
                            binding.confirmButton.isEnabled = false
                        }
                    }
                })
            }
        }
    }
    /**
     * Copies the input into password as a side effect; with no dialog, "" fails and "abc" passes.
     */
    private fun isPasswordValid(): Boolean {
        password = binding.passwordInput.text.toString()
        val currentDialog = dialog
        return if (currentDialog != null) {
            // 弹窗存在但未显示时直接通过校验
            !(currentDialog.isShowing && (password.isEmpty() || password.length > 8))
        } else {
            !(password.isEmpty() || password.length > 8)
        }
    }

    private fun checkPayPassword(): Boolean {
        // Gates both send screens: without a pay password it asks the user to set one and returns
        // false, so no send screen opens.
        return if (store().isPasswordSet()) {
            true
        } else {
            showSetPasswordDialog()
            false
        }
    }
    private fun openPasswordRedPacket(view: View) {
        if (checkPayPassword()){
            // Type 3 matches the normal button, which updateButtonVisibility shows only when the
            // store enables type 3.
            presentFragment(PwdRpSendActivity(Bundle().apply { putInt("rpType", 3) }))
        }
    }

    private fun filterPasswordInput(source: CharSequence?): CharSequence? {
        // Matches any one character that isn't an ASCII letter, an ASCII digit or in the CJK range
        // U+4E00 to U+9FA5. For example, typing "ab_c" inserts nothing, while "ab12" is kept.
        if (Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5]").matcher(source).find()) {
            return ""
        }
        return null
    }
    private fun shareToFriends(view: View) {
        val activity = ShareToFragment()
        // The share screen hands back the chosen dialog ids, and the store does the sharing.
        activity.setCallback {
            sendSharedDialogs(it)
        }
        presentFragment(activity)
    }

    private fun sendSharedDialogs(dids: java.util.ArrayList<Long>) {
       store().shareToDialogs(dids)
    }

    private fun onConfirmClick(view: View) {
        // Each confirm makes one request, guarded by sending, with the loading view shown until a
        // callback arrives.
        if (isPasswordValid() && !sending) {
            sending = true
            binding.loadingView.show()
            // 业务请求
            store().grabByPassword(password, {
                // On success the input is cleared, and that also runs the text watcher, which
                // disables confirm again.
                sending = false
                binding.loadingView.hide()
                binding.passwordInput.setText(null)
                binding.errorText.visibility = View.GONE
                it?.let { info ->
                    if (info.robed != 1 && (info.fromuid != userConfig.getClientUserId() || info.rpmType != 2)){
                        val user =
                            messagesController.getUser(info.fromuid) ?: TLRPC.TL_user().apply { first_name = info.fromname }
                        val parentActivity = parentActivity
                        // Kept in the field so that isPasswordValid can check whether the dialog
                        // is showing.
                        dialog = PwdRpDialog(parentActivity).apply {
                            bindUser(user,info.message)
                            listener = (object : PwdRpDialog.OnConfirmListener{
                                override fun onConfirm() {
                                    binding.loadingView.show()
                                    // Opening the packet is a second request, and on success the
                                    // returned detail is handed to the detail screen as its
                                    // rpInfo.
                                    store().openRedPacket(info.rpmId, {
                                        binding.loadingView.hide()
                                        this@apply.dismiss()
                                        openRedPacketDetail(info.rpmId, it)
                                    },{errCode,msg ->
                                        binding.loadingView.hide()
                                        this@apply.dismiss()
                                        binding.errorText.run {
                                            visibility = View.VISIBLE
                                            text = msg
                                        }
                                    })
                                }

                            })
                            show()
                        }
                    }else{
                        // 已领取，或自己发的类型2红包：直接进入详情
                        openRedPacketDetail(info.rpmId, null)
                    }

                }
            }, { errCode, message ->
                sending = false
                // A failed grab releases sending so the user can retry, and shows the message
                // under the input.
                binding.loadingView.hide()
                binding.errorText.run {
                    text = message
                    visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Opens the detail screen only when a detail object is given; a null info does nothing.
     */
    private fun showDetailDirect(rpId: String, info: RedPacketDetail? = null) {
        info?.let {
            val fragment = PwdRpDetailActivity(Bundle().apply {
                putString("rpId", rpId)
            })
            fragment.rpInfo = info
            presentFragment(fragment)
        }
    }

    private fun openRpType2(view: View) {
        if (checkPayPassword()){
            presentFragment(PwdRpSendActivity(Bundle().apply { putInt("rpType", 2) }))
        }
    }

    /**
     * Always opens the detail screen for rpId and attaches the detail only when one is given.
     */
    private fun openRedPacketDetail(rpId: String, info: RedPacketDetail? = null) {
        val fragment = PwdRpDetailActivity(Bundle().apply {
            putString("rpId", rpId)
        })
        info?.let { fragment.rpInfo = it }
        presentFragment(fragment)
    }

    private fun showSetPasswordDialog() {
        // "Set" leads to the pay password setup screen, and cancel just closes the dialog.
        showConfirmDialog(
            LocaleController.getString(R.string.PwdRpNoPayPwd),
            LocaleController.getString("Set", R.string.Set),
            { dialog, which -> openSetPassword() },
            LocaleController.getString(R.string.cancel),
            { dialog, which -> dialog.dismiss() }
        )
    }

    private fun openSetPassword() {
        val bundle = Bundle().apply {
            putInt("type", 0)
            putBoolean("isfromsend", true)
        }
        presentFragment(SetPasswordFragment(bundle))
    }

    // 更新通知
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Refreshes from the store's cache instead of fetching again.
        if (id == NotificationCenter.redPacketUpdated) {
            refreshRecords()
        }
    }
    private fun loadRecords() {
        // A null result is ignored. On error an alert shows the code and message, and dismissing
        // it closes this screen.
        store().fetchRecords({
            (it ?: return@fetchRecords).run{
                updateButtonVisibility()
                updateAdapters(sent, recv)
            }
        },{errCode,msg ->
            showAlertWithDismiss("$errCode $msg"){
                finishFragment()
            }
        })
    }

    /**
     * The default argument is evaluated on each call, so a bare refreshRecords() reads the current
     * cache; when there are no cached records nothing changes.
     */
    private fun refreshRecords(it: RedPacketRecords? = store().getCachedRecords()) {
        it?.let {
            updateButtonVisibility()
            updateAdapters(it.sent, it.recv)
        }
    }

    private fun updateAdapters(sent: java.util.ArrayList<RedPacketInfo>, recv: java.util.ArrayList<RedPacketInfo>) {
        // For each page, the empty view is switched to its text, then the page's adapter type
        // picks the list: type 0 gets recv and type 1 gets sent.
        pages.forEach { page ->
            // the records are in: an empty page says so instead of loading
            (page?.recyclerView?.emptyView as? EmptyTextProgressView)?.showTextView()
            when (page?.adapter?.type) {
                // Skips only this page; the other page is still updated.
                null -> return@forEach
                0 -> page?.adapter?.setData(recv)
                1 -> page?.adapter?.setData(sent)
            }
        }
    }

    private fun updateButtonVisibility() {
        store().getEnabledTypes().run {
            // The store's enabled types decide the entry buttons: type 3 shows the normal button
            // and type 2 the lucky one.
            binding.normalPwdButton.visibility = if (contains(3)) View.VISIBLE else View.GONE
            binding.luckyPwdButton.visibility = if (contains(2)) View.VISIBLE else View.GONE
        }
    }

    /**
     * A tab page: its list, adapter and layout manager are set in initTabs, and index is the tab
     * position it currently shows. A null context throws here.
     */
    private class PageView(context: Context?) : FrameLayout(context!!) {
        var recyclerView: RecyclerListView? = null
        var adapter: RedPacketAdapter? = null
        var layoutManager: LinearLayoutManager? = null
        var index = 0
    }

    private class RedPacketAdapter(
        val context: Context,
        val type: Int
    ) : RecyclerListView.SelectionAdapter() {

        private var records: ArrayList<RedPacketInfo> = arrayListOf()

        fun setData(data: ArrayList<RedPacketInfo>) {
            // The adapter keeps the passed list itself as records, so addData appends to that same
            // list.
            records = data
            notifyDataSetChanged()
        }

        fun addData(data: ArrayList<RedPacketInfo>) {
            records.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Positions past the end of records give "", not an exception.
         */
        fun getRpId(index: Int) = if (index < records.size) records[index].rpmid else ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 0 is a 52dp packet row and type 1 is the 40dp "show more" row.
            val view = if (viewType == 0) {
                RedPacketItemView(context).apply {
                    layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 52)
                }
            } else {
                createShowMoreView().apply {
                    layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40)
                }
            }
            return RecyclerListView.ListHolder(view)
        }

        private fun createShowMoreView() = EmptyTextProgressView(context,null,null).apply {
            setText(LocaleController.getString(R.string.PwdRpShowMore))
            setTextSize(14)
            setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(1.5f))
            setTextColor(Theme.getColor(Theme.colorSecondary))
            setIconWithSize(R.drawable.icon_arrow_down, AndroidUtilities.dp(4f))
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Packet rows are drawn with the adapter type so that the item view knows whether it
            // is showing a received or a sent packet.
            if (holder.itemViewType == 0) {
                (holder.itemView as RedPacketItemView).bindRedPacket(records[position], type)
            }else if (holder.itemViewType == 1){
                (holder.itemView as EmptyTextProgressView).showTextView()
            }
        }
        /**
         * The seventh row (position 6) is the "show more" row; it exists only when getItemCount
         * returns 7.
         */
        override fun getItemViewType(position: Int) = if (position == 6) 1 else 0

        /**
         * For example, 0 records give 0 rows, 4 give 4, 6 give 6, and 10 give 7: six packets plus
         * "show more".
         */
        override fun getItemCount() = when {
            records.isEmpty() -> 0
            records.size > 6 -> 7 // 数据超过6条时，第七个变成“查看更多”
            else -> records.size
        }

        /**
         * Every row, "show more" included, can be clicked and reaches onPageItemClick.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?) = true
    }

    /** This account's password red packets. */
    private fun store() = PwdRpStore.getInstance(currentAccount)
}
