/*
 * Builds a settings list for one group chat: avatar, title, the user's own nickname, about text,
 * tags, geo-group conversion or game binding, a notification switch and sound, and a statistics
 * row for plain members. onFragmentCreate resolves the chat, loads the chat from storage and
 * blocks until it arrives if it is not in memory, requests full info, registers notification
 * observers and calls recomputeRows. recomputeRows gives each visible row a position, and
 * getItemViewType, onBindViewHolder and onRowClick all compare against those positions. Edits go
 * out through messagesController, often via editor fragments. Incoming notifications either
 * recompute the rows and refresh the whole list or refresh single rows, and onFragmentDestroy
 * unregisters the observers.
 */
package org.welnovel.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Semaphore
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.MenuItemHelper
import org.welnovel.ui.Cells.EmptyCell
import org.welnovel.ui.Cells.StatsRow
import org.welnovel.ui.Cells.GroupInfoView
import org.welnovel.ui.Cells.ImageTextLabelCell
import org.welnovel.ui.Cells.SwitchTextCell
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.GameTypeSelectFragment
import org.welnovel.ui.PhotoViewer
import org.welnovel.ui.chat.profile.ExpandableTextCell
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.AvatarPicker
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.moment.messenger.EmojiParser
import org.welnovel.ui.moment.ui.MomentLocationActivity
import org.welnovel.ui.nearby.ui.GreetingFragment
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TlTypes

/**
 * Registers for the chat events listed in onFragmentCreate. The avatar picker it creates gets its
 * own anonymous delegate rather than this class.
 */
class GroupInfoEditActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate,
    AvatarPicker.AvatarPickerDelegate {

    private var fullInfoLoading = false
    /**
     * Total number of list positions laid out by recomputeRows, including spacer positions that
     * have no named row field. getItemCount returns it, so it must be recomputed whenever the set
     * of visible rows can change.
     */
    private var rowCount: Int = 0

    private var listView: RecyclerListView? = null
    private var adapter: RecyclerListView.SelectionAdapter? = null

    private var avatarView: BackupImageView? = null

    private var avatarPhoto: TLRPC.FileRef? = null
    /**
     * Small photo location shown in the avatar cell. It is set when the row is bound and when a
     * picked photo arrives, and cleared on delete. showAvatarMenu offers view and delete only
     * while it is non-null and the chat has a big photo.
     */
    private var avatarLocation: TLRPC.FileLocation? = null

    /**
     * Statistics received with channelExpansionUpdated. While it is null, recomputeRows adds no
     * expansionRow.
     */
    private var channelExpansion: ApiTypes.ChannelExpansion? = null

    /**
     * Game bound to the group. It is derived from chatFull tag codes through getGroupGame, or set
     * directly when the creator picks a game. The location row shows its name, or "Unbound" when
     * it is null.
     */
    private var groupGame: TlTypes.GameTagField? = null

    /**
     * Taken from the "chat_id" argument; 0 makes onFragmentCreate refuse to open. Notification
     * calls use its negation as the dialog id.
     */
    var chatId = 0
    var chat: TLRPC.Chat? = null
    var avatarPicker: AvatarPicker? = null
    var inputPeer: TLRPC.InputPeer? = null
    var chatFull: TLRPC.ChatFull? = null

    /**
     * Avatar placeholder drawable built from the chat in setupImageLoader. Avatar views use it as
     * fallback or thumbnail.
     */
    var imageLoader: AvatarDrawable? = null

    /**
     * Row positions. -1 means the row is not shown, and since no adapter position is negative, a
     * comparison with a hidden row never matches.
     */
    private var avatarRow = -1
    private var titleRow = -1
    private var nickRow = -1
    private var aboutRow = -1
    private var aboutCellRow = -1
    private var tagsRow = -1
    private var locationRow = -1
    private var convertRow = -1
    private var notifyRow = -1
    private var soundRow = -1
    private var expansionRow = -1
    private var unusedRow1 = -1
    private var unusedRow2 = -1
    private var unusedRow3 = -1
    private var usernameRow = -1
    private var unusedRow4 = -1
    private var unusedRow5 = -1
    private var unusedRow6 = -1

    /**
     * Returns false, so the screen does not open, when chat_id is missing or the chat is found
     * neither in memory nor in storage. Otherwise it wires the avatar picker, requests full info,
     * builds inputPeer, registers observers and lays out the initial rows.
     */
    override fun onFragmentCreate(): Boolean {
        chatId = arguments.getInt("chat_id", 0)
        if (chatId != 0) {
            chat = messagesController.getChat(chatId)
            if (chat == null) {
                // A semaphore with zero permits makes this thread wait in acquire until the
                // storage-queue runnable has read the chat and called release. The lookup is
                // therefore synchronous even though it runs on the storage thread. If acquire
                // throws, the error is only logged, and a still-null chat leads to returning
                // false.
                val semaphore = Semaphore(0)
                messagesStorage.storageQueue.postRunnable {
                    chat = messagesStorage.getChat(chatId)
                    semaphore.release()
                }
                try {
                    semaphore.acquire()
                } catch (e: Exception) {
                    FileLog.e(e)
                }

                if (chat == null) {
                    return false
                }
                // Puts the chat loaded from storage into messagesController, because later code
                // here reads the chat back only through messagesController.getChat(chatId).
                messagesController.putChat(chat!!, true)
            }

            notificationCenter.addObserver(this, NotificationCenter.chatInfoDidLoad)
            avatarPicker = AvatarPicker()
            // The picker reports to this anonymous object, which uploads the chosen file for
            // chatId only when chatId is non-zero.
            avatarPicker!!.delegate = object : AvatarPicker.AvatarPickerDelegate {
                override fun onAvatarSelected(file: TLRPC.FileRef?, smallSize: TLRPC.PhotoSize?, bigSize: TLRPC.PhotoSize?) {
                    if (chatId != 0) {
                        messagesController.uploadChatPhoto(chatId, file)
                    }
                }
            }
            avatarPicker?.parentFragment = this

            messagesController.loadFullChat(chatId, classGuid, true)
            if (ChatObject.isChannel(chat)) {
                // Channels are addressed by channel_id and other chats by chat_id. Only the id is
                // set here, without the access hash that the peers built in onRowClick carry.
                inputPeer = TLRPC.TL_inputChannel().apply {
                    this.channel_id = chatId
                }
            } else {
                inputPeer = TLRPC.TL_inputChat().apply {
                    this.chat_id = chatId
                }
            }
            fullInfoLoading = messagesController.requestFullInfo(inputPeer, null)


            // Members who are neither creator nor admin also get refreshChatInfo.
            if (!ChatObject.isCreator(chat) && !ChatObject.isAdmin(chat)) {
                messagesController.refreshChatInfo(chatId)
            }

            notificationCenter.addObserver(this, NotificationCenter.updateInterfaces)
            notificationCenter.addObserver(this, NotificationCenter.chatUpdated)
            notificationCenter.addObserver(
                this,
                NotificationCenter.chatParticipantsUpdated
            )
            notificationCenter.addObserver(this, NotificationCenter.chatAdminsUpdated)
            notificationCenter.addObserver(
                this,
                NotificationCenter.chatSettingsChanged
            )
            notificationCenter.addObserver(this, NotificationCenter.chatInfoDidLoad)
            notificationCenter.addObserver(this, NotificationCenter.chatNickChanged)
            notificationCenter.addObserver(
                this,
                NotificationCenter.channelExpansionUpdated
            )

            // chatFull is still null at this point unless updateChatFull was called first. Rows
            // that depend on it, such as location versus convert and the about cell, are laid out
            // again when chatInfoDidLoad arrives.
            recomputeRows()
            return true
        } else {
            return false

        }

    }

    /**
     * Removes an observer for each event type that onFragmentCreate registered, so no notification
     * reaches the fragment after it is destroyed.
     */
    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.updateInterfaces)
        notificationCenter.removeObserver(this, NotificationCenter.chatUpdated)
        notificationCenter.removeObserver(
            this,
            NotificationCenter.chatParticipantsUpdated
        )
        notificationCenter.removeObserver(this, NotificationCenter.chatAdminsUpdated)
        notificationCenter.removeObserver(
            this,
            NotificationCenter.chatSettingsChanged
        )
        notificationCenter.removeObserver(this, NotificationCenter.chatInfoDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.chatNickChanged)
        notificationCenter.removeObserver(
            this,
            NotificationCenter.channelExpansionUpdated
        )
    }

    /**
     * Stores full info and derives the game from it, but neither recomputes rows nor refreshes the
     * adapter. If it is called after the list is built, a later recomputeRows is needed before
     * rows appear or disappear.
     */
    fun updateChatFull(chatFull: TLRPC.ChatFull?) {
        this.chatFull = chatFull
        groupGame = ChatObject.getGroupGame(currentAccount, chatFull)
    }

    /**
     * Hops to the UI thread and refreshes the file reference. In its callback it records the file
     * and small location, redraws the avatar cell at 30_30 with imageLoader as fallback, and calls
     * uploadChatPhoto for chatId with a null file.
     */
    override fun onAvatarSelected(file: TLRPC.FileRef?, smallSize: TLRPC.PhotoSize?, bigSize: TLRPC.PhotoSize?) {
        AndroidUtilities.runOnUIThread {
            messagesController.loadFileReference(file) {
                avatarPhoto = file
                avatarLocation = smallSize?.location
                avatarView?.setImageWithThumb(avatarLocation, "30_30", imageLoader)
                messagesController.uploadChatPhoto(chatId, null)
            }
        }
    }

    /**
     * Order matters: setupImageLoader reads chat, which onFragmentCreate resolved, and the list's
     * avatar binding uses the imageLoader built before it.
     */
    override fun createView(context: Context?): View {
        val layout = FrameLayout(context!!)
        fragmentView = layout
        setupActionBar()
        setupImageLoader()
        setupListView(context, layout)
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.chatInfoDidLoad) {
            // Payload: args[0] is the full info and args[2] a Boolean. Events for other chats are
            // ignored.
            val chatFullInfo = args[0] as TLRPC.ChatFull
            if (chatFullInfo.id == chatId) {
                val byChannelUsers = args[2] as Boolean
                // A channel full info that arrives without participants keeps the participant list
                // already held, so replacing chatFull does not drop it.
                if (this.chatFull is TLRPC.TL_channelFull && chatFullInfo.participants == null) {
                    chatFullInfo.participants = this.chatFull!!.participants
                }

                this.chatFull = chatFullInfo
                // The game is re-derived only when the new info has at least one tag code. With an
                // empty list, the previous groupGame stays.
                if (chatFull!!.tagCodes.size > 0) {
                    groupGame = ChatObject.getGroupGame(currentAccount, chatFull)
                }
                val currentChat = messagesController.getChat(chatId)
                if (currentChat != null) {
                    chat = currentChat
                }
                recomputeRows()
                // Posting through listView runs the refresh on the UI thread. Before createView,
                // listView is null and nothing is posted, but the adapter created later reads the
                // new rowCount anyway.
                listView?.post {
                    adapter?.notifyDataSetChanged()
                }

            }
        } else if (id == NotificationCenter.updateInterfaces) {
            // The mask is tested bit by bit. 0x4000 reloads full chat info and 0x2000 recomputes
            // rows and refreshes everything. Example: mask 8 matches neither, falls to the else
            // branch, and refreshes only the avatar and title rows. Mask 0x4000 alone reloads but
            // refreshes no row.
            val mask = args[0] as Int
            if (chatId != 0) {
                chat = messagesController.getChat(chatId)
                if (0x4000 and mask != 0) {
                    messagesController.loadFullChat(chatId, 0, true)
                }
                if (0x2000 and mask != 0) {
                    recomputeRows()
                    listView?.post {
                        adapter?.notifyDataSetChanged()
                    }
                } else if (0x2000 and mask != 0 || 8 and mask != 0 || 0x10 and mask != 0 || 0x20 and mask != 0 || 4 and mask != 0) {
                    adapter?.notifyItemChanged(avatarRow)
                    adapter?.notifyItemChanged(titleRow)
                }
            }
        } else if (id == NotificationCenter.chatSettingsChanged) {
            // Ignored until full info is loaded, because both actions write into chatFull.
            // Expected args are the peer, the action code and the payload.
            if (chatFull == null) {
                return
            }
            if (args.size > 2) {
                val peer = args[0]
                // The event applies only to this chat. A megagroup is matched by channel_id, a
                // basic group by chat_id, and a channel by either (this screen sends it as a chat).
                if (peer is TLRPC.InputPeer) {
                    if (ChatObject.isMegagroup(chat)) {
                        if (peer.channel_id != chat!!.id) {
                            return
                        }
                    } else if (ChatObject.isChannel(chat)) {
                        if (peer.channel_id != chat!!.id && peer.chat_id != chat!!.id) {
                            return
                        }
                    } else if (peer.chat_id != chat!!.id) {
                        return
                    }

                    val action = args[1] as Int
                    // Action 1 replaces the tag codes, persists them, re-derives the game and
                    // refreshes the tags and location rows, because the game shown there comes
                    // from the tags. Action 2 stores and persists the geo point and refreshes the
                    // convert row. Any other action code is ignored.
                    when (action) {
                        1 -> {
                            val tags = args[2] as ArrayList<Int>
                            chatFull!!.tagCodes = tags
                            messagesStorage.saveChatFull(chatFull, false)
                            groupGame = ChatObject.getGroupGame(currentAccount, chatFull)
                            adapter?.notifyItemChanged(tagsRow)
                            adapter?.notifyItemChanged(locationRow)
                        }
                        2 -> {
                            val geoPoint = args[2] as TLRPC.ChatLocation
                            // Rows are not recomputed here. A new geo point therefore changes the
                            // convert row's label but does not swap it for a location row until
                            // the next recomputeRows.
                            chatFull!!.geoPoint = geoPoint
                            messagesStorage.saveChatFull(chatFull, false)
                            adapter?.notifyItemChanged(convertRow)
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.chatNickChanged) {
            // Nicknames are kept only on channel full info, so the event is dropped for other
            // full-info types. args[0] is the new nickname.
            if (chatFull is TLRPC.TL_channelFull) {
                val nickName = args[0] as String
                (chatFull as TLRPC.TL_channelFull).nick_name = nickName
                adapter?.notifyItemChanged(nickRow)
            }
        } else if (id == NotificationCenter.channelExpansionUpdated) {
            // Rows are recomputed because the statistics row appears only once channelExpansion is
            // non-null. The refresh is not posted, so it runs on whatever thread delivers the
            // event.
            channelExpansion = args[0] as ApiTypes.ChannelExpansion
            recomputeRows()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only RESULT_OK results are handled. The ringtone request code is the sound row's position at
     * launch, so matching depends on soundRow being unchanged when the result arrives. That same
     * value also names the row to refresh.
     */
    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == soundRow) {
                val uri = data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                var name: String? = null
                if (uri != null) {
                    val ringtone = RingtoneManager.getRingtone(this.parentActivity, uri)
                    if (ringtone != null) {
                        // The default notification URI is shown as the localized default label
                        // rather than the ringtone's own title. The Ringtone object is only needed
                        // for its title, so it is stopped right after.
                        if (uri == Settings.System.DEFAULT_NOTIFICATION_URI) {
                            name = LocaleController.getString("SoundDefault", R.string.SoundDefault)
                        } else {
                            name = ringtone.getTitle(this.parentActivity)
                        }
                        ringtone.stop()
                    }
                }
                // When the picker returns no URI or no playable ringtone, both keys are stored as
                // "NoSound". The sound row shows the localized NoSound text when
                // notificationsController.globalSound equals that value.
                val editor = AppConfig.forAccount(currentAccount).getPreferences().edit()
                if (requestCode == soundRow) {
                    if (name != null && uri != null) {
                        editor.putString("GlobalSound", name)
                        editor.putString("GlobalSoundPath", uri.toString())
                    } else {
                        editor.putString("GlobalSound", "NoSound")
                        editor.putString("GlobalSoundPath", "NoSound")
                    }
                    editor.apply()
                    adapter?.notifyItemChanged(requestCode)
                }
            } else if (requestCode == 13 || requestCode == 14) {
                // result of the avatar picker
                avatarPicker?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("editGroupInfo", R.string.editGroupInfo))

        actionBar.createMenu()

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Menu id -1 is the only id handled; it closes this fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Profile-style placeholder built from the chat. The avatar cell shows it when the chat has no
     * photo and uses it as fallback while a photo loads.
     */
    private fun setupImageLoader() {
        imageLoader = AvatarDrawable()
        imageLoader!!.setProfile(true)
        imageLoader?.setInfo(chat)
    }

    private fun setupListView(context: Context, layout: FrameLayout) {
        listView = RecyclerListView(context, null, null).apply {
            setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
            layoutManager = LinearLayoutManager(context)
        }

        adapter = GroupInfoAdapter(context)
        listView?.adapter = adapter
        // Every tap is resolved by position in onRowClick. Rows reported as not enabled by the
        // adapter's isEnabled are excluded from selection.
        listView?.setOnItemClickListener(RecyclerListView.OnItemClickListener { view, position ->
            onRowClick(position, view)
        })

        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
    }

    /**
     * The when branches compare against the row fields. Hidden rows hold -1 and never match, and
     * each visible row got a distinct rowCount value, so at most one branch applies.
     */
    private fun onRowClick(position: Int, view: View?) {
        when {
            position == avatarRow -> showAvatarMenu()
            position == titleRow -> showTitleEditor()
            position == notifyRow -> toggleNotify(view)
            // Tags cannot be edited for geo chats, and showTagsEditor further requires
            // canEditInfo.
            position == tagsRow -> if (!ChatObject.isGeoChat(chatFull)) showTagsEditor()
            position == soundRow -> openRingtonePicker()
            position == convertRow -> when {
                // Only the creator can convert the group. Any connection state other than 3 shows
                // the InternetError alert instead of sending the request.
                !ChatObject.isCreator(chat) -> return
                connectionsManager.connectionState != 3 -> showAlert(
                    LocaleController.getString(
                        "InternetError",
                        R.string.InternetError
                    )
                )
                else -> {
                    // Megagroups are addressed as channels and other groups as chats, each with
                    // the chat's access hash.
                    val inputPeer: TLRPC.InputPeer = if (ChatObject.isMegagroup(chat)) {
                        val channel = TLRPC.TL_inputChannel().apply {
                            channel_id = chat!!.id
                            access_hash = chat!!.access_hash
                        }
                        channel
                    } else {
                        val group = TLRPC.TL_inputChat().apply {
                            chat_id = chat!!.id
                            access_hash = chat!!.access_hash
                        }
                        group
                    }
                    // If args[0] is TL_boolTrue, the location picker opens so the creator can
                    // choose a place. Any other reply shows the geo-group count limit toast.
                    messagesController.convertToGeoGroup(inputPeer) { args ->
                        if (args[0] is TLRPC.TL_boolTrue) {
                            openLocationPicker()
                        } else {
                            AndroidUtilities.showToast(LocaleController.getString("GeoGroupCountLimit", R.string.GeoGroupCountLimit))
                        }
                    }
                }
            }
            position == nickRow -> showNickEditor()
            position == aboutRow -> showAboutEditor()
            // Only the creator can pick a game, and only when canSetGroupGame allows it. The pick
            // is shown locally at once, then sent as a one-item tag list holding the game code,
            // addressed as a channel for megagroups and as a chat otherwise.
            position == locationRow -> if (ChatObject.isCreator(chat) && ChatObject.canSetGroupGame(chatFull)) {
                val bundle = Bundle()
                bundle.putBoolean("editGroupFlag", true)
                val gameFragment = GameTypeSelectFragment(bundle)
                gameFragment.setDelegate { game ->
                    groupGame = game
                    AndroidUtilities.runOnUIThread { adapter?.notifyItemChanged(locationRow) }
                    val channel: TLRPC.InputPeer = if (ChatObject.isMegagroup(chat)) TLRPC.TL_inputChannel().apply {
                        channel_id = chat!!.id
                        access_hash = chat!!.access_hash
                    } else TLRPC.TL_inputChat().apply {
                        chat_id = chat!!.id
                        access_hash = chat!!.access_hash
                    }
                    val inputList = ArrayList<Int>()
                    inputList.add(game.code)
                    messagesController.setChatTags(channel, inputList)
                }
                presentFragment(gameFragment)
            }
            else -> {
            }

        }
    }

    /**
     * Menu labels and action codes are collected side by side, so the tapped index maps to a fixed
     * code 0 to 3 even when the view and delete items are left out. Example: without a full photo
     * the codes are [0, 2], so tapping the second item (which = 1) runs code 2 and opens the
     * gallery.
     */
    private fun showAvatarMenu() {
        val chatInfo = messagesController.getChat(chatId)
        // View and delete need both a big photo on the chat and a known small location.
        val full = chatInfo?.photo?.photo_big != null && avatarLocation != null
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        val items = ArrayList<CharSequence>()
        val actions = ArrayList<Int>()

        MenuItemHelper.addItem(
            "FromCamera", R.string.FromCamera, items, 0, actions
        )
        if (full) {
            MenuItemHelper.addItem(
                "OpenPic", R.string.OpenPic, items, 1, actions
            )
        }

        MenuItemHelper.addItem(
            "SelectPic", R.string.SelectPic, items, 2, actions
        )

        if (full) {
            MenuItemHelper.addItem(
                "DeleteHead", R.string.DeleteHead, items, 3, actions
            )
        }

        builder.setItems(items.toTypedArray()) { _, which ->
            when (actions[which]) {
                0 -> avatarPicker?.openCamera()
                1 -> if (full) {
                    PhotoViewer.getInstance().setParentActivity(parentActivity)
                    PhotoViewer.getInstance()
                        .openPhoto(chatInfo!!.photo.photo_big, photoViewerListener)
                }
                2 -> avatarPicker?.openGallery()
                // Clears the local photo state, shows the 50_50 placeholder and calls
                // uploadChatPhoto with a null file.
                3 -> {
                    avatarLocation = null
                    avatarPhoto = null
                    avatarView?.setFilteredImage("50_50", imageLoader)
                    messagesController.uploadChatPhoto(chatId, null)
                }
            }
        }
        val dialog = builder.create()
        showDialog(dialog)
        dialog.show()
    }

    /**
     * Preselects the current sound. A stored "NoSound" passes a null existing URI. An empty stored
     * path falls back to the system default's path. A path equal to that default passes the
     * canonical DEFAULT_NOTIFICATION_URI, and any other value is parsed as a URI.
     */
    private fun openRingtonePicker() {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(
            RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        )
        val canonicalUri: Uri? = Settings.System.DEFAULT_NOTIFICATION_URI
        val defaultPath = canonicalUri?.path

        var currentSound: String? = notificationsController.globalSoundPath
        if (currentSound.isNullOrEmpty()) {
            currentSound = defaultPath
        }
        val existingUri: Uri? = if (currentSound == null || currentSound == "NoSound") {
            null
        } else if (currentSound == defaultPath) {
            canonicalUri
        } else {
            Uri.parse(currentSound)
        }

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri)
        // soundRow doubles as the request code that onActivityResultFragment matches.
        startActivityForResult(intent, soundRow)
    }

    /**
     * Resets every row to -1, then assigns positions in display order, with bare rowCount
     * increments leaving spacer positions. Example for an admin of a non-geo megagroup with about
     * text and no username row: avatar 0, title 1, nick 2, spacer 3, tags 4, convert 5, about 6,
     * about cell 7, spacer 8, notify 9, sound 10, spacers 11 and 12, so rowCount is 13.
     */
    private fun recomputeRows() {
        avatarRow = -1
        titleRow = -1
        nickRow = -1
        aboutRow = -1
        aboutCellRow = -1
        tagsRow = -1
        locationRow = -1
        convertRow = -1
        unusedRow4 = -1
        notifyRow = -1
        soundRow = -1
        usernameRow = -1
        unusedRow5 = -1
        unusedRow2 = -1
        unusedRow1 = -1
        unusedRow3 = -1
        unusedRow6 = -1
        expansionRow = -1

        rowCount = 0

        // When there is no chat, or the user is no longer in it, rowCount stays 0 and the list is
        // empty.
        if (chatId > 0 && chat != null && !ChatObject.isNotInChat(chat)) {
            if (ChatObject.isAdmin(chat)) {
                avatarRow = rowCount++
                titleRow = rowCount++
            }

            nickRow = rowCount++
            rowCount += 1

            if (ChatObject.isChannel(chat)) {
                if (ChatObject.isChannel(chat) && !chat?.username.isNullOrEmpty()) {
                    usernameRow = rowCount++
                }
            }

            if (ChatObject.isAdmin(chat)) {
                tagsRow = rowCount++
                if (ChatObject.isGeoChat(chatFull) && ChatObject.hasGeoLocation(chat, chatFull)) {
                    locationRow = rowCount++
                } else if (!ChatObject.isGeoChat(chatFull)) {
                    convertRow = rowCount++
                }
                if (ChatObject.isMegagroup(chat)) {
                    aboutRow = rowCount++
                    if (!chatFull?.about.isNullOrEmpty()) {
                        aboutCellRow = rowCount++
                    }
                }
                rowCount++
            }

            notifyRow = rowCount++
            soundRow = rowCount++
            rowCount += 1
            rowCount += 1
            // Statistics are shown only to plain members and only after channelExpansion has
            // arrived.
            if (chat != null && !ChatObject.isCreator(chat) && !ChatObject.isAdmin(chat) && channelExpansion != null) {
                expansionRow = rowCount++
            }
        }
    }

    /**
     * Clicks on anything other than a SwitchTextCell are ignored. The value returned by
     * toggleDialogNotifications for the negated chat id becomes the switch state.
     */
    private fun toggleNotify(view: View?) {
        if (view !is SwitchTextCell) {
            return
        }
        val changed = notificationsController.toggleDialogNotifications(-chatId.toLong())
        view.setChecked(changed)


    }

    /**
     * Preselects the current tag codes. The choice is sent by GroupTagsCallback, and
     * chatFull.tagCodes changes here only when a chatSettingsChanged event with action 1 arrives.
     */
    private fun showTagsEditor() {
        if (!ChatObject.canEditInfo(chat)) {
            return
        }
        val fragment = TagSelectFragment()
        fragment.selectionListener = GroupTagsCallback(fragment)
        fragment.selectMode = TagSelectFragment.SelectMode.FOR_EDIT
        if (chatFull != null) {
            fragment.addSelectedCodes(chatFull!!.tagCodes)
        }
        presentFragment(fragment)
    }

    /**
     * The editor is configured through Bundle keys: at most 20 characters and an empty value
     * allowed. The trimmed text is sent for the current user, and the nick row updates when
     * chatNickChanged arrives.
     */
    private fun showNickEditor() {
        val args = Bundle()
        args.putString("title", LocaleController.getString("myNickInGroup", R.string.myNickInGroup))
        args.putInt("maxLength", 20)
        args.putString(
            "menuItemText", LocaleController.getString("Done", R.string.Done)
        )
        args.putBoolean("canEmpty", true)
        if (chatFull is TLRPC.TL_channelFull) {
            args.putString("defaultText", (chatFull as TLRPC.TL_channelFull).nick_name)
        }

        val fragment = GreetingFragment(null, null)
        fragment.inputCallback = object : GreetingFragment.InputCallback {
            override fun onResult(text: String) {
                messagesController.changeChatNickname(chatId, userConfig.clientUserId, text.trim())

            }
        }

        fragment.arguments = args
        presentFragment(fragment)
    }


    /**
     * Allows up to 255 characters with line breaks. On a changed value, chatFull is updated first
     * and rows are recomputed, so the about cell appears or disappears with the text before the
     * request is sent. If chatFull is still null, null differs from any text, so the request goes
     * out with a null chatFull and nothing is stored locally.
     */
    private fun showAboutEditor() {
        val args = Bundle()
        args.putString(
            "title", LocaleController.getString("groupAbout", R.string.groupAbout)
        )
        args.putInt("maxLength", 255)
        args.putString(
            "menuItemText", LocaleController.getString("Done", R.string.Done)
        )
        args.putBoolean("breakLine", true)
        if (chatFull is TLRPC.TL_channelFull) {
            args.putString("defaultText", (chatFull as TLRPC.TL_channelFull).about)
        }

        val fragment = GreetingFragment(null, null)
        fragment.inputCallback = object : GreetingFragment.InputCallback {
            override fun onResult(text: String) {
                if (chatFull?.about != text) {
                    chatFull?.about = text
                    recomputeRows()
                    adapter?.notifyDataSetChanged()
                    messagesController.changeChatAbout(chatId, text, chatFull)
                }

            }
        }
        fragment.arguments = args

        presentFragment(fragment)
    }

    /**
     * Reached after a successful geo-group conversion and requires canEditInfo. With
     * finishAfterSelect false, the delegate closes the picker itself. A null selection sends an
     * empty VenueAddress. chatFull.geoPoint changes here only through chatSettingsChanged action
     * 2.
     */
    private fun openLocationPicker() {
        if (!ChatObject.canEditInfo(chat)) {
            return
        }
        val fragment = MomentLocationActivity(null)
        val bundle = Bundle()
        bundle.putBoolean("finishAfterSelect", false)
        fragment.arguments = bundle
        fragment.locationDelegate = MomentLocationActivity.OnLocationSelectedListener locationDelegate@{ info ->
            fragment.finishFragment()

            if (chat == null) {
                return@locationDelegate
            }
            val geoPoint: TLRPC.ChatLocation = TlTypes.VenueAddress()
            if (info != null) {
                geoPoint.name = info.name
                geoPoint.address = info.address
                geoPoint.lat = info.lat
                geoPoint._long = info.lng
            }

            val inputPeer: TLRPC.InputPeer = if (ChatObject.isMegagroup(chat)) {
                val channel = TLRPC.TL_inputChannel().apply {
                    channel_id = chat!!.id
                    access_hash = chat!!.access_hash
                }
                channel
            } else {
                val group = TLRPC.TL_inputChat().apply {
                    chat_id = chat!!.id
                    access_hash = chat!!.access_hash
                }
                group
            }
            messagesController.setChatLocation(inputPeer, geoPoint)
        }
        presentFragment(fragment)
    }

    /**
     * Title limited to 32 characters. The title row reads chat.title, so the row changes only once
     * chat is re-read, for example on updateInterfaces.
     */
    private fun showTitleEditor() {
        val args = Bundle()
        args.putString("title", LocaleController.getString("GroupsName", R.string.GroupsName))
        args.putInt("maxLength", 32)
        args.putString("menuItemText", LocaleController.getString("Done", R.string.Done))
        args.putString("defaultText", chat?.title)

        val fragment = GreetingFragment(null, null)
        fragment.inputCallback = object : GreetingFragment.InputCallback {
            override fun onResult(text: String) {
                messagesController.changeChatTitle(chatId, text)
            }
        }
        fragment.arguments = args
        presentFragment(fragment)
    }

    /**
     * Supplies the avatar cell to PhotoViewer as the origin of the opening animation and makes the
     * avatar image visible again when the viewer hides.
     */
    private val photoViewerListener = object : PhotoViewer.PhotoViewerListener() {
        override fun willHidePhotoViewer() {
            avatarView?.imageReceiver?.setVisible(true, true)
        }

        override fun getPlaceForPhoto(
            messageObject: MessageObject?,
            fileLocation: TLRPC.FileLocation?,
            index: Int
        ): PhotoViewer.PlaceProviderObject? {
            if (fileLocation == null) {
                FileLog.d("fileLocation is null")
                return null
            }

            val photoBig = if (chatId != 0) messagesController.getChat(chatId)?.photo?.photo_big else null
            // The cell is returned only when the requested location is the chat's current big
            // photo, matched on local_id, volume_id and dc_id. Any other location yields null.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                val view = avatarView
                if (view != null) {
                    val coordinates = IntArray(2)
                    view.getLocationInWindow(coordinates)
                    val object1 = PhotoViewer.PlaceProviderObject()
                    object1.viewX = coordinates[0]
                    object1.viewY = coordinates[1]
                    object1.parentView = view
                    object1.imageReceiver = view.imageReceiver

                    if (chatId != 0) {
                        // The dialog id is the negated chat id, the same convention the
                        // notification calls use.
                        object1.dialogId = (-chatId).toLong()
                    }

                    object1.thumb = object1.imageReceiver?.bitmap
                    FileLog.d("object.thumb:" + object1.thumb)
                    object1.index = -1
                    object1.radius = view.imageReceiver.roundRadius
                    object1.scale = view.scaleX
                    return object1
                }
            }
            FileLog.d("photoBig is null")
            return null
        }
    }

    /**
     * Closes the tag editor before sending, and drops the selection if chat is null. Megagroups
     * are addressed as channels and other groups as chats, with the access hash.
     */
    private inner class GroupTagsCallback(private val tagFragment: TagSelectFragment?) :
        TagSelectFragment.SelectionListener {
        override fun onSelected(resultTags: ArrayList<Int>) {
            tagFragment?.finishFragment()
            if (chat == null) {
                return
            }
            val inputPeer: TLRPC.InputPeer = if (ChatObject.isMegagroup(chat)) {
                val channel = TLRPC.TL_inputChannel()
                channel.channel_id = chat!!.id
                channel.access_hash = chat!!.access_hash
                channel

            } else {
                val group = TLRPC.TL_inputChat()
                group.chat_id = chat!!.id
                group.access_hash = chat!!.access_hash
                group
            }
            messagesController.setChatTags(inputPeer, resultTags)
        }
    }

    private inner class GroupInfoAdapter(private val context: Context) :
        RecyclerListView.SelectionAdapter() {

        /**
         * Spacers, the about text and the statistics row report as not enabled. Every other built
         * row is selectable (the tags row opens the tag editor, see onRowClick).
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // holder can be null, in which case position is null and matches no row, so the row
            // counts as enabled.
            val position = holder?.adapterPosition
            return !(holder != null && holder.itemViewType == -1 || position == aboutCellRow || position == expansionRow)
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * The view type numbers match getItemViewType. If building a cell throws, a bare View is
         * returned so RecyclerView still gets a holder. The casts in onBindViewHolder then fail
         * and are caught there.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            try {
                val view: View
                when (viewType) {
                    0 -> view = ImageTextLabelCell(context).apply {
                        setTextSizeSp(AndroidUtilities.dpFont(30))
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)
                        )
                    }
                    1 -> view = TextSettingsCell(context).apply {
                        setMinHeight(AndroidUtilities.dp(49f))
                        setTextSize(AndroidUtilities.dpFont(30))
                        setValueTextSize(AndroidUtilities.dpFont(30))
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)
                        )
                    }
                    2 -> view = GroupInfoView(context).apply {
                        setLabelTextSize(AndroidUtilities.dpFont(30))
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)
                        )
                    }
                    3 -> view = ExpandableTextCell(context).apply {
                        contentView.setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP,
                            AndroidUtilities.dpFont(30).toFloat()
                        )
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
                    4 -> view = SwitchTextCell(context).apply {
                        setFixedHeight(AndroidUtilities.dp(49f))
                        setTitleTextSize(AndroidUtilities.dpFont(30))
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)
                        )
                    }
                    5 -> view = StatsRow(context).apply {
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
                    // The avatar row's cell, whose image view onBindViewHolder takes over as
                    // avatarView.
                    6 -> view = TextSettingsCell(context).apply {
                        setHeight(AndroidUtilities.dp(49f))
                        setTextSize(AndroidUtilities.dpFont(30))
                        setValueTextSize(AndroidUtilities.dpFont(30))
                        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)
                        )
                    }
                    else -> view = EmptyCell(context).apply {
                        setHeight(AndroidUtilities.dp(10f))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    }
                }
                return RecyclerListView.ListHolder(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return RecyclerListView.ListHolder(View(context))
        }

        /**
         * Binds by view type, then by row position. Exceptions are caught and printed, so a cell
         * whose bind fails keeps whatever it showed before.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            try {
                when (holder.itemViewType) {
                    1 -> {
                        val settingsCell = holder.itemView as TextSettingsCell
                        when (i) {
                            titleRow -> {
                                val title = chat?.title
                                if (title.isNullOrEmpty()) {
                                    settingsCell.setTextAndValueAndIcon(
                                        LocaleController.getString(
                                            "GroupsName",
                                            R.string.GroupsName
                                        ), "", R.drawable.btn_menulist_arrow_r, true
                                    )
                                } else {
                                    val text = LocaleController.getString(
                                        "GroupsName",
                                        R.string.GroupsName
                                    )
                                    settingsCell.setTextAndValueAndIcon(
                                        text,
                                        chat!!.title!!,
                                        R.drawable.btn_menulist_arrow_r,
                                        true
                                    )
                                }
                            }
                            nickRow -> if (chatFull is TLRPC.TL_channelFull) {
                                val text = LocaleController.getString("myNickInGroup", R.string.myNickInGroup)
                                settingsCell.setTextAndValueAndIcon(
                                    text,
                                    (chatFull as TLRPC.TL_channelFull).nick_name,
                                    R.drawable.btn_menulist_arrow_r,
                                    false
                                )
                            } else {
                                val text = LocaleController.getString("myNickInGroup", R.string.myNickInGroup)
                                settingsCell.setTextAndValueAndIcon(
                                    text,
                                    "",
                                    R.drawable.btn_menulist_arrow_r,
                                    false
                                )
                            }
                            soundRow -> {
                                var value: String? = notificationsController.globalSound
                                if (value == "NoSound") {
                                    value = LocaleController.getString("NoSound", R.string.NoSound)
                                }
                                settingsCell.setTextAndValue(
                                    LocaleController.getString(
                                        "Sound",
                                        R.string.Sound
                                    ), value, false
                                )
                            }
                            aboutRow -> {
                                val text = LocaleController.getString("", R.string.groupAbout)
                                settingsCell.setTextAndIcon(text, R.drawable.btn_menulist_arrow_r, false)
                            }
                        }
                    }
                    0 -> {
                        val labelCell = holder.itemView as ImageTextLabelCell
                        labelCell.setTextSizeSp(AndroidUtilities.dpFont(30))
                        if (i == locationRow) {
                            // unbound is true when no game is bound, and the label then falls back
                            // to the localized "Unbound" text.
                            val unbound = groupGame == null
                            val text = groupGame?.name
                                ?: LocaleController.getString("Unbound", R.string.Unbound)
                            labelCell.setRightText(true, unbound, text)
                        } else if (i == convertRow) {
                            // The label comes from full info. The creator flag and the geo-group
                            // count limit are passed along with it.
                            labelCell.setLocation(
                                ChatObject.getGeoChatLabel(chatFull),
                                true,
                                false,
                                ChatObject.isCreator(chat),
                                messagesController.geoGroupCountLimit
                            )
                        }
                    }
                    2 -> {
                        val infoCell = holder.itemView as GroupInfoView
                        when (i) {
                            tagsRow -> infoCell.updateGroup(
                                ChatObject.getGroupInfoLabel(chatFull),
                                ChatObject.canEditInfo(chat) && !ChatObject.isGeoChat(chatFull)
                            )
                        }
                    }
                    3 // about cell
                    -> {
                        val aboutCell = holder.itemView as ExpandableTextCell
                        // Collapses runs of three or more newlines down to two. The loop is needed
                        // because one replace pass can leave triples. Example: five newlines
                        // become four after one pass, then three, then two.
                        var about = if (chatFull != null) chatFull!!.about else ""
                        while (about.contains("\n\n\n")) {
                            about = about.replace("\n\n\n", "\n\n")
                        }
                        val strBuilder = SpannableString.valueOf(about)
                        val aboutText = strBuilder.toString()
                        aboutCell.setContent(EmojiParser.parseEmoji(aboutText, this@GroupInfoEditActivity))
                    }
                    4 -> {
                        val checkCell = holder.itemView as SwitchTextCell
                        if (i == notifyRow) {
                            // Reads the enabled state with the same negated chat id that
                            // toggleNotify uses.
                            val checked = notificationsController.isNotificationEnabled(-chatId.toLong())
                            checkCell.setTextChecked(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), checked, true)
                        }
                    }
                    5 -> {
                        val dataCell = holder.itemView as StatsRow
                        // Values are set only when statistics exist. recomputeRows adds this row
                        // only in that case anyway.
                        if (channelExpansion != null) {
                            dataCell.setYesterdayValue(channelExpansion!!.message_count)
                            dataCell.setRate(channelExpansion!!.male_female_ratio)
                            dataCell.setAgeValue(channelExpansion!!.average_age)
                        }
                    }
                    6 -> {
                        val avatarCell = holder.itemView as TextSettingsCell
                        // avatarView is reassigned to the image view of whichever avatar-type cell
                        // was bound last, and hidden unless that cell is the avatar row.
                        // PhotoViewer and the photo callbacks use this field.
                        avatarView = avatarCell.imageView
                        avatarView?.visibility = View.GONE
                        if (i == avatarRow) {
                            avatarView?.visibility = View.VISIBLE
                            if (chat?.photo != null) {

                                avatarLocation = chat?.photo?.photo_small
                                avatarView?.setImageWithThumb(avatarLocation, "30_30", imageLoader)
                            } else {
                                avatarView?.setImageDrawable2(imageLoader)
                            }
                            val text = LocaleController.getString("Avatar", R.string.Avatar)
                            avatarCell.setTextAndDivider(text, true)
                            avatarCell.setShowAvatarIcon(true)
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Maps a position to its cell type, and the first matching branch wins. Positions matching
         * no visible row, including spacers, give -1 and become EmptyCell. Because hidden rows are
         * -1 and positions are never negative, hidden rows never capture a position.
         */
        override fun getItemViewType(position: Int): Int {
            when (position) {
                convertRow, locationRow -> return 0
                titleRow, nickRow, soundRow, soundRow, aboutRow -> return 1
                tagsRow -> return 2
                aboutCellRow -> return 3 // about cell
                notifyRow -> return 4
                expansionRow -> return 5
                avatarRow -> return 6
                else -> return -1
            }
        }
    }

}
