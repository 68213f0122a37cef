/*
 * Shows a full-screen AlertDialog3 with a header and a list of actions for one chat-list dialog.
 * The caller sets parentFragment and calls bindDialog, which resolves the user or chat behind the
 * dialog id, fills the shared header views and calls updateItems. updateItems asks
 * PopupItemsBuilder for the entries and puts a blank placeholder at index 0, which the adapter
 * draws as the header; every later position becomes a BottomSheetCell row. show and dismiss add
 * and remove observers on the fragment's notification center. A dismissDialogPopup closes the
 * popup, and a chatFullLoaded for the bound chat rebuilds the list with the full chat info.
 * parentFragment must be set before bindDialog and show, or no entries are built and no observers
 * are registered.
 */
package org.welnovel.ui.main.operatePopupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.ContactsController
import org.welnovel.messenger.DialogObject
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.AlertDialog3.BottomSheetCell
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper

class DialogOperatePopupWindow(context: Context) : AlertDialog3(context, false), NotificationCenter.NotificationCenterDelegate {

    val tag = "DialogOperatePopupWindow"
    private var context: Context? = null
    private var adapter: DialogAdapter? = null

    /**
     * Assigned in init and passed to the dialog as its custom view.
     */
    private val recyclerView: RecyclerView

    private var isShowing: Boolean = false
    var parentFragment: BaseFragment? = null
    private var dialog: TLRPC.Dialog2? = null
    private var currentUser: TLRPC.User? = null
    private var currentChat: TLRPC.Chat? = null
    private var chatInfo: TLRPC.ChatFull? = null
    /**
     * Index 0 is always the header placeholder added by updateItems. Null means the adapter
     * reports zero rows.
     */
    private var items: ArrayList<Triple<String, Drawable, View.OnClickListener?>>? = null
    /**
     * The header views are single instances held here, so bindDialog can change them directly. The
     * header cell built in onCreateViewHolder adds these same objects.
     */
    private val avatarView = BackupImageView(context)
    private val groupIcon = ImageView(context)
    private val avatarDrawable = AvatarDrawable()
    private val titleView = TextView(context)
    private val divider: View = View(context)

