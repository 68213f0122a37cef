/*
 * Shows a settings screen about one other user as a single RecyclerView. Its rows cover moments
 * privacy, the star and mute switches, blacklist, report, secret-chat lifetime and key, shortcut,
 * note, common groups, auto-delete, clearing history and removing the contact. onFragmentCreate
 * reads the user and an optional secret-chat dialog id from the arguments, registers
 * NotificationCenter observers and schedules the first load of the moments settings. createView
 * computes every row position in updateRows before building the list, and ProfileAdapter and
 * onRowClicked both compare positions against those same row fields. The two moments switches edit
 * the shared settings object and send it back through saveSettingsRequest, while incoming
 * notifications refresh single rows or rebuild the whole layout.
 */
package org.welnovel.ui.chat

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.MomentsProtoController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.DeleteDialogParam
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.AutoDeleteFragment
import org.welnovel.ui.EditNameFragment
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.CommonGroupsFragment
import org.welnovel.ui.EditNoteFragment
import org.welnovel.ui.NoOpErrorListener
import org.welnovel.ui.Cells.CheckBoxCell2
import org.welnovel.ui.Cells.EmptyCell
import org.welnovel.ui.Cells.UserProfileCell
import org.welnovel.ui.Cells.TextDetailCell_New
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.EncryptionKeyDrawable
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.SnackView
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.moment.db.dbmodel.SettingDM
import org.welnovel.ui.nearby.DistanceFormatter
import srv.contact.ContactManager

/**
 * The observers added in onFragmentCreate through registerNotifications are removed in
 * onFragmentDestroy through registerListeners, so both methods must list the same event ids.
 */
