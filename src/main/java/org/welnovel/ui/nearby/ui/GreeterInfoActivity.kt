/*
 * A BaseFragment that draws the person's header and a greeting list inside a ScrollView, and talks
 * to the nearby manager through notifications. It observes nearbyDialogList and nearbyDialogInfo
 * between onFragmentCreate and onFragmentDestroy. The first notification rebuilds the message
 * rows, and the second carries the result of a reply sent by sendReply. For every type but the
 * greeting type, it also asks for the dialog's unread count when created. onAction opens
 * GreetingFragment, and wires its result back to sendReply only for typeAccept.
 */
package org.welnovel.ui.nearby.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.GenderInfo
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ChatActivity
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.nearby.DistanceFormatter

/**
 * A person met nearby and the greetings between the two: their avatar, name, gender, distance
 * and about line, then by type: typeGreeting (someone not greeted yet) offers to say hello
 * (GreetingFragment sends it); typeAccept (a greeting received) lists the greetings of the dialog
 * and offers to reply: the reply is written on GreetingFragment, sent into the dialog, told to
 * sendListener, and opens the chat with the person; typeView (a greeting sent) lists them only.
 */
class GreeterInfoActivity(
    private val type: Int,
    private val dialogId: String,
    private val distance: Double,
    private val genderInfo: GenderInfo?,
    private val userFull: TLRPC.UserFull,
    private val isConfirm: Int
) : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Called only when a reply's result comes back as a NearResponse, just before the chat is
     * opened.
     */
    interface SendSuccessListener {
        fun onSendSuccess()
    }

    var sendListener: SendSuccessListener? = null

    /**
     * Null until createView builds it, so a dialog list that arrives before then is dropped.
     */
    private var messagesView: LinearLayout? = null
    /** The reply on its way, told apart from other greetings' results by identity. */
    private var reply: ApiTypes.DialogInfo? = null

    /**
     * The type constructor argument is matched against these: 0 and 1 as constants, and 2 through
     * getTypeGreeting.
     */
    companion object {
        const val typeView = 0
        const val typeAccept = 1

        @JvmStatic
        fun getTypeGreeting() = 2
    }

    private val user: TLRPC.User
        get() = userFull.user

    /**
     * The observers added here are removed in onFragmentDestroy; both methods use the same two
     * ids.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.nearbyDialogList)
        notificationCenter.addObserver(this, NotificationCenter.nearbyDialogInfo)
        // known from here on, so that the chat with them can open
        messagesController.putUser(user, false)
        // Every type but the greeting one asks for the unread count of dialogId.
        if (type != getTypeGreeting()) {
            nearbyManager.requestUnreadCount(dialogId, user.id)
        }
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.nearbyDialogList)
        notificationCenter.removeObserver(this, NotificationCenter.nearbyDialogInfo)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(UserObjectUtils.getFullName(user))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        val avatar = BackupImageView(context)
        avatar.setRoundRadius(AndroidUtilities.dp(40f))
        avatar.setAvatar(user, AvatarDrawable().apply { setInfo(user) })
        content.addView(avatar, LayoutHelper.createLinear(80, 80, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0))
        content.addView(text(context, UserObjectUtils.getFullName(user), 18f, "windowBackgroundWhiteBlackText"),
            LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0))
        // A null genderInfo, or a gender other than 0 or 1, leaves the prefix empty, so the line
        // shows the distance alone. For example, gender 0 at 1500.0 m gives the man text, then " ·
        // ", then the distanceKm string with 1.5.
        val gender = when (genderInfo?.gender) {
            0 -> LocaleController.getString("ProfileMan", R.string.ProfileMan) + " · "
            1 -> LocaleController.getString("ProfileWomen", R.string.ProfileWomen) + " · "
            else -> ""
        }
        content.addView(text(context, gender + DistanceFormatter.format(distance), 14f, "windowBackgroundWhiteGrayText"),
            LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0))
        // The about line is added only when there is text, so no empty gap appears.
        if (!userFull.about.isNullOrEmpty()) {
            content.addView(text(context, userFull.about, 14f, "windowBackgroundWhiteGrayText"),
                LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 8, 20, 0))
        }
        // Rows here come only from nearbyDialogList notifications; the list starts empty.
        val messages = LinearLayout(context)
        messages.orientation = LinearLayout.VERTICAL
        messagesView = messages
        content.addView(messages, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 20f, 20f, 20f, 0f))
        // typeView, and any other type, gets no button, so that screen only shows the list.
        val action = when (type) {
            getTypeGreeting() -> LocaleController.getString("SayHello", R.string.SayHello)
            typeAccept -> LocaleController.getString("Reply", R.string.Reply)
            else -> null
        }
        if (action != null) {
            val button = text(context, action, 16f, "key_global_theme_color")
            button.gravity = Gravity.CENTER
            button.setTextColor(Color.WHITE)
            button.setBackgroundColor(Theme.getColor("key_global_theme_color"))
            button.setOnClickListener { onAction() }
            content.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, 20f, 24f, 20f, 24f))
        }
        // Wrapped in a ScrollView so that the header and a long greeting list scroll together.
        val scroll = ScrollView(context)
        scroll.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        scroll.addView(content)
        fragmentView = scroll
        return scroll
    }

    /**
     * Builds a plain TextView with its size in dp and its colour from a theme key.
     */
    private fun text(context: Context, value: String, size: Float, color: String): TextView {
        val view = TextView(context)
        view.text = value
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        view.setTextColor(Theme.getColor(color))
        return view
    }

    /**
     * A new GreetingFragment is made on each click. Only for typeAccept does it get the reply
     * title, a send label and a callback; for the greeting type it is presented with none of them.
     */
    private fun onAction() {
        val greeting = GreetingFragment(user, distance)
        if (type == typeAccept) {
            greeting.arguments = Bundle().apply {
                putString("title", LocaleController.getString("Reply", R.string.Reply))
                putString("menuItemText", LocaleController.getString("Send", R.string.Send))
            }
            greeting.inputCallback = object : GreetingFragment.InputCallback {
                override fun onResult(inputText: String) {
                    sendReply(inputText)
                }
            }
        }
        presentFragment(greeting)
    }

    /**
     * Fills a DialogInfo from the current account to this user in this dialog. It is stored in
     * reply before the report so that its result can be recognised.
     */
    private fun sendReply(text: String) {
        val info = ApiTypes.DialogInfo()
        info.dialog_id = dialogId
        info.uid = userConfig.clientUserId
        info.to_uid = user.id
        info.caller_name = UserObjectUtils.getFullNameWithSpace(userConfig.currentUser, true)
        info.target_name = UserObjectUtils.getFullName(user)
        info.content = text
        reply = info
        nearbyManager.reportDialogInfo(info, 2, distance)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.nearbyDialogList) {
            // A missing or wrongly typed first argument ends the handling without effect.
            val list = args.getOrNull(0) as? ApiTypes.DialogList ?: return
            val messages = messagesView ?: return
            // Each list replaces every row, with one "caller: content" line per entry, so three
            // entries give three rows.
            messages.removeAllViews()
            for (info in list.dialog_list) {
                messages.addView(text(messages.context, info.caller_name + ": " + info.content, 15f, "windowBackgroundWhiteBlackText"),
                    LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 6f, 0f, 0f))
            }
        } else if (id == NotificationCenter.nearbyDialogInfo && reply != null && args.getOrNull(1) === reply) {
            // Cleared before the result is handled, so a repeated result for the same reply does
            // nothing.
            reply = null
            if (args[0] is ApiTypes.NearResponse) {
                // On success, sendListener is told first, then the chat with this user opens, with
                // the user's id passed as user_id.
                sendListener?.onSendSuccess()
                presentFragment(ChatActivity(Bundle().apply { putInt("user_id", user.id) }), true)
            } else if (args[0] is TLRPC.TL_error) {
                // An error shows its text in a toast; a first argument of any other type does
                // nothing, and reply stays cleared.
                AndroidUtilities.showToast((args[0] as TLRPC.TL_error).text)
            }
        }
    }
}
