/*
 * Shows a paged list of nearby-greeting entries, each with a name, avatar, gender mark, last
 * message and an optional accept button, backed by userList. createView builds the action bar, the
 * refresh container and the list, then asks nearbyManager for the page at offset; the reply
 * arrives through didReceivedNotification, which either replaces the list (offset 0) or appends to
 * it and stores the next offset. Other notifications remove, clear or patch single entries, or
 * reset offset to 0 and reload from the first page. Observers are added in onFragmentCreate and
 * removed in onFragmentDestroy, and the clear dialog asks nearbyManager for a status update.
 */
package org.welnovel.ui.nearby.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.GenderInfo
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.chat.ProfileNavigator
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.moment.view.refresh.layout.SmartRefreshLayout
import org.welnovel.ui.nearby.view.AcceptButton
import org.welnovel.ui.nearby.view.OptionListView
import org.welnovel.ui.nearby.view.RefreshFooterView
import org.welnovel.ui.nearby.view.SwipeItemLayout
import org.welnovel.tgnet.ApiTypes

/**
 * Screen fragment that also listens on the notification center, so list changes can come from page
 * replies and from events posted elsewhere.
 */
class NearbyGreetFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Data behind GreetAdapter; when it is non-empty, adapter positions equal list indexes, and
     * when it is empty the adapter shows a single placeholder row instead.
     */
    val userList: MutableList<ApiTypes.NearMsgUserInfo> = ArrayList()

    var refreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null
    var adapter: GreetAdapter? = null
    var clearButton: TextView? = null
    var dialog: AlertDialog3? = null

    /**
     * Stays false until the first page reply or error arrives; the placeholder row shows the
     * loadMore text before that and noGreetingPeople after.
     */
    var loaded = false

    /**
     * Start of the next page to request; 0 also means the next page reply replaces userList
     * instead of appending to it.
     */
    var offset = 0
    /**
     * Built on the first showClearDialog call and reused by later dialogs.
     */
    var actionSheet: OptionListView? = null
    /**
     * Stored in createView and used by the adapter and showClearDialog, so both need createView to
     * have run first (showClearDialog uses context!!).
     */
    private var context: Context? = null

    /**
     * Order matters: initRefreshLayout must run before initRecyclerView, because the list is added
     * to refreshLayout through a safe call and would otherwise never be attached. The first page
     * request goes out last, using offset 0 on a fresh fragment.
     */
    override fun createView(context: Context): View {
        this.context = context
        initActionBar(context)
        fragmentView = FrameLayout(context).apply {
            setBackgroundColor(Theme.getColor("key_greeter_nearbypeo_loadbg"))
        }
        initRefreshLayout(fragmentView as FrameLayout)
        initRecyclerView(context)
        nearbyManager.requestNearbyPage(offset)
        return fragmentView as FrameLayout
    }

    /**
     * Registers the same eight ids that onFragmentDestroy removes; adding an id here needs a
     * matching removal there.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.B9)
        notificationCenter.addObserver(this, NotificationCenter.H9)
        notificationCenter.addObserver(this, NotificationCenter.D9)
        notificationCenter.addObserver(this, NotificationCenter.E9)
        notificationCenter.addObserver(this, NotificationCenter.F9)
        notificationCenter.addObserver(this, NotificationCenter.K9)
        notificationCenter.addObserver(this, NotificationCenter.J9)
        notificationCenter.addObserver(this, NotificationCenter.L9)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.B9)
        notificationCenter.removeObserver(this, NotificationCenter.H9)
        notificationCenter.removeObserver(this, NotificationCenter.D9)
        notificationCenter.removeObserver(this, NotificationCenter.E9)
        notificationCenter.removeObserver(this, NotificationCenter.F9)
        notificationCenter.removeObserver(this, NotificationCenter.K9)
        notificationCenter.removeObserver(this, NotificationCenter.J9)
        notificationCenter.removeObserver(this, NotificationCenter.L9)
        super.onFragmentDestroy()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.B9 -> {
                // Set on both success and error, so after a failed first load the empty row reads
                // noGreetingPeople rather than loadMore.
                loaded = true
                when (val data: Any? = args[0]) {
                    is ApiTypes.NearMsgUserInfos -> {
                        refreshLayout?.finishLoadMore()
                        // A zero offset marks a first-page reply: after K9 resets offset and a
                        // page of 10 entries arrives, the list holds exactly those 10 rather than
                        // the old entries plus 10.
                        if (offset == 0) {
                            //refresh/clear
                            userList.clear()
                        }
                        // The next position comes from the reply's offest field, so the following
                        // load-more continues where the server's page ended.
                        offset = data.offest
                        userList.addAll(data.nearMsgUserInfos)
                        // Load-more stays on only while pages keep coming back non-empty; the
                        // first empty page turns the footer off.
                        refreshLayout?.setEnableLoadMore(data.nearMsgUserInfos.isNotEmpty())
                        adapter?.notifyDataSetChanged()
                        nearbyManager.requestDialogInfo()
                    }
                    is TLRPC.TL_error -> {
                        refreshLayout?.finishLoadMore()
                    }
                }
                // Runs after both success and error, so the clear button is enabled only while
                // there is at least one entry.
                clearButton?.isEnabled = userList.isNotEmpty()
            }
            NotificationCenter.H9 -> {
                if (args[0] is ApiTypes.NearResponse) {
                    // Removes only the first entry whose user id equals args[1]; the return leaves
                    // didReceivedNotification entirely, which also ends the loop right after the
                    // removal.
                    val uid = args[1] as Int
                    userList.forEachIndexed { index, it ->
                        if (it.userFull.user.id == uid) {
                            userList.remove(it)
                            adapter?.notifyItemRemoved(index)
                            // Rows after the removed one are rebound because their click listeners
                            // captured their old positions; removing index 2 from 5 entries leaves
                            // 4, so indexes 2 and 3 are rebound.
                            adapter?.notifyItemRangeChanged(index, userList.size - index)
                            return
                        }
                    }
                }
            }

            NotificationCenter.D9 -> {
                // Empties the whole list, which makes the adapter show its single placeholder row.
                if (args[0] is ApiTypes.NearResponse) {
                    userList.clear()
                    adapter?.notifyDataSetChanged()
                }
            }

            NotificationCenter.E9 -> {
                if (args[0] is ApiTypes.NearResponse) {
                    // Copies the dialog content into the last_msg of the first entry whose user id
                    // equals to_uid, and redraws only that row.
                    val dialogInfo = args[1] as ApiTypes.DialogInfo
                    userList.forEachIndexed { index, it ->
                        if (it.userFull.user.id == dialogInfo.to_uid) {
                            it.msg_info.last_msg = dialogInfo.content
                            adapter?.notifyItemChanged(index)
                            return
                        }
                    }
                }
            }

            NotificationCenter.F9 -> {
                val data = nearbyManager.getNearbyUnreadData()
                // Reloads from the first page only when unread data exists and its count is
                // non-zero; null data and a zero count leave the list as it is.
                when {
                    data == null -> {
                    }
                    data.count == 0 -> {
                    }
                    else -> {
                        offset = 0
                        nearbyManager.requestNearbyPage(offset)
                    }
                }
            }

            NotificationCenter.K9 -> {
                // Resets paging so the reply to this request replaces the list.
                offset = 0
                nearbyManager.requestNearbyPage(offset)
            }

            NotificationCenter.J9 -> {
                // Same reset and reload as the case above.
                offset = 0
                nearbyManager.requestNearbyPage(offset)
            }

            NotificationCenter.L9 -> {
                if (args[0] is ApiTypes.NearMsgInfo) {
                    userList.forEachIndexed { index, it ->
                        if (it.msg_info.user_id == (args[0] as ApiTypes.NearMsgInfo).user_id) {
                            it.msg_info.is_confirm = 2
                            adapter?.notifyItemChanged(index)
                            return
                        }
                    }
                }
            }
        }
    }

    private fun initActionBar(context: Context) {
        actionBar.setTitle(LocaleController.getString("greetNearby", R.string.greetNearby))
        actionBar.setBackgroundColor(Theme.getColor(Theme.ACTION_BAR_KEY))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        initClearButton(context)
        // Id -1 is the back button and id 1 is the clear text item added by initClearButton.
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1  -> showClearDialog()
                }
            }
        })
    }

    private fun initClearButton(context: Context) {
        actionBar.menu.run {
            clearButton = TextView(context).apply {
                text = LocaleController.getString("ClearButton", R.string.ClearButton)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(Theme.getColor("location_momentLocationCancle"))
            }
            // Registered under id 1, which the action bar click listener maps to showClearDialog.
            addItem(1, clearButton)
            (clearButton?.layoutParams as LinearLayout.LayoutParams).apply {
                height = LinearLayout.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    private fun initRecyclerView(context: Context) {
        recyclerView = RecyclerView(context).apply {
            // Inside apply, layoutManager names the RecyclerView property, so also is used to
            // store the same instance in the fragment's own field.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).also { this@NearbyGreetFragment.layoutManager = it }
            // Lets rows be swiped open to show their delete area; deleteLayout's click handler
            // closes the row again.
            addOnItemTouchListener(SwipeItemLayout.SwipeTouchListener(context))
            adapter = GreetAdapter().apply {
                // Same reason as the layout manager: this keeps the fragment's field pointing at
                // the adapter that is actually attached.
                this@NearbyGreetFragment.adapter = this
                itemListener = object : ItemListener {
                    override fun onItemClick(view: View, index: Int) {
                        userList[index].let {
                            // Mutual contacts open the profile directly; everyone else gets the
                            // greeting details screen.
                            if (it.userFull.user.mutual_contact) {
                                val args = Bundle()
                                args.putInt("user_id", it.userFull.user.id)
                                ProfileNavigator.openProfileAnimated(parentLayout, args)
                            } else {
                                val gson = Gson()
                                // The entry's data string is read as GenderInfo JSON and passed on
                                // to the details screen.
                                val genderInfo = gson.fromJson(it.data?.data, GenderInfo::class.java)
                                // The details screen opens in view mode when the current user
                                // created the greeting, and in accept mode otherwise.
                                val sheetType = when (it.msg_info.create_uid) {
                                    userConfig.getClientUserId() -> GreeterInfoActivity.typeView
                                    else                         -> GreeterInfoActivity.typeAccept
                                }
                                val greeterInfoActivity = GreeterInfoActivity(sheetType, it.msg_info.dialog_id, it.msg_info.dis, genderInfo, it.userFull, it.msg_info.is_confirm)
                                greeterInfoActivity.sendListener = object : GreeterInfoActivity.SendSuccessListener {
                                    override fun onSendSuccess() {
                                        // The list can change while the details screen is open, so
                                        // the saved index is checked against the current size and
                                        // then reads whatever entry sits there now.
                                        if (index < userList.size) {
                                            userList[index].let {
                                                nearbyManager.sendDialogInfo(it.msg_info.dialog_id, it.msg_info.from_id, it.msg_info.user_id)
                                            }
                                        }
                                    }
                                }
                                presentFragment(greeterInfoActivity)
                            }
                        }
                    }

                    override fun onItemDelete(view: View, position: Int) {
                        userList[position].let {
                            // Sends the entry's user id and dialog id to nearbyManager; the row
                            // itself stays until a later notification removes it.
                            nearbyManager.sendDialogRequest(it.userFull.user.id, it.msg_info.dialog_id, it.userFull.user.id)
                        }
                    }

                    override fun onAcceptClick(position: Int) {
                        userList[position].let { it ->
                            nearbyManager.requestContactApply(it.userFull.user) { _ ->
                                Bundle().apply {
                                    putInt("user_id", it.userFull.user.id)
                                    ProfileNavigator.openProfileAnimated(parentLayout, this)

                                    notificationCenter.postNotificationName(NotificationCenter.I9)
                                    nearbyManager.sendDialogInfo(it.msg_info.dialog_id, it.msg_info.from_id, it.msg_info.user_id)
                                }
                            }
                        }
                    }
                }
            }
        }
        refreshLayout?.addView(recyclerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun initRefreshLayout(fragmentView: FrameLayout) {
        refreshLayout = SmartRefreshLayout(fragmentView.context, null).apply {
            this@NearbyGreetFragment.refreshLayout = this
            // Pull-to-refresh is never enabled here, and load-more starts off until a non-empty
            // page turns it on. Auto load-more is off, so the next page is requested only when the
            // user drags the footer.
            setEnableRefresh(false)
            setEnableLoadMore(false)
            setFooterHeight(50f)
            setRefreshFooter(RefreshFooterView(fragmentView.context))
            setEnableAutoLoadMore(false)
            setOnLoadMoreListener {
                // Uses the offset stored from the last reply, so each drag asks for the page after
                // the last one shown.
                nearbyManager.requestNearbyPage(offset)
            }
        }
        fragmentView.addView(refreshLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Has two row kinds: type 0 for a greeting entry and type 1 for the single placeholder row
     * shown while userList is empty.
     */
    inner class GreetAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var itemListener: ItemListener? = null

        override fun getItemViewType(position: Int): Int {
            // The type depends only on whether the list is empty, so all rows are type 0 or there
            // is just the one type 1 row.
            return if (userList.size == 0) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // Greeting rows are inflated from cell_greet_nearby at a fixed height of 60dp.
                0    -> GreetHolder(LayoutInflater.from(context).inflate(R.layout.cell_greet_nearby, null, false).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(60f))
                })
                // The placeholder is a centred 200dp text row whose text is chosen in
                // onBindViewHolder.
                1    -> RecyclerListView.ListHolder(TextView(context).apply {
                    setTextColor(Theme.getColor("moment_dateTextColor"))
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    gravity = Gravity.CENTER
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(200f))
                })
                else -> GreetHolder(View(parentActivity))
            }
        }

        override fun getItemCount(): Int {
            // Returns 1 for an empty list so the placeholder row has a slot.
            return if (userList.size == 0) 1 else userList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0    -> {
                    (holder as GreetHolder).apply {
                        userList[position].let {
                            val user = it.userFull.user
                            nameView?.text = UserObjectUtils.getFullName(user)
                            val photo = user?.photo?.photo_small
                            avatarView?.setImageWithThumb(photo, "32_32", AvatarDrawable().apply {
                                setTextSize(AndroidUtilities.dp(15f))
                                setInfo(user)
                            })
                            // Any failure falls back to 2: bad JSON, missing data, or a null
                            // gender, which makes the !! throw. A null gender therefore gives 2,
                            // and the else branch shows the grey male mark.
                            val gender = try {
                                Gson().fromJson(it.data.data, GenderInfo::class.java)?.gender!!
                            } catch (e: Exception) {
                                e.printStackTrace()
                                2
                            }

                            // 0 is shown with the male mark, 1 with the female mark
                            when (gender) {
                                0 ->
                                    sexMark?.setImageDrawable(Theme.getTintedDrawable(context, R.drawable.icon_people_nearby_male_mark, 0XFF48ADFF.toInt()))
                                1 ->
                                    sexMark?.setImageDrawable(Theme.getTintedDrawable(context, R.drawable.icon_people_nearby_female_mark, 0XFFFF7F60.toInt()))
                                else ->
                                    sexMark?.setImageDrawable(Theme.getTintedDrawable(context, R.drawable.icon_people_nearby_male_mark, Theme.getColor("key_personalinfo_icon_glay_color")))
                            }
                            greetingView?.text = it.msg_info.last_msg
                            // The accept button is hidden for greetings the current user created
                            // and for entries confirmed to 2; otherwise its look follows
                            // mutual_contact.
                            if (it.msg_info.create_uid == userConfig.getClientUserId() || it.msg_info.is_confirm == 2) {
                                acceptButton?.visibility = View.GONE
                            } else {
                                acceptButton?.visibility = View.VISIBLE
                                acceptButton?.updateState(user.mutual_contact)
                                acceptButton?.setOnClickListener {
                                    // The listener captures the position used for this bind, which
                                    // is why removals rebind the rows that follow.
                                    itemListener?.onAcceptClick(position)

                                }
                            }
                            deleteLayout?.setOnClickListener {
                                (itemView as SwipeItemLayout).close()
                                itemListener?.onItemDelete(it, position)
                            }

                            mainLayout?.setOnClickListener {
                                itemListener?.onItemClick(it, position)
                            }
                        }
                    }
                }
                1    -> {
                    (holder.itemView as TextView).apply {
                        // Depends on loaded, so the placeholder reads loadMore before the first
                        // reply and noGreetingPeople after it.
                        text = if (loaded)
                            LocaleController.getString("noGreetingPeople", R.string.noGreetingPeople)
                        else
                            LocaleController.getString("loadMore", R.string.loadMore)
                    }
                }
            }
        }

        /**
         * Looks up its views once from the inflated cell. Each lookup may return null, which is
         * why every later use goes through a safe call.
         */
        inner class GreetHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var nameView: TextView? = null
            var avatarView: BackupImageView? = null
            var greetingView: TextView? = null
            var deleteLayout: LinearLayout? = null
            var acceptButton: AcceptButton? = null
            var sexMark: ImageView? = null
            var mainLayout: FrameLayout? = null

            init {
                itemView.apply {
                    setBackgroundColor(Theme.getColor("key_greeter_nearbypeo_sheetbg"))

                    deleteLayout = findViewById<LinearLayout>(R.id.delete)
                    nameView = findViewById<TextView>(R.id.nameView)
                    greetingView = findViewById<TextView>(R.id.greetingTv)
                    avatarView = findViewById<BackupImageView>(R.id.avatorView)
                    acceptButton = findViewById<AcceptButton>(R.id.acceptButton)
                    sexMark = findViewById<ImageView>(R.id.sexMark)
                    mainLayout = findViewById<FrameLayout>(R.id.main)
                    val dividerView = findViewById<View>(R.id.dividerView)
                    avatarView?.setRoundRadius(AndroidUtilities.dp(16f))
                    dividerView?.setBackgroundColor(Theme.getColor("divider"))

                    nameView?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
                    greetingView?.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"))
                }
            }
        }
    }

    /**
     * The position passed to each callback is the adapter position from the last bind, and it is
     * used as an index into userList.
     */
    interface ItemListener {
        fun onItemClick(view: View, position: Int)
        fun onItemDelete(view: View, position: Int)
        fun onAcceptClick(position: Int)
    }

    /**
     * A new dialog is created on every call, but the option sheet is reused. Its listener reads
     * the dialog field when clicked, so it always dismisses the most recent dialog.
     */
    private fun showClearDialog() {
        val builder = AlertDialog3.BottomSheetBuilder(context)
        dialog = builder.create()
        if (actionSheet == null) {
            // The options are, in order, the title text, the red Clear item, an empty item and
            // Cancel; the handler below relies on this order.
            actionSheet = OptionListView(context!!, arrayOf(OptionListView.OptionItem(LocaleController.getString("clearGreetNearby", R.string.clearGreetNearby), Theme.getColor("moment_dateTextColor"), false),
                    OptionListView.OptionItem(LocaleController.getString("Clear", R.string.Clear), Color.RED),
                    OptionListView.OptionItem(""),
                    OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel)))).apply {
                listener = object : OptionListView.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int, count: Int) {
                        // Tapping the first item does nothing; every other item closes the dialog,
                        // and only the Clear item at position 1 also calls requestStatusUpdate.
                        if (position != 0) {
                            dialog?.dismiss()
                        }
                        if (position == 1) {
                            nearbyManager.requestStatusUpdate()
                        }
                    }
                }
            }
        }
        builder.setCustomView(actionSheet)
        builder.setCancelable(false)
        builder.setDimBehind(false)
        // Shown through the fragment's showDialog, using the dialog created at the start of this
        // call.
        showDialog(dialog)
    }

}