class UserProfileFragment(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    

    /**
     * Both stay null until createView runs; callbacks that can arrive earlier reach them through
     * ?. only.
     */
    private var recyclerView: RecyclerListView? = null
    private var adapter: RecyclerListView.SelectionAdapter? = null
    /**
     * Mirrors the "don't view their moments" switch: set when that row is bound and flipped by
     * toggleNotView, which reads it to decide between removing and adding the id.
     */
    private var isDontShowTa = false
    /**
     * Mirrors the "don't let them see my moments" switch in the same way, for toggleInvisible and
     * the invisible list.
     */
    private var isDontShowToTa = false
    /**
     * Total adapter positions, spacer positions included, returned by getItemCount; rebuilt from
     * zero by updateRows.
     */
    private var rowCount = 0
    /**
     * Read from messagesController.blockedUsers in onFragmentCreate and again on each
     * blockedUsersDidLoad; the blacklist switch is bound from it.
     */
    private var isBlocked = false
    /**
     * Taken from the "privateBanned" argument; when true, updateRows leaves out the blacklist row.
     */
    private var isPrivateBanned = false
    private var currentUser: TLRPC.User? = null
    private var userFull: TLRPC.UserFull? = null
    /**
     * Star state chosen by the last click, applied to the server by notifyLater 200 ms later.
     */
    private var isMuted = false
    /**
     * From the "user_id" argument; 0 makes onFragmentCreate fail.
     */
    private var userId = 0


    /**
     * From the "dialog_id" argument; a nonzero value carries a secret-chat id in its upper 32
     * bits. When it is 0, the notification and clear-history code fall back to userId.
     */
    private var dialogId: Long = 0
    /**
     * Secret chat looked up from dialogId; when non-null, updateRows adds the lifetime and key
     * rows and drops the auto-delete row.
     */
    private var peer: TLRPC.EncryptedChat? = null

    /**
     * Moments privacy settings of the logged-in account, null until the first load; both moments
     * toggles do nothing while it is null. Its notView and invisible strings are user-id lists
     * read with AndroidUtilities.parseIntList.
     */
    private var settings: SettingDM? = null
    /**
     * Bottom bar created in createView and used to report the result of clearing history.
     */
    private var snackView: SnackView? = null
    private val tag = "ProfileSettingActivity"

    /**
     * One builder reused for every save. Each toggle sets userId, notView, invisible, visibleRange
     * and strangerView again before sending, so values left by an earlier toggle are overwritten.
     */
    private var privateSettingBuilder: ContactManager.ContactSettings.Builder = ContactManager.ContactSettings.newBuilder()

    // 朋友圈相关
    /** 朋友圈来源  */
    private var rowSource = -1
    /** 设为星标朋友  */
    private var rowNotify = -1
    /** 不看他朋友圈  */
    private var rowDontShowTa = -1
    /** 不让他看我的朋友圈  */
    private var rowDontShowToTa = -1
    /** 黑名单  */
    private var rowBlacklist = -1
    /** 投诉  */
    private var rowReport = -1
    /** 消息存活时间  */
    private var rowSharedMedia = -1
    /** 加密密钥  */
    private var rowOpenChat = -1
    /** 创建快捷方式  */
    private var rowShortcut = -1
    /** 消息通知  */
    private var rowMessageNotifications = -1
    /** 共同的群  */
    private var rowCommonGroups = -1

    /**
     * Also the row refreshed when userInfoDidChange reports bit 1 of its mask.
     */
    private var rowEditNote = -1
    /** 显示昵称  */
    private var rowNickname = -1
    /** 清空聊天记录  */
    private var rowClearHistory = -1
    /** 阅后即焚  */
    private var rowAutoDelete = -1
    /** 删除好友  */
    private var rowDeleteContact = -1


    /**
     * Returns null when settings is missing or its notView string is null or empty. Otherwise it
     * keeps only the ids for which messagesController.getUser finds a cached user. Example:
     * notView parsing to [5, 9] with only user 9 cached yields [9].
     */
    private fun getNotViewList(): ArrayList<Int>? {
        if (settings?.notView.isNullOrEmpty()) {
            return null
        }
        // parseIntList returns a fresh ArrayList here; settings itself is not modified.
        val notViewList: ArrayList<Int> = AndroidUtilities.parseIntList(this.settings?.notView)
        val list = ArrayList<Int>()
        notViewList.forEach {
            messagesController.getUser(it)?.let { user ->
                list.add(it)
            }
        }
        return list
    }

    /**
     * Same filtering as getNotViewList, applied to the invisible string; it feeds the "don't let
     * them see my moments" switch.
     */
    private fun getInvisibleList(): ArrayList<Int>? {
        if (settings?.invisible.isNullOrEmpty()) {
            return null
        }
        val invisibleList: ArrayList<Int> = AndroidUtilities.parseIntList(this.settings?.invisible)
        val list = ArrayList<Int>()
        invisibleList.forEach {
            messagesController.getUser(it)?.let { user ->
                list.add(it)
            }
        }
        return list
    }



    /**
     * Must run after createView has set fragmentView to a FrameLayout, because the list is added
     * to it by cast, filling it completely. It also relies on updateRows having run first so the
     * adapter sees rowCount.
     */
    private fun setupListView(context: Context) {
        recyclerView = RecyclerListView(context, null, null)
        recyclerView!!.setBackgroundColor(Theme.getColor("discoveryBackground"))
        (fragmentView as FrameLayout).addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // Clicks arrive with the adapter position, which onRowClicked compares against the row
        // fields.
        recyclerView!!.setOnItemClickListener { view, position -> onRowItemClick(view, position) }
        adapter = ProfileAdapter(context)
        recyclerView!!.adapter = adapter
    }

    private fun onRowItemClick(view: View, position: Int) {
        onRowClicked(view, position)
    }

    /**
     * Requests the settings of the logged-in account (clientUserId), not of the shown user. Both
     * success callbacks store the result and redraw the whole list; errors are only logged by
     * ProfileLoadErrorHandler.
     */
    private fun loadSettings() {
        MomentsProtoController.getInstance(currentAccount).loadPrivacySettings(
                userConfig.clientUserId,
                MomentsProtoController.SettingCallback {
                    this@UserProfileFragment.settings = it
                    // The redraw is moved to the UI thread and then queued through
                    // recyclerView.post. If the view does not exist yet, ?. skips it, and
                    // createView binds from the stored settings later.
                    AndroidUtilities.runOnUIThread { recyclerView?.post { adapter?.notifyDataSetChanged() } }
                },
                MomentsProtoController.SettingCallback {
                    this@UserProfileFragment.settings = it
                    AndroidUtilities.runOnUIThread { recyclerView?.post { adapter?.notifyDataSetChanged() } }
                },
                ProfileLoadErrorHandler())
    }

    /**
     * Error callback for loadSettings that writes the throwable to FileLog.
     */
    internal class ProfileLoadErrorHandler : MomentsProtoController.ErrorCallback {
        override fun onError(throwable: Throwable) {

            FileLog.x(throwable)
        }
    }


    /**
     * Error callback that drops the throwable without logging it.
     */
    internal class ProfileSilentErrorHandler : MomentsProtoController.ErrorCallback {
        override fun onError(throwable: Throwable) {

        }
    }


    /**
     * Entry point that onFragmentCreate schedules 300 ms after creation.
     */
    private fun reloadSettings() {
        loadSettings()
    }

    /** Settings changed elsewhere: the rows are laid out again and the moments settings reloaded. */
    private fun rebuildFragment() {
        updateRows()
        // A full data-set change is used because updateRows can shift every position and change
        // rowCount.
        adapter?.notifyDataSetChanged()
        loadSettings()
    }

    // 点击事件方法
    private fun onRowClicked(view: View, i: Int) {
        // Compares the clicked position against each row field in turn. Spacer positions match no
        // field, so clicks on them do nothing. Each branch casts view to the cell class that
        // onCreateViewHolder builds for that row's view type.
        if (i == rowNotify) {
            // 设为星标朋友
            val cell = view as TextDetailCell_New
            // The new state is the inverse of what the switch shows. It is applied to the cell at
            // once, and the request goes out through notifyLater.
            isMuted = !cell.isChecked
            cell.setChecked(isMuted)
            // Delays the server call by 200 ms after the switch has already changed on screen.
            AndroidUtilities.runOnUIThread({ this@UserProfileFragment.notifyLater() }, 200)
        }/** 点击"不看他的朋友圈"  */
        else if (i == rowDontShowTa) {
            // 将该用户加入不让我看他的朋友圈列表
            toggleNotView(view as TextDetailCell_New)
        }/** 点击"不让他看我的朋友圈"  */
        else if (i == rowDontShowToTa) {
            // Like toggleNotView, this returns without touching the switch while settings has not
            // loaded.
            toggleInvisible(view as TextDetailCell_New)
        }/** 点击"加入黑名单"  */
        else if (i == rowBlacklist) {
            val cell = view as TextDetailCell_New
            // 已在黑名单中则直接移除
            if (isBlocked) {
                cell.setChecked(false)
                messagesController.unblockUser(userId)
                return
            }

            // Blocking asks first; only the OK button reaches onBlacklistConfirmed, and Cancel
            // leaves the switch unchanged.
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            if (!isBlocked) {
                builder.setMessage(LocaleController.getString("AddToBlackList", R.string.AddToBlackList))
            }
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { di, i -> onBlacklistConfirmed(cell, di, i) }
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            showDialog(builder.create())
        }/** 点击"投诉"  */
        else if (i == rowReport) {
            // Picks the report type from the user kind: 7 when UserObjectUtils marks the user as a
            // service user, 1 otherwise, followed by the user id and 0.
            val fragment = AndroidUtilities.createReportFragment(
                    if (UserObjectUtils.isServiceUser(messagesController.getUser(userId)))
                        7
                    else
                        1,
                    userId,
                    0)
            presentFragment(fragment)
        }/** 点击"消息存活时间"  */
        else if (i == rowSharedMedia) {
            // This row exists only when peer is non-null, so the lifetime dialog always gets a
            // secret chat.
            showDialog(AlertDialogHelper.createDialogBuilder(currentAccount, parentActivity, peer).create())
        }/** 点击"加密密钥"  */
        else if (i == rowOpenChat) {
            val args = Bundle()
            // Recovers the secret-chat id from the upper 32 bits of dialogId. Example:
            // 21474836480, which is 5 shl 32, gives chat_id 5.
            args.putInt("chat_id", (dialogId shr 32).toInt())
            presentFragment(ChatActivity(args))
        }/** 点击"创建快捷方式"  */
        else if (i == rowShortcut) {
            try {
                // This local dialogId shadows the field. A secret chat gives its id shifted into
                // the upper 32 bits (id 5 gives 21474836480); otherwise the plain user id is used.
                // With neither, return leaves onRowClicked.
                val dialogId = if (peer != null) (peer!!.id.toLong() shl 32) else if (userId != 0) userId.toLong() else return
                // A click while a shortcut already exists removes that shortcut and shows a toast
                // instead of creating a second one.
                if (AndroidUtilities.shortcutExists(currentAccount, dialogId)) {
                    AndroidUtilities.removeShortcut(currentAccount, parentActivity, dialogId)

                    AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete))
                } else {
                    AndroidUtilities.createDialogShortcut(currentAccount, parentActivity, dialogId)
                }
            } catch (e: Exception) {
                // Any exception from the shortcut helpers is logged, so the click does not
                // propagate it.
                FileLog.x(e)
            }

        } else if (i == rowMessageNotifications) {
            val cell = view as TextDetailCell_New
            // Falls back to userId when no secret-chat dialog was passed, matching the id used
            // when this switch is bound.
            var did = dialogId
            if (did == 0L) {
                if (userId != 0) {
                    did = userId.toLong()
                }
            }
            // A checked switch means muted: a muted dialog is unmuted and vice versa, and the cell
            // is updated before the request is sent.
            if (messagesController.isDialogMuted(did)) {
                cell.setChecked(false)
                messagesController.unmuteDialog(did)
            } else {
                cell.setChecked(true)
                messagesController.muteDialog(did)
            }
        }
        /** 点击"删除"  */
        else if (i == rowDeleteContact) {
            // The confirm handler uses currentUser!!, so the dialog is not offered without a user
            // or an activity.
            if (currentUser == null || parentActivity == null) {
                return
            }
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setMessage(LocaleController.getString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact))
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { di, i -> onDeleteContactConfirmed(di, i) }
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            showDialog(builder.create())
        }
        /** 点击"编辑备注信息"  */
        else if (i == rowEditNote) {
            // Your own profile opens the name editor; anyone else opens the note editor with their
            // user_id.
            if (userConfig.isCurrentUser(userId.toLong())) {
                presentFragment(EditNameFragment())
            } else {
                val args = Bundle()
                args.putInt("user_id", userId)
                presentFragment(EditNoteFragment(args))
            }
        }
        /** 点击"共同的群"  */
        else if (i == rowCommonGroups) {
            presentFragment(CommonGroupsFragment(userId))
        }
        /** 点击"清空聊天记录"  */
        else if (i == rowClearHistory) {
            showClearHistoryDialog(view.context)
        }
        /** 点击阅后即焚  */
        else if (i == rowAutoDelete) {
            // AutoDeleteFragment gets type 1 and the user id, plus the current ttl_period once
            // full info has loaded; without it, the "ttl" key is left out.
            val args = Bundle()
            args.putInt("type", 1)
            args.putInt("id", userId)
            userFull?.let { args.putInt("ttl", it.ttl_period) }
            presentFragment(AutoDeleteFragment(args))
        }

    }

    /**
     * Reads isMuted when it runs, not when it is scheduled, so two clicks within 200 ms send the
     * final state twice.
     */
    private fun notifyLater() {
        setMuted(isMuted)
    }

    /**
     * Reached only from the block dialog, which is offered only while isBlocked is false.
     * isBlocked is not changed here; it is re-read from blockedUsers when blockedUsersDidLoad
     * arrives.
     */
    private fun onBlacklistConfirmed(cell: TextDetailCell_New, di: DialogInterface, i: Int) {
        /** set "黑名单" 默认状态  */
        cell.setChecked(!isBlocked)
        // 客户端请求服务端加入黑名单
        if (!isBlocked) {
            messagesController.blockUser(userId)
        } else {
            messagesController.unblockUser(userId)
        }
    }


    /**
     * Deletes the contact as a one-element list and closes the screen at once without waiting for
     * the outcome.
     */
    private fun onDeleteContactConfirmed(di: DialogInterface, i: Int) {
        val users = ArrayList<TLRPC.User>()
        users.add(currentUser!!)
        contactsController.deleteContacts(users)
        finishFragment()
    }

    /**
     * Five events are observed; registerListeners removes exactly these five, so adding an event
     * here means adding it there too.
     */
    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.blockedUsersDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.messagesDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.userInfoDidChange)
        notificationCenter.addObserver(this, NotificationCenter.needReloadSettings)
        notificationCenter.addObserver(this, NotificationCenter.userFullInfoDidLoad)
    }


    /**
     * 改变"不让他看我的朋友圈"属性值,并保存用户的朋友圈设置
     *
     * @param cell "不让他看我的朋友圈"属性值
     */
    private fun toggleInvisible(cell: TextDetailCell_New) {
        // Does nothing until loadSettings has stored settings; the switch then stays as it was.
        if (settings == null) {
            return
        }
        // Copies userId and the unchanged notView string into the builder, so the save carries the
        // full settings and not just the edited list.
        privateSettingBuilder.setUserId(userConfig.clientUserId)
        privateSettingBuilder.setNotView(settings!!.notView)

        val invisibleList = AndroidUtilities.parseIntList(settings!!.invisible)

        if (isDontShowToTa) {
            cell.setChecked(false)
            isDontShowToTa = false
            // Removes only the first matching id and breaks at once, because changing the list
            // further inside a for loop over it would throw ConcurrentModificationException.
            for (it in invisibleList) {
                if (it == userId) {
                    invisibleList.remove(it)
                    break
                }
            }
        } else {
            cell.setChecked(true)
            isDontShowToTa = true
            // Appends userId; isDontShowToTa being false means the last binding did not find this
            // id in the list.
            invisibleList.add(userId)
        }
        // Writes the joined list into settings immediately, so a rebind before the server replies
        // already shows the new state.
        privateSettingBuilder.setInvisible(AndroidUtilities.join(invisibleList))
        settings?.invisible = privateSettingBuilder.invisible

        // visibleRange falls back to 1 and strangerView to 10 when settings has no value;
        // otherwise both are sent unchanged.
        val visibleRange = settings?.visibleRange ?: 1
        privateSettingBuilder.setVisibleRange(visibleRange)
        val mStrangerView = settings?.strangerView ?: 10
        privateSettingBuilder.setStrangerView(mStrangerView)
        // A successful reply replaces settings; a failure reloads them from the server.
        saveSettingsRequest(privateSettingBuilder)
    }

    /**
     * 改变"不看他朋友圈"属性值
     *
     * @param cell "不看他朋友圈"属性值
     */
    private fun toggleNotView(cell: TextDetailCell_New) {
        if (settings == null) {
            return
        }

        // Mirrors toggleInvisible: userId and the untouched invisible string go into the builder
        // first.
        privateSettingBuilder.setUserId(userConfig.clientUserId)
        privateSettingBuilder.setInvisible(settings!!.invisible)

        val notViewList = AndroidUtilities.parseIntList(settings!!.notView)

        // A true flag means the id is in the list, so the click removes it; otherwise the id is
        // appended.
        if (isDontShowTa) {
            // 取消"不看他朋友圈"属性
            cell.setChecked(false)
            isDontShowTa = false
            // 删除后立即跳出循环,避免遍历中修改列表
            for (it in notViewList) {
                if (it == userId) {
                    notViewList.remove(it)
                    break
                }
            }
        } else {
            // 设置"不看他朋友圈"属性
            cell.setChecked(true)
            isDontShowTa = true
            notViewList.add(userId)
        }

        // The joined list is stored in settings right away, the same as in toggleInvisible.
        privateSettingBuilder.setNotView(AndroidUtilities.join(notViewList))
        settings?.notView = privateSettingBuilder.notView
        val visibleRange = settings?.visibleRange ?: 1
        privateSettingBuilder.setVisibleRange(visibleRange)
        val mStrangerView = settings?.strangerView ?: 10
        privateSettingBuilder.setStrangerView(mStrangerView)
        saveSettingsRequest(privateSettingBuilder)
        // Only this toggle raises the AppConfig refresh flag; toggleInvisible leaves it alone.
        AppConfig.setNeedRefresh(true)
    }

    /**
     * 发送保存个人设置的请求
     *
     * @param builder 个人设置的对象
     */
    private fun saveSettingsRequest(builder: ContactManager.ContactSettings.Builder) {
        // On success, settings is replaced by the copy the server returns, without a redraw. On
        // error, the throwable is logged and loadSettings replaces the locally edited settings and
        // redraws, so the switches return to the stored state.
        MomentsProtoController.getInstance(currentAccount).saveSettings(
                builder,
                MomentsProtoController.SettingCallback { setting-> settings = setting },
                object : MomentsProtoController.ErrorCallback {
                    override fun onError(throwable: Throwable) {
                        FileLog.x(throwable)
                        loadSettings()
                    }
                })
    }


    /**
     * 改变"星标朋友"属性值
     *
     * @param muted true-设为星标朋友,false-取消星标朋友
     */
    private fun setMuted(muted: Boolean) {
        // Stores the state and, for a nonzero userId, calls muteUser or unmuteUser. The user is
        // expected to be cached, because its access_hash is read with !!.
        isMuted = muted
        if (userId != 0) {
            val inputUser = TLRPC.TL_inputUserContact()
            inputUser.user_id = userId
            inputUser.access_hash = messagesController.getUser(userId)!!.access_hash
            if (isMuted) messagesController.muteUser(inputUser.user_id) else messagesController.unmuteUser(inputUser.user_id)
        }

    }

    /**
     * Assigns positions top to bottom. Each row takes rowCount++, and a bare rowCount++ leaves a
     * spacer position with no field, which becomes view type 0. Example: a mutual contact who is
     * not you, not a bot, service, deleted or channel user, with no secret chat and not banned.
     * Rows land at nickname 0, note 2, notifications 4, star 6, moments 8 and 9, blacklist 11,
     * report 12, auto-delete 14, shortcut 16, clear history 18 and delete 20. Spacers sit at 1, 3,
     * 5, 7, 10, 13, 15, 17 and 19, giving rowCount 21.
     */
    private fun updateRows() {
        rowCount = 0

        /** 初始化全部自定义定义 */
        rowDeleteContact = -1
        rowSource = -1
        rowNotify = -1
        rowDontShowTa = -1
        rowDontShowToTa = -1
        rowNickname = -1
        rowOpenChat = -1
        rowSharedMedia = -1
        rowCommonGroups = -1
        rowEditNote = -1
        rowShortcut = -1
        rowClearHistory = -1

        val user = messagesController.getUser(userId)
        // Without a cached user, no rows are assigned and rowCount stays 0, so the list is empty.
        if (user == null) {
            return
        }
        messagesController.getUserFullInfo(userId)
        messagesController.getUserFull(userId)
        // 判断与当前用户的关系-是否是联系人
        val userContact = user.contact
        if (userContact) {
            rowNickname = rowCount++
        }
        // Adds a spacer after the nickname row whenever that row exists.
        if (rowNickname != -1 || rowSource != -1) {
            rowCount++
        }
        if (userContact) {
            rowEditNote = rowCount++
            rowCount++
        }
        // 当前用户 != 登录用户 && 该用户 != 机器人
        if (userId != userConfig.clientUserId && !user.bot) {
            // The mute row is offered for anyone except the logged-in user and bots.
            rowMessageNotifications = rowCount++
            rowCount++
        }
        // 设为星标朋友
        if (user.contact) {
            rowNotify = rowCount++
            rowCount++
        }
        // Both moment rows appear only for contacts who are neither deleted nor service users, and
        // they share one spacer after them.
        if (!UserObjectUtils.isDeletedUser(user) && !UserObjectUtils.isServiceUser(user) && user.contact) {
            // 朋友圈设置
            rowDontShowTa = rowCount++
            rowDontShowToTa = rowCount++
            rowCount++
        }

        if (!ChatObject.isChannel(user) || user.bot) {
            // No blacklist row when the user id is a multiple of 1000, equals 10100822, or the
            // screen was opened with privateBanned. The row has no spacer of its own, so report
            // follows it directly.
            if (user.id % 1000 != 0 && user.id != 10100822 && !isPrivateBanned) {
                rowBlacklist = rowCount++
            }
        }

        if (!ChatObject.isChannel(user) && !UserObjectUtils.isServiceUser(user)) {
            rowReport = rowCount++
            rowCount++
        }

        // 加密会话
        if (peer is TLRPC.EncryptedChat) {
            // Lifetime and key rows, in that order, share one spacer.
            rowSharedMedia = rowCount++
            rowOpenChat = rowCount++
            rowCount++
        }

        if (peer == null) {
            // Auto-delete appears only for a plain chat, so it never appears together with the
            // secret-chat rows.
            rowAutoDelete = rowCount++
            rowCount++
        }

        /**
         * 不是机器人之间并且是联系人可以创建快捷方式
         */
        if (!user.bot && user.mutual_contact) {
            // The shortcut row is offered only for mutual contacts who are not bots.
            rowShortcut = rowCount++
        }

        // A spacer is followed by the clear-history row, which every found user gets.
        rowCount++
        rowClearHistory = rowCount++

        if (user.contact) {
            // 删除
            rowCount++
            rowDeleteContact = rowCount++
        }

    }


    /**
     * False when getNotViewList returns null, that is, with no settings or an empty notView.
     */
    private fun isUserInNotViewList(userId: Int): Boolean {
        val notView = getNotViewList() ?: return false
        return notView.contains(userId)
    }

    /**
     * False when getInvisibleList returns null, the same as for the notView check.
     */
    private fun isUserInInvisibleList(userId: Int): Boolean {
        val invisible = getInvisibleList() ?: return false
        return invisible.contains(userId)
    }

    private fun showClearHistoryDialog(context: Context?) {
        if (context == null) return
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        // The checkbox is always created because onClearHistoryConfirmed reads it. It is added to
        // the dialog only for a plain chat with a user who is not you, not a service user and not
        // deleted.
        val button = CheckBoxCell2(context)
        button.setPadding(0, 0, 0, AndroidUtilities.dp(20f))
        // Tapping the cell flips its checked state.
        button.setOnClickListener { v -> button.setChecked(!button.isChecked, true) }
        var name: String? = null
        if (currentUser != null) {
            name = UserObjectUtils.getFullName(currentUser)
        }
        builder.setMessage(LocaleController.getString("AreYouSureClearHistory", R.string.AreYouSureClearHistory))
        if (peer == null && !UserObjectUtils.isCurrentUser(currentAccount, currentUser) && !UserObjectUtils.isServiceUser(currentUser) && !UserObjectUtils.isDeletedUser(currentUser)) {
            button.setText(LocaleController.getString("DeleteForBothSide", R.string.DeleteForBothSide))
            builder.setView(button)
        }
        // The positive button hands the checkbox to the handler, so its state at confirmation
        // decides the scope.
        builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete)) { dialogInterface, i -> onClearHistoryConfirmed(button, dialogInterface, i) }
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"))
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        showDialog(builder.create())
    }

    private fun onClearHistoryConfirmed(button: CheckBoxCell2, di: DialogInterface, i: Int) {

        // The message key follows the checkbox: clearHistoryForBoth when checked, HistoryCleared
        // otherwise.
        val message = LocaleController.getString(
                if (button.isChecked) "clearHistoryForBoth" else "HistoryCleared",
                if (button.isChecked) R.string.clearHistoryForBoth else R.string.HistoryCleared)

        // The secret-chat dialog id when one was passed, otherwise the user id.
        val did = if (dialogId != 0L) dialogId else userId.toLong()
        // The deletion is handed to the snack view as a callback rather than run here.
        // DeleteDialogParam gets the dialog id, 1 and the checkbox state.
        SnackView.showWithView(snackView, null, message, null, null, true, { messagesController.deleteDialog(DeleteDialogParam(did, 1, button.isChecked)) })

    }

    /**
     * Returns false, without registering anything, when user_id is missing or the user is not
     * cached.
     */
    override fun onFragmentCreate(): Boolean {
        userId = arguments.getInt("user_id", 0)
        currentUser = messagesController.getUser(userId)
        if (userId == 0 || currentUser == null) {
            return false
        }
        isPrivateBanned = arguments.getBoolean("privateBanned", false)
        dialogId = arguments.getLong("dialog_id", 0)
        // A nonzero dialog_id is treated as a secret chat whose id sits in the upper 32 bits.
        if (dialogId != 0L) {
            peer = messagesController.getEncryptedChat((dialogId shr 32).toInt())
        }
        userFull = messagesController.getUserFull(userId)
        // Settings are loaded 300 ms later on the UI thread rather than during creation.
        AndroidUtilities.runOnUIThread({ this@UserProfileFragment.reloadSettings() }, 300)
        registerNotifications()
        // Initial blacklist state; later changes arrive through blockedUsersDidLoad.
        isBlocked = messagesController.blockedUsers.contains(userId)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Removes the five observers added in onFragmentCreate.
        registerListeners()
    }

    /**
     * Builds the action bar, a FrameLayout root, the row layout, the list and the snack view, in
     * that order.
     */
    override fun createView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("settings", R.string.settings))
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 is handled, and it closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })



        fragmentView = FrameLayout(context)

        // 构建rowXXX数据
        updateRows()

        // Runs after updateRows, so the new adapter starts with the computed rowCount.
        setupListView(context)

        // Added after the list and gravity-bottom in the FrameLayout, so it is drawn over the list
        // at the bottom edge.
        snackView = SnackView(context)
        (fragmentView as FrameLayout).addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))

        return fragmentView
    }

    /**
     * Each branch handles one of the five events registered in registerNotifications.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.blockedUsersDidLoad) {
            isBlocked = messagesController.blockedUsers.contains(userId)
        }// 从server获取消息，到达客户端回调
        else if (id == NotificationCenter.messagesDidLoad) {
            // args[0] is the dialog id and args[1] the loaded messages; only this screen's
            // dialogId is handled.
            val did = args[0] as Long
            if (did == dialogId) {
                val messageObjects = args[1] as java.util.ArrayList<MessageObject>
                // While peer is set, each loaded message whose action is an encrypted TTL change
                // triggers a full redraw, so the lifetime row shows the new value. takeWhile ends
                // the sequence at the first element when peer is null.
                messageObjects
                        .asSequence()
                        .takeWhile { peer != null }
                        .mapNotNull { it.messageOwner.action as? TLRPC.TL_messageEncryptedAction }
                        .mapNotNull { it.encryptedAction as? TLRPC.TL_decryptedMessageActionSetMessageTTL }
                        .forEach { _ ->
                            adapter?.notifyDataSetChanged()
                        }
            }
        }
        else if (id == NotificationCenter.userInfoDidChange) {
            val mask = args[0] as Int

            // Bit 1 of the mask refreshes currentUser from the cache and redraws the note row.
            if (mask and 1 != 0) {
                val user = messagesController.getUser(userId)
                if (user != null) {
                    currentUser = user
                }

                // update notes
                adapter?.notifyItemChanged(rowEditNote)
            }
        }
        else if (id == NotificationCenter.needReloadSettings) {
            // Rebuilds positions and reloads the moments settings.
            rebuildFragment()
        }
        /** 加载用户全部的信息TL_userFull  */
        else if (id == NotificationCenter.userFullInfoDidLoad) {
            // This local userId shadows the field; only full info for the shown user is taken.
            val userId = args[0] as Int
            if (userId == this.userId) {
                userFull = args[1] as TLRPC.UserFull
                // Redraws the auto-delete row so it shows the new ttl_period.
                adapter?.notifyItemChanged(rowAutoDelete)
            }
        }
    }

    /**
     * Removes the same five observers that registerNotifications adds; called from
     * onFragmentDestroy.
     */
    private fun registerListeners() {

        notificationCenter.removeObserver(this, NotificationCenter.blockedUsersDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.messagesDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.userInfoDidChange)
        notificationCenter.removeObserver(this, NotificationCenter.needReloadSettings)
        notificationCenter.removeObserver(this, NotificationCenter.userFullInfoDidLoad)
    }


    /**
     * Inner class that reads the fragment's row fields and rowCount directly, so updateRows must
     * run before it is notified.
     */
    private inner class ProfileAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {

        /**
         * True for view types 1 and 2, so spacer rows of type 0 ignore clicks.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val type = holder?.itemViewType
            val position = holder?.adapterPosition
            return type != null && type == 2 || type == 1
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * Type 1 is a UserProfileCell row, type 2 a TextDetailCell_New switch row, and type 0 a
         * spacer for any position no field claims.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == rowSource || position == rowReport || position == rowSharedMedia || position == rowOpenChat || position == rowShortcut || position == rowDeleteContact || position == rowCommonGroups || position == rowEditNote || position == rowNickname || position == rowClearHistory || position == rowAutoDelete) {
                return 1
            } else if (position == rowNotify || position == rowDontShowTa || position == rowDontShowToTa || position == rowBlacklist || position == rowMessageNotifications) {
                return 2
            }

            return 0

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            when (holder.itemViewType) {
                1 -> {
                    val cell = holder.itemView as UserProfileCell
                    // Cells are recycled between positions, so reset clears whatever the previous
                    // row set before this row configures it.
                    cell.reset()
                    // 朋友圈来源
                    if (i == rowSource) {
                        // getSourceInfo yields a pair: first the text, second whether it is shown.
                        // Without full info, the emptySource text stays and is hidden.
                        val user = messagesController.getUserFullInfo(userId)

                        var textSource = LocaleController.getString("emptySource", R.string.emptySource)
                        var visibility = View.GONE
                        if (user != null) {

                            textSource = DistanceFormatter.getSourceInfo(user).first
                            if (DistanceFormatter.getSourceInfo(user).second) {
                                visibility = View.VISIBLE
                            }
                        }
                        cell.setSourceText(textSource)
                        cell.setSourceVisibility(visibility)
                        cell.setArrowVisible(true)
                    }
                    else if (i == rowNickname) {
                        val user = messagesController.getUserFullInfo(userId)
                        // Joins first and last name with a space; it is empty when full info has
                        // not loaded.
                        val nickname = if (user != null) (user.userNameInfo.first_name + " " + user.userNameInfo.last_name) else ""

                        cell.setLeftText(LocaleController.getString("NickName", R.string.NickName) + ":" + nickname)

                        // Keeps the nickname on one line, cut with an ellipsis at the end.
                        cell.leftTextView.maxLines = 1
                        cell.leftTextView.ellipsize = TextUtils.TruncateAt.END

                        cell.setDivider(false)
                    }
                    // 投诉
                    else if (i == rowReport) {
                        cell.setTextAndValue(LocaleController.getString("Report", R.string.Report), "")
                        cell.setDivider(true)
                    }
                    // 消息存活时间
                    else if (i == rowSharedMedia) {
                        val ttl = messagesController.getEncryptedChat((dialogId shr 32).toInt()).ttl
                        // A TTL of 0 shows the "forever" string; any other value is formatted by
                        // formatTTLString.
                        val value = if (ttl == 0)
                            LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever)
                        else
                            LocaleController.formatTTLString(ttl)

                        cell.setTextAndValue(LocaleController.getString("MessageLifetime", R.string.MessageLifetime), value)
                        cell.setDivider(true)
                        cell.setSwitch(true)
                    }
                    // 加密密钥
                    else if (i == rowOpenChat) {
                        val drawable = EncryptionKeyDrawable()
                        // The key drawable is built from the same secret chat, taken from the
                        // upper 32 bits of dialogId.
                        drawable.setChat(messagesController.getEncryptedChat((dialogId shr 32).toInt()))
                        cell.setTextAndValue(LocaleController.getString("EncryptionKey", R.string.EncryptionKey), "")
                        cell.setRightImage(drawable)
                        cell.setDivider(true)
                    }
                    // 添加到首页
                    else if (i == rowShortcut) {
                        cell.setTextAndValue(LocaleController.getString("AddToBMainPage", R.string.AddToBMainPage), "")
                        cell.setDivider(true)
                    }
                    // 删除
                    else if (i == rowDeleteContact) {
                        cell.setTextAndColor(LocaleController.getString("RemoveFriend", R.string.RemoveFriend), -65536)
                    }
                    // 共同的群
                    else if (i == rowCommonGroups) {
                        val user = messagesController.getUserFull(userId)
                        val textC = LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon)
                        // The count defaults to 0 when full info has not loaded.
                        var text = String.format("%d", user?.common_chats_count?:0)
                        cell.setTextAndValue(textC, text)
                        cell.setDivider(true)
                    } else if (i == rowEditNote) {
                        val user = messagesController.getUserFullInfo(userId)
                        var text = UserObjectUtils.getUserNote(user?.userNameInfo)
                        // A null or blank note shows the "No" string instead.
                        text = if (text.isNullOrBlank()) {
                            LocaleController.getString("No", R.string.No)
                        } else {
                            text
                        }
                        cell.setTextAndValue(LocaleController.getString("EditNote", R.string.EditNote), text)
                        cell.setDivider(true)
                    } else if (i == rowClearHistory) {
                        cell.setTextAndColor(LocaleController.getString("", R.string.ClearHistory),
                                ContextCompat.getColor(cell.context, R.color.color007ee5))
                    } else if (i == rowAutoDelete) {
                        // A missing or non-positive ttl_period shows AutoDeleteOff.
                        val ttl= userFull?.ttl_period ?: 0
                        val value = if (ttl > 0) {
                            LocaleController.formatTTLString(ttl)
                        } else {
                            LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff)
                        }
                        cell.setTextAndValue(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages), value)
                        cell.setDivider(true)
                    }
                }
                2 -> {
                    val cell = holder.itemView as TextDetailCell_New
                    if (i == rowNotify) {
                        // 设为星标朋友
                        val user = messagesController.getUser(userId)
                        if (user != null) {
                            cell.setTextAndValue(LocaleController.getString("SetStarFriend", R.string.SetStarFriend), "")
                            cell.setChecked(user.star)
                        }
                    }// 不看他的朋友圈
                    else if (i == rowDontShowTa) {
                        cell.setTextAndValue(LocaleController.getString("DontShowTaMoment", R.string.DontShowTaMoment), "")

                        // Binding writes isDontShowTa, which the next toggleNotView reads, so the
                        // flag and the switch agree once this row has been bound.
                        isDontShowTa = isUserInNotViewList(userId)
                        cell.setChecked(isDontShowTa)
                    }// 不让他看我的朋友圈
                    else if (i == rowDontShowToTa) {
                        cell.setTextAndValue(LocaleController.getString("DontShowMomentToTA", R.string.DontShowMomentToTA), "")
                        // Binding writes isDontShowToTa for toggleInvisible in the same way.
                        isDontShowToTa = isUserInInvisibleList(userId)
                        cell.setChecked(isDontShowToTa)
                    }// 黑名单
                    else if (i == rowBlacklist) {
                        cell.setTextAndValue(LocaleController.getString("AddToBlackListRow", R.string.AddToBlackListRow), "")
                        cell.setChecked(isBlocked)
                    }// 消息通知
                    else if (i == rowMessageNotifications) {
                        // Same fallback to userId as the click handler, so both use one dialog id.
                        var did = dialogId
                        if (did == 0L) {
                            if (userId != 0) {
                                did = userId.toLong()
                            }
                        }
                        cell.setTextAndValue(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications), "")
                        // A checked switch means the dialog is muted.
                        cell.setChecked(messagesController.isDialogMuted(did))
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                // Spacer between row groups.
                0 -> {
                    // A fixed 13 dp gap.
                    view = EmptyCell(context)
                    (view as EmptyCell).setHeight(AndroidUtilities.dp(13f))
                }
                1 -> {
                    view = UserProfileCell(context)
                    view.setLeftImageColor(Theme.getColor("mainColor"))
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                    // Full width, since -1 is MATCH_PARENT, and 98 dp tall.
                    view.setLayoutParams(RecyclerView.LayoutParams(-1, AndroidUtilities.dp(98)))
                }
                2 -> {
                    // Switch rows get a 30 dp minimum height, a 98 dp height and wrap_content
                    // layout height.
                    view = TextDetailCell_New(context as Context)
                    (view as TextDetailCell_New).setMinHeight(AndroidUtilities.dp(30))
                    view.setHeight(AndroidUtilities.dp(98))
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                    view.setLayoutParams(RecyclerView.LayoutParams(-1, RecyclerView.LayoutParams.WRAP_CONTENT))
                }
                else -> {
                    // Fallback for any other type; getItemViewType only returns 0, 1 or 2.
                    view = View(context)
                    view.setLayoutParams(RecyclerView.LayoutParams(-1, RecyclerView.LayoutParams.WRAP_CONTENT))
                }
            }
            // The holder adds nothing; binding reads the cell from holder.itemView.
            return ProfileViewHolder(view)
        }

        private inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    }
}
