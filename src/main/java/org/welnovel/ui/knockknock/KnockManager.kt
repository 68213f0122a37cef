package org.welnovel.ui.knockknock

import knockmessage_proto.Knockmessage
import knocksetting_proto.KnockSettingProto
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ContactsController
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.knockknock.adapter.KnockChatAdapter
import java.io.File
import java.util.UUID

/**
 * The knock-knock session of the selected account, over the knock service's requests
 * (KnockRequests). A knock asks the server to pair this user with the first stranger who waits;
 * while nobody waits it asks again every POLL_MS until MATCH_TIMEOUT_MS have passed. A match (in
 * the reply of this user's knock or of a later one while waiting) opens the pair's chat, whose
 * new messages are fetched every POLL_MS until either side leaves. Everything is told to the
 * screen through the knock notifications of NotificationCenter.
 */
class KnockManager private constructor() {

    companion object {
        val instance = KnockManager()
        const val POLL_MS = 2000L
        const val MATCH_TIMEOUT_MS = 60000L
        /** MatchDoorView's door takes this long to swing open. */
        const val DOOR_OPEN_MS = 600L
    }

    private val account: Int
        get() = UserConfig.selectedAccount

    /** Waiting for a stranger. */
    var isMatching = false
        private set

    /** In a chat with a stranger. */
    var isInSafeHouse = false
        private set

    /** This account's knock is open on another device (the server refused this one's). */
    var isLoggedIn = false
        private set

    private var chatId = 0L
    private var peer: TLRPC.User? = null
    private var lastSeq = 0
    private var matchStarted = 0L
    private var knockGeneration = 0

    private val pollMatch = Runnable { knock(null, null) }
    private val pollMessages = Runnable { fetchMessages() }

    /** A knock of this device still open on the server: waiting or in a chat. */
    val isSessionActive: Boolean
        get() = isMatching || isInSafeHouse

    val isAlreadyFriend: Boolean
        get() {
            val user = peer ?: return false
            return user.contact || ContactsController.getInstance(account).contactsById.containsKey(user.id)
        }

    private fun post(id: Int, vararg args: Any) {
        AndroidUtilities.runOnUIThread { NotificationCenter.getInstance(account).postNotificationName(id, *args) }
    }

    private fun send(request: TlObject, done: (TlObject?, TLRPC.TL_error?) -> Unit) {
        ConnectionsManager.getInstance(account).sendRequest(request) { response, error ->
            AndroidUtilities.runOnUIThread { done(response, error) }
        }
    }

    /** The first knock of the screen: connects the knock and tells how it went. */
    fun connect(onSuccess: () -> Unit, onFailure: () -> Unit) {
        isLoggedIn = false
        matchStarted = System.currentTimeMillis()
        post(NotificationCenter.knockConnecting)
        knock(onSuccess, onFailure)
    }

    /** Knocks again (a new stranger after leaving a chat). */
    fun startMatch() {
        matchStarted = System.currentTimeMillis()
        knock(null, null)
    }

    private fun knock(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        val request = KnockRequests.Match()
        request.action = KnockRequests.Match.JOIN
        val generation = knockGeneration
        send(request) { response, error ->
            post(NotificationCenter.knockCompleted)
            if (generation != knockGeneration) {
                return@send
            }
            if (response !is KnockRequests.MatchState) {
                FileLog.d("knock: " + error?.text)
                isMatching = false
                if (error?.text == "KNOCK_IN_USE") {
                    isLoggedIn = true
                    post(NotificationCenter.knockKickTip)
                } else if (error?.text == "KNOCK_KICKED") {
                    post(NotificationCenter.knockKicked)
                } else {
                    onFailure?.invoke()
                }
                return@send
            }
            onSuccess?.invoke()
            onMatchState(response)
        }
    }