    init {
        with(titleView) {
            setSingleLine()
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F)
            setTextColor(Theme.getColor("key_day252525_nightffffff"))
            setMaxLines(1)
            ellipsize = TextUtils.TruncateAt.END
        }
        // The divider colour is chosen once, from the theme at construction time.
        divider.setBackgroundColor(Color.parseColor(if (Theme.isDarkTheme())"#414141" else "#dddddd"))
        with(avatarView) {
            setRoundRadius(AndroidUtilities.dp(40F))
        }
        with(groupIcon) {
            val padding = AndroidUtilities.dp(3F)
            setPadding(padding, padding, padding, padding)
        }
        // Marks the dialog full screen before the content view is set below.
        isFullscreen = true
        this.context = context
        recyclerView = RecyclerView(context)
        recyclerView.tag = 14
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)

        adapter = DialogAdapter(context)
        recyclerView.adapter = adapter
        recyclerView.isVerticalScrollBarEnabled = false
        recyclerView.setClipToPadding(false)
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        setCustomView(recyclerView)
    }

    /**
     * An inner class, so it reads the popup's current items list on every call.
     */
    inner class DialogAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun getItem(position: Int): Triple<String, Drawable, View.OnClickListener?>? {
            // Returns null only when items is null. A position outside the list throws rather than
            // returning null.
            return items?.get(position)
        }

        override fun getItemCount(): Int = items?.size ?: 0

        /**
         * Position 0 is the header (type 0) and every other position is an action row (type 1).
         * This works only because updateItems always puts the placeholder first.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                0
            } else {
                1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: RecyclerView.ViewHolder = if (viewType == 1) {
                val cell = BottomSheetCell(context, 2)
                cell.setSelectable(true)
                cell.gravity = Gravity.CENTER
                cell.background = Theme.getSelectorDrawable()
                // The flags are added rather than or-ed. Their bits do not overlap (0x10 + 0x03 =
                // 0x13), so the sum equals the or.
                cell.textGravity = Gravity.CENTER_VERTICAL + Gravity.LEFT
                object : RecyclerView.ViewHolder(cell) {}
            } else {
                val cell = FrameLayout(context)
                cell.setPadding(AndroidUtilities.dp(16F), 0, AndroidUtilities.dp(16F), AndroidUtilities.dp(4F))
                cell.background = null

                // A 60x3 handle bar, 5dp below the top of the header.
                cell.addView(divider, LayoutHelper.createFrame(60F, 3F, Gravity.CENTER_HORIZONTAL, 0F, 5F, 0F, 0F))

                // The avatar is 60x60, starting 25dp down, so it ends at 85dp. The title below
                // starts at 90dp.
                cell.addView(avatarView, LayoutHelper.createFrame(60, 60).apply {
                    this.gravity = Gravity.CENTER_HORIZONTAL
                    this.topMargin = AndroidUtilities.dp(25F)
                })

                cell.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0F, 90F, 0F, 0F))

                cell.addView(View(context), LayoutHelper.createFrame(AndroidUtilities.displaySize.x, LayoutHelper.WRAP_CONTENT))

                // An 18x18 badge, 68dp down and shifted 16dp from the centre line, so it overlaps
                // the lower right of the avatar.
                cell.addView(groupIcon, LayoutHelper.createFrame(18, 18).apply {
                    this.gravity = Gravity.CENTER_HORIZONTAL
                    this.topMargin = AndroidUtilities.dp(68F)
                    this.leftMargin = AndroidUtilities.dp(16F)
                })
                object : RecyclerView.ViewHolder(cell) {}
            }
            return view
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder.getItemViewType() == 1) {
                val cell = holder.itemView as BottomSheetCell
                // Every row gets a fixed 64dp height on each bind, whatever layout params the cell
                // had before.
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64F))
                cell.layoutParams = lp

                val type = getItem(position)
                cell.setTextAndIcon(type?.first, type?.second)
                // The Delete row is found by comparing the shown text with the localized "Delete"
                // string. Its text is colorff3b30 in the dark theme and color222222 otherwise,
                // while its icon below is tinted colorff3b30 in both themes.
                if (cell.text == LocaleController.getString("Delete", R.string.Delete)) {
                    cell.setTextColor(context.resources.getColor(if (Theme.isDarkTheme()) R.color.colorff3b30 else R.color.color222222))
                } else {
                    cell.setTextColor(Theme.getColor(Theme.key_windowBackgroundGrayShadow))
                }
                cell.setOnClickListener(type?.third ?: null)
                cell.setIconColorFilter(PorterDuffColorFilter(if (cell.text == LocaleController.getString("Delete", R.string.Delete)) context.resources.getColor(R.color.colorff3b30) else Theme.getColor("dialogIcon2"), PorterDuff.Mode.MULTIPLY))
            } else if (holder.getItemViewType() == 0) {
                // The header needs no per-bind work, because bindDialog writes straight into the
                // shared header views.
                val cell = holder.itemView as FrameLayout
            }
        }
    }

    /**
     * Builds a new list each call and replaces the previous one. For example, a secret dialog
     * gives one entry from ChatHistoryItemsBuilder, so after the placeholder is added items holds
     * 2 entries and the action row sits at position 1.
     */
    private fun updateItems(baseFragment: BaseFragment, dialog: TLRPC.Dialog2?, currentUser: TLRPC.User?, currentChat: TLRPC.Chat?, chatInfo: TLRPC.ChatFull?) {
        val builder = PopupItemsBuilder()

        items = builder.buildItems(baseFragment, dialog, currentUser, currentChat, chatInfo)
        // When the builder returns null, no placeholder is added and the adapter shows nothing,
        // header included.
        if (items != null) {
            items?.add(0, Triple("", Theme.transparent, null))
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing when parentFragment is null, so show() called before parentFragment is set
     * leaves the popup deaf to both notifications.
     */
    fun addNotificationObservers() {
        parentFragment?.notificationCenter?.addObserver(this, NotificationCenter.dismissDialogPopup)
        parentFragment?.notificationCenter?.addObserver(this, NotificationCenter.chatFullLoaded)

    }

    fun removeNotificationObservers() {
        parentFragment?.notificationCenter?.removeObserver(this, NotificationCenter.dismissDialogPopup)
        parentFragment?.notificationCenter?.removeObserver(this, NotificationCenter.chatFullLoaded)

    }


    /**
     * dialog must not be null, because its id is read through !!. Lookups use
     * UserConfig.selectedAccount, not the parent fragment's account.
     */
    fun bindDialog(dialog: TLRPC.Dialog2?) {
        val account = UserConfig.selectedAccount
        // Clears the state of the previously bound dialog. chatInfo stays null until
        // chatFullLoaded arrives, so the first build always gets null chatInfo.
        currentChat = null
        currentUser = null
        chatInfo = null
        this.dialog = dialog
        // In this branch the encrypted chat id is the high 32 bits of the dialog id. For example,
        // an id of 0x5_0000_0000 looks up encrypted chat 5, and the shown user is that chat's
        // partner.
        if (DialogObject.hasNoLowBits(dialog!!.id)) {
            val encryptedChat = MessagesController.getInstance(account).getEncryptedChat((dialog.id shr 32).toInt())
            if (encryptedChat != null)
                currentUser = MessagesController.getInstance(account).getUser(encryptedChat.user_id)
        } else {
            // The low 32 bits are read as a signed int. A positive value is a user id, and any
            // other value selects the chat with the negated id, so -42 loads chat 42.
            val lower_id = dialog.id.toInt()
            if (lower_id > 0)
                currentUser = MessagesController.getInstance(account).getUser(lower_id)
            else {
                currentChat = MessagesController.getInstance(account).getChat(-lower_id)
                if (currentChat != null)
                    // The full chat info comes back later as chatFullLoaded, and
                    // didReceivedNotification then rebuilds the items.
                    parentFragment?.messagesController?.loadFullChat(currentChat!!.id, 0, true)
            }
        }
        // Title order: the chat title with newlines turned into spaces, then HiddenName for a
        // deleted user, then the user's full name, and an empty string when neither a chat nor a
        // user was found.
        val dialogTitle = currentChat?.title?.replace('\n', ' ') ?: ({
            if (currentUser != null) {
                if (UserObjectUtils.isDeletedUser(currentUser)) {
                    LocaleController.getString("HiddenName", R.string.HiddenName)
                } else {
                    ContactsController.getFullName(currentUser?.first_name, currentUser?.last_name, true).replace('\n', ' ')
                }
            } else {
                ""
            }
        })()
        titleView.setText(dialogTitle)

        avatarDrawable.clear()

        // For this dialog type the title set above is replaced with ArchivedChats, and the avatar
        // is only the placeholder drawable, with no image source.
        if (dialog is TLRPC.TLSecretDialog) {
            groupIcon.setVisibility(View.GONE)
            titleView.setText(LocaleController.getString("ArchivedChats", R.string.ArchivedChats))
            avatarDrawable.setAvatarType(0)
            avatarDrawable.setColorType(2)
            avatarView.setImageWithThumbSize(null, "50_50", avatarDrawable, 0)
        } else {
            avatarDrawable.setColorType(0)
            if (currentUser != null) {
                groupIcon.setVisibility(View.GONE)
                avatarDrawable.setInfo(currentUser)
                avatarView.setImageWithThumb(UserObjectUtils.getUserPhoto(currentUser, false), "60_60", avatarDrawable)
                // The user's own account uses avatar type 1.
                if (UserObjectUtils.isSelfUser(currentUser)) {
                    avatarDrawable.setAvatarType(1)
                } else {
                    UserObjectUtils.getUserPhoto(currentUser, false)
                }

            } else if (currentChat != null) {
                groupIcon.setVisibility(View.VISIBLE)
                groupIcon.setElevation(getContext().getResources().getDimension(R.dimen.groupIconElevation))
                groupIcon.setTranslationZ(getContext().getResources().getDimension(R.dimen.groupIconZ))
                groupIcon.setBackground(getContext().getResources().getDrawable(R.drawable.dialog_list_group_circle_bg))
                // Badge choice: a broadcast channel gets broadcastIcon, a megagroup gets
                // groupIcon, and anything else gets channelIcon. A null chat or megagroup value
                // counts as not a megagroup.
                if (ChatObject.isBroadcastChannel(currentChat)) {
                    groupIcon.setImageDrawable(Theme.broadcastIcon)
                } else {
                    groupIcon.setImageDrawable(if (currentChat?.megagroup ?: false) Theme.groupIcon else Theme.channelIcon)
                }

                val photo = currentChat?.photo?.photo_small
                avatarDrawable.setInfo(currentChat)
                avatarView.setImageWithThumb(photo, "60_60", avatarDrawable)

            }
        }
        // Without parentFragment no rebuild happens, so the list keeps whatever items it last had.
        parentFragment?.let { updateItems(it, dialog, currentUser, currentChat, chatInfo) }

    }

    /**
     * Observers are removed after the base dismiss runs, on both the user-close and the
     * notification-driven paths.
     */
    override fun dismiss() {
        super.dismiss()
        removeNotificationObservers()
    }

    /**
     * Registers observers through parentFragment, so that field has to be set before show().
     */
    override fun show() {
        super.show()
        addNotificationObservers()
    }


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.dismissDialogPopup) {
            dismiss()
        } else if (id == NotificationCenter.chatFullLoaded) {
            // Expects a TLRPC.ChatFull as the first argument. A ChatFull for any other chat is
            // ignored, and so is any ChatFull when the bound dialog is a user.
            val chatFull = args[0] as TLRPC.ChatFull
            if (currentChat != null && chatFull.id == currentChat?.id) {
                chatInfo = chatFull
                updateItems(parentFragment!!, dialog, currentUser, currentChat, chatInfo)
            }
        }
    }
}