    private fun onMatchState(state: KnockRequests.MatchState) {
        AndroidUtilities.cancelRunOnUIThread(pollMatch)
        if (state.state == KnockRequests.MatchState.WAITING) {
            isMatching = true
            if (System.currentTimeMillis() - matchStarted >= MATCH_TIMEOUT_MS) {
                stopMatch()
                post(NotificationCenter.knockTimeout)
            } else {
                AndroidUtilities.runOnUIThread(pollMatch, POLL_MS)
            }
        } else if (state.state == KnockRequests.MatchState.MATCHED && !isInSafeHouse) {
            isMatching = false
            isInSafeHouse = true
            chatId = state.chatId
            lastSeq = 0
            peer = state.peer
            if (state.peer != null) {
                MessagesController.getInstance(account).putUser(state.peer, false)
            }
            post(NotificationCenter.knockMatched)
            AndroidUtilities.runOnUIThread({
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.knockDoorOpened)
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.knockShowAdd)
            }, DOOR_OPEN_MS)
            AndroidUtilities.runOnUIThread(pollMessages, POLL_MS)
        } else {
            isMatching = false
        }
    }

    private fun fetchMessages() {
        if (!isInSafeHouse) {
            return
        }
        val request = KnockRequests.Poll()
        request.chatId = chatId
        request.afterSeq = lastSeq
        send(request) { response, error ->
            if (!isInSafeHouse || request.chatId != chatId) {
                return@send
            }
            if (response is KnockRequests.Messages) {
                for (message in response.messages) {
                    lastSeq = Math.max(lastSeq, message.seq)
                    post(NotificationCenter.knockMessage, Knockmessage.MessageRecvRes.newBuilder()
                            .setType(message.type).setText(message.text).setData(message.data).setDuration(message.duration).build())
                }
                if (response.closed) {
                    leaveChat()
                    post(NotificationCenter.knockExit)
                    return@send
                }
            } else if (error?.text == "KNOCK_KICKED") {
                leaveChat()
                post(NotificationCenter.knockKicked)
                return@send
            }
            AndroidUtilities.runOnUIThread(pollMessages, POLL_MS)
        }
    }

    private fun leaveChat() {
        AndroidUtilities.cancelRunOnUIThread(pollMessages)
        isInSafeHouse = false
        chatId = 0
    }

    private fun leave(action: Int, done: (() -> Unit)?) {
        val request = KnockRequests.Match()
        request.action = action
        send(request) { _, _ -> done?.invoke() }
    }

    /** Stops waiting for a stranger. */
    fun stopMatch() {
        knockGeneration++
        AndroidUtilities.cancelRunOnUIThread(pollMatch)
        if (isMatching) {
            isMatching = false
            leave(KnockRequests.Match.LEAVE, null)
        }
    }

    /** Leaves the chat with the stranger (the stranger is told on their next fetch). */
    fun exitKnock() {
        if (isInSafeHouse) {
            leaveChat()
            leave(KnockRequests.Match.LEAVE, null)
        }
    }

    /** The screen closes: nothing more is asked. */
    fun endSession() {
        knockGeneration++
        AndroidUtilities.cancelRunOnUIThread(pollMatch)
        AndroidUtilities.cancelRunOnUIThread(pollMessages)
        isMatching = false
        isInSafeHouse = false
    }

    /** Closes what this account's knock left open on the server; force also takes the knock over from another device. */
    fun logout(force: Boolean = false, onSuccess: () -> Unit = {}) {
        endSession()
        isLoggedIn = false
        leave(if (force) KnockRequests.Match.TAKE_OVER else KnockRequests.Match.LEAVE) { onSuccess() }
    }

    /** The screen of the account is closing: it stops waiting for a stranger (a chat is left by exitKnock). */
    fun resetMatch(account: Int) {
        if (account == this.account) {
            stopMatch()
        }
    }

    fun sendText(text: String) {
        sendMessage(Knockmessage.MessageRecvRes.newBuilder().setType(Knockmessage.MessageRecvRes.TYPE_TEXT).setText(text).build())
    }

    fun sendPhoto(path: String?) {
        if (path == null) {
            return
        }
        try {
            sendMessage(Knockmessage.MessageRecvRes.newBuilder().setType(Knockmessage.MessageRecvRes.TYPE_PHOTO).setData(File(path).readBytes()).build())
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /** A voice note: the recorder's file, its bytes and its length in milliseconds. */
    fun sendFile(path: String, data: ByteArray, duration: Int) {
        sendMessage(Knockmessage.MessageRecvRes.newBuilder().setType(Knockmessage.MessageRecvRes.TYPE_VOICE).setText(File(path).name).setData(data).setDuration(duration).build())
    }

    /** Shows the message at once as pending, sends it, and marks it sent when the server has it. */
    private fun sendMessage(message: Knockmessage.MessageRecvRes) {
        if (!isInSafeHouse) {
            return
        }
        val wrapper = KnockChatAdapter.MessageWrapper(UUID.randomUUID().toString(), true, message)
        wrapper.pending = true
        post(NotificationCenter.knockReady, wrapper)
        val request = KnockRequests.Send()
        request.chatId = chatId
        request.message.type = message.type
        request.message.text = message.text
        request.message.data = message.data
        request.message.duration = message.duration
        send(request) { response, _ ->
            if (response is KnockRequests.Sent) {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.knockSendMessage, wrapper.id)
            }
        }
    }

    /** Asks to add the stranger as a friend (the contacts' friend request). */
    fun addFriend() {
        val user = peer ?: return
        ContactsController.getInstance(account).applyToAddContact(user) { result ->
            if (result.size > 1 && result[1] is String) {
                AndroidUtilities.showToast(result[1] as String)
            }
        }
    }

    /** As below, for a caller that does not read the tips. */
    fun requestWallet(onSuccess: () -> Unit, onFailure: () -> Unit) {
        requestWallet({ _: KnockSettingProto.ListResponse -> onSuccess() }, onFailure)
    }

    /** The knock screen's tips, from the server. */
    fun requestWallet(onSuccess: (KnockSettingProto.ListResponse) -> Unit, onFailure: () -> Unit) {
        send(KnockRequests.GetTips()) { response, _ ->
            if (response is KnockRequests.Tips) {
                val texts = ArrayList<KnockSettingProto.Text>()
                for (a in response.keys.indices) {
                    texts.add(KnockSettingProto.Text(response.keys[a], response.values[a]))
                }
                onSuccess(KnockSettingProto.ListResponse(texts))
            } else {
                onFailure()
            }
        }
    }
}
