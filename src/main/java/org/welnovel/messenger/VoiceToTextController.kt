/*
 * Runs speech-to-text for voice messages for one account. It shows the convert or collapse toggle,
 * marks the voice as played, asks the server for a transcript and stores the reply on the message.
 * convert_state on messageOwner is 0 while no text is shown, 1 while a request is running and 2
 * once text is shown. Each change is written through SendMessagesHelper.updateMessageText and
 * redrawn either through the ConvertListener or through a cell passed in. startConversion records
 * each request in pendingRequests, and 30 seconds later a posted check cancels and resets any
 * entry still waiting.
 */
package org.welnovel.messenger

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.ChatMessageCell
import java.util.ArrayList
import java.util.HashMap

/**
 *语音转文字控制器，
 */
class VoiceToTextController private constructor(num: Int) :
    AccountInstanceHolder(num) {

    /**
     * Id of the most recent request; startConversion cancels the request with this id before it
     * sends a new one.
     */
    private var requestId: Long = 0
    private var listener: ConvertListener? = null
    private val tag = "VoiceToTextController"
    /**
     * Keyed by request id. An entry is removed when a reply arrives or when checkTimeouts finds it
     * expired.
     */
    private val pendingRequests = HashMap<Long, PendingRequest>()
    private val timeoutMs = (30 * 1000).toLong()

    /**
     * Uses an explicit iterator so that expired entries can be removed while looping. Example: an
     * entry stamped at 1000 and checked at 31000 is 30000 ms old, which is at least timeoutMs, so
     * it is cancelled, a failure toast is shown and its message is reset. Younger entries stay
     * until a later check.
     */
    private fun checkTimeouts() {
        val it = pendingRequests.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (System.currentTimeMillis() - entry.value.timeStamp >= timeoutMs) {
                connections.cancelRequest(entry.key.toInt(), false)
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .show(com.blankj.utilcode.util.ViewUtils.layoutId2View(R.layout.toast_voice_text_failure_layout))
                resetConversion(entry.value.currentMessage)
                it.remove()
            }
        }
    }

    fun bindBottomMenu(
        context: Context,
        voiceToTextBottomMenu: TextView,
        messageObject: MessageObject?,
        visible: Boolean
    ) {
        // Returns early when the feature is off or there is no message, so in those cases the
        // view, including its visibility, is left unchanged.
        if (!MessagesController.getInstance(currentAccount).voiceToTextEnabled) {
            return
        }

        if (messageObject == null) {
            return
        }

        // 更新按钮title和drawable
        voiceToTextBottomMenu.text = if (messageObject.messageOwner.convert_state == 0)
            // Any convert_state other than 0 (a request running or text shown) gives the collapse
            // label.
            LocaleController.getString("ChatVoiceToText", R.string.ChatVoiceToText)
        else
            LocaleController.getString("Collapse", R.string.Collapse)

        voiceToTextBottomMenu.compoundDrawablePadding = AndroidUtilities.dp(10f)

        //选中语音转文字的icon，及、展开语音转文字的icon '
        val drawable = Theme.getTintedDrawable(
            context, if (messageObject.messageOwner.convert_state == 0)
                R.drawable.ic_voice_text
            else {
                R.drawable.ic_voice_fold
            }, if (messageObject.messageOwner.convert_state == 0)
                Theme.getColor(Theme.keyVoiceToTextColor)
            else {
                Theme.getColor(Theme.keyVoiceToTextColor)
            }
        )
        // setCompoundDrawables draws using the drawable's own bounds, so without this line the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        voiceToTextBottomMenu.setCompoundDrawables(drawable, null, null, null)

        voiceToTextBottomMenu.setOnClickListener { v ->
            run {
                // The state is read when the button is tapped, not when it is bound, so the same
                // listener toggles correctly after the state changes.
                if (messageObject.messageOwner.convert_state == 0) {
                    startConversion(messageObject, null)
                } else {
                    collapse(messageObject)
                }
                listener?.refreshCellLayout()
            }
        }
        voiceToTextBottomMenu.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    fun collapse(messageObject: MessageObject?) {
        messageObject ?: return
        // 设置初始状态，保留已转换的文字
        messageObject.messageOwner ?: return
        // The state is set back to 0, but converted_string is kept and stored again. A later
        // startConversion therefore finds cached text and shows it without calling the server.
        messageObject.messageOwner.convert_state = 0
        messageObject.needsRedraw = true
        // 更新数据库
        SendMessagesHelper.getInstance(currentAccount)
            .updateMessageText(
                messageObject, 0,
                messageObject.messageOwner.converted_string
            )
        listener?.refreshCell()
    }

    /**
     * 判断当前缓存区域的末端是否需要转换
     */
    fun findConvertibleIndex(
        messages: ArrayList<MessageObject>,
        chatLayoutManager: LinearLayoutManager,
        isPlayingOnTop: Boolean
    ): Int {
        // Walks from the last visible position up to the first one and returns the lowest-placed
        // message whose view is playing and that canConvert accepts. Example: if positions 3 to 7
        // are visible and there are 6 messages, then 7 and 6 are skipped by the bounds check and
        // 5, 4 and 3 are tested. Returns -1 when the list is empty or nothing matches.
        val startIndex = chatLayoutManager.findFirstVisibleItemPosition()
        val endIndex = chatLayoutManager.findLastVisibleItemPosition()
        if (!messages.isEmpty()) {
            var count = messages.size
            var i = endIndex
            while (startIndex <= i) {
                if (i < count && i >= 0
                    && messages[i] != null
                    && messages[i].messageOwner != null
                    && AndroidUtilities.isViewPlaying(
                        chatLayoutManager.findViewByPosition(i),
                        isPlayingOnTop
                    )
                    && canConvert(messages[i])
                ) {
                    return i
                }
                i--
            }
        }
        return -1
    }

    /**
     * 标记语音消息为已播放
     */
    fun markAudioPlayed(messageObject: MessageObject?) {
        messageObject ?: return
        messageObject.messageOwner ?: return
        // a. 更新ui
        if (messageObject.messageOwner.audio_played == 1) {
            // 已经通知过服务器语音被播放了
            return
        }
        messageObject.messageOwner.audio_played = 1

        // b. 更新数据库
        SendMessagesHelper.getInstance(currentAccount).markMessageAudioPlayed(messageObject)

        // c. 通知服务器
        listener?.apply {
            refreshCell()
            updateConvertState(false)
        }
        val req = TLRPC.ReadSpeechRequest()
        val messageId = messageObject.id
        val dialogId = messageObject.dialogId
        req.msg_id = messageId
        req.peer = messagesController.getInputPeer(dialogId.toInt())
        // The reply is ignored; only the local flag and the database record the played state.
        connections.sendRequest(req, { _, _ -> }, 2)
    }

    fun startConversion(messageObject: MessageObject?, cell: ChatMessageCell?) {
        messageObject ?: return
        messageObject.messageOwner ?: return
        // 标记语音为已播放
        markAudioPlayed(messageObject)

        // A null converted_string is treated the same as an empty one.
        val convertedString = messageObject.messageOwner.converted_string ?: ""

        // a. 如果缓存已经有转换值了，直接显示
        if (convertedString != "") {
            SendMessagesHelper.getInstance(currentAccount)
                .updateMessageText(messageObject, 2, convertedString)
            messageObject.messageOwner.convert_state = 2
            messageObject.needsRedraw = true
            listener?.refreshCell()
            return
        }

        // b. 判断当前是否有网络
        if (!AndroidUtilities.isNetworkAvailable(ApplicationLoader.appContext)) {
            // With no network, the state is reset to 0 before the error is shown, so the toggle
            // still offers conversion.
            resetConversion(messageObject)
            refreshCell(messageObject, cell)
            listener?.showNetworkError()
            return
        }

        // c. 如果语音没下载，则先下载文件
        messageObject.messageOwner.convert_state = 1
        messageObject.isConverting = true
        messageObject.needsRedraw = true
        // Without a cell, the whole list is refreshed and loading of the voice document is
        // started. With a cell, only that cell is laid out again and animated.
        if (cell == null) {
            listener?.refreshCell()
            FileLoader.getInstance(currentAccount).loadFile(messageObject.document, true, 0)
        } else {
            cell.requestLayout()
            cell.startConvertAnimation()
        }

        // d. 请求服务器
        val req = TLRPC.SpeechToTextRequest()
        val reqData = LocaleController.getInstance().currentLocaleInfo
        val document = messageObject.document
        val messageId = messageObject.id
        val dialogId = messageObject.dialogId
        req.peer = messagesController.getInputPeer(dialogId.toInt())
        req.msg_id = messageId
        document?.let {
            req.id = it.id
            req.access_hash = it.access_hash
        }
        req.lang_code = if (reqData != null) {
            // Falls back to an empty code when there is no current locale.
            reqData.langCode
        } else {
            ""
        }
        // 服务器需要en-US格式
        req.lang_code = req.lang_code.replace("_", "-")

        connections.cancelRequest(requestId.toInt(), false)
        requestId = connections.sendRequest(req, { a, f -> ignoreUpdate(a, f, messageObject, cell) }).toLong()
        val pendingRequest = PendingRequest(
            requestId,
            System.currentTimeMillis(),
            messageObject
        )
        pendingRequests[requestId] = pendingRequest

        // Each call posts its own check, which runs timeoutMs after the request was sent.
        AndroidUtilities.runOnUIThread(Runnable {
            checkTimeouts()
        }, timeoutMs)
    }


    /**
     * 返回值后操作
     */
    private fun ignoreUpdate(
        a: TlObject?,
        f: TLRPC.TL_error?,
        messageObject: MessageObject,
        cell: ChatMessageCell?
    ) {
        // The result is handled on the UI thread through runOnUIThread. The id is read now, before
        // a later request can replace it.
        val id = requestId
        if (a != null) {
            AndroidUtilities.runOnUIThread(Runnable {
                pendingRequests.remove(id)
                onVoiceToTextResult(a, messageObject, cell)
            })
        }


        // Error path: the pending entry removal, state reset and cell refresh are posted to the UI
        // thread.
        if (f != null) {
            // The error text is shown at once, on the callback's thread, before the reset posted
            // below runs.
            AndroidUtilities.showErrorMessage(f?.text)
            AndroidUtilities.runOnUIThread(Runnable {
                pendingRequests.remove(id)
                resetConversion(messageObject)
                refreshCellLayout(messageObject, cell)
            })
            org.appspot.apprtc.LogUtil.log(StringBuilder("requestVoiceToText, error:"), f.text)
        }
    }

    /**
     * 返回值后刷新cell
     */
    private fun refreshCellLayout(messageObject: MessageObject, cell: ChatMessageCell?) {
        // When a cell is given, requestLayout is used because the cell's size can change when the
        // text is added or removed.
        messageObject.needsRedraw = true
        if (cell == null) {
            listener?.refreshCell()
        } else {
            cell.requestLayout()
        }
    }

    /**
     *  解析数据，并更新任务列表
     */
    private fun onVoiceToTextResult(
        a: TlObject,
        messageObject: MessageObject?,
        cell: ChatMessageCell?
    ) {
        // Expects the reply to be TL_message_speechTextContent; the cast throws for any other
        // type.
        val result = a as TLRPC.TL_message_speechTextContent
        messageObject?.apply {
            if (messageOwner != null) {
                val content = result.content
                // An empty string or "..." counts as a failure. The state stays as it is until,
                // 1000 ms later, a failure toast is shown and the message is reset.
                if (content != "" && content != "...") {
                    messageOwner?.convert_state = 2
                    messageOwner?.converted_string = content
                    SendMessagesHelper.getInstance(this@VoiceToTextController.currentAccount).updateMessageText(
                        messageObject, 2, result.content
                    )
                    listener?.updateConvertState(false)
                } else {
                    AndroidUtilities.runOnUIThread(Runnable {
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                            .show(com.blankj.utilcode.util.ViewUtils.layoutId2View(R.layout.toast_voice_text_failure_layout))
                        resetConversion(messageObject)
                    }, 1000)
                }
            }
        }
        // Runs in both the success and the failure branch, so the cell is redrawn right away
        // either way.
        refreshCell(messageObject, cell)
    }

    /**
     * 取消转换或者转换失败情况，存储转换失败状态
     */
    private fun resetConversion(messageObject: MessageObject?) {
        // Requires a non-null message; the !! throws otherwise. Unlike collapse, this also clears
        // converted_string, so the next conversion has to go back to the server.
        messageObject!!.messageOwner.convert_state = 0
        messageObject.messageOwner.converted_string = ""
        messageObject.needsRedraw = true
        SendMessagesHelper.getInstance(currentAccount)
            .updateMessageText(messageObject, 0, "")
    }

    /**
     * 不是转换成功或者失败状态的UI变更
     */
    private fun refreshCell(messageObject: MessageObject?, cell: ChatMessageCell?) {
        // Only redraws the cell with invalidate, without a new layout, for changes that keep its
        // size.
        messageObject?.needsRedraw = true
        if (cell == null) {
            listener?.refreshCell()
        } else {
            cell.invalidate()
        }
    }

    fun setListener(listener: ConvertListener) {
        // Only one listener is kept; a new call replaces the previous one.
        this.listener = listener
    }

    fun updateActionMode(
        actionBar: ActionBar, messageObject: MessageObject?, selectedCount: Int,
        singleObjectIndex: Int
    ) {
        messageObject ?: return
        val actionMode = actionBar.createActionMode()
        // 如果转换开关没打开、当前语音不支持转换，则不显示
        if (!MessagesController.getInstance(currentAccount).voiceToTextEnabled
            || !messageObject.isSpeechAvailable
        ) {
            // When the feature is off or speech is not available, items 52 and 53 are hidden and
            // item 10 is left unchanged.
            actionMode.getItem(52).visibility =
                android.view.View.GONE
            actionMode.getItem(53).visibility =
                android.view.View.GONE
            return
        }

        //a. 只选择单个
        // i. 如果没转化过，隐藏收起和查看原文
        if (selectedCount == 1 && singleObjectIndex == 1) {

            // With a single selection, items 52 and 53 are shown only when converted text exists.
            // The checks below then override this: while converting both are hidden, and once
            // converted item 53 is forced visible.
            val isConvertible = !(messageObject.messageOwner.converted_string
                ?: "").isEmpty()
            val visibility = if (isConvertible) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
            actionMode.getItem(52).visibility = visibility
            actionMode.getItem(53).visibility = visibility

            // ii. 如果转换中，隐藏收起和查看原文
            if (messageObject.isVoiceConverting) {
                actionMode.getItem(52).visibility =
                    View.GONE
                actionMode.getItem(53).visibility =
                    View.GONE
                // iii. 如果转换完成，显示收起
            } else if (messageObject.isConverted) {
                actionMode.getItem(53).visibility =
                    View.VISIBLE
            }

            // d. 没有文字不显示拷贝
            val textCanCopy = actionMode.getItem(10)
            val messageText = messageObject.messageText
            when (messageText) {
                // Item 10 is shown only when messageText is neither null nor empty.
                null, "" -> textCanCopy.visibility = View.GONE
                else -> textCanCopy.visibility = View.VISIBLE
            }

        } else {
            // 多选不显示
            actionMode.getItem(52).visibility =
                android.view.View.GONE
            actionMode.getItem(53).visibility =
                android.view.View.GONE
        }
    }

    /**
     * 只有第一条已播放消息，且未转换才需要转换
     */
    private fun canConvert(messageObject: MessageObject?): Boolean {
        // The check converted_string == "" is false for null, so a message with null text is not
        // converted here.
        return messageObject != null
                && messageObject.isVoice
                && !messageObject.isEdited
                && messageObject.messageOwner.converted_string == ""
                && messageObject.messageOwner.convert_state == 0
                && !messageObject.isSending
                && messageObject.isSpeechAvailable
    }

    /**
     * checkTimeouts reads timeStamp to decide whether an entry has expired and currentMessage to
     * decide which message to reset.
     */
    class PendingRequest(tokenId: Long, timeStamp: Long, messageObject: MessageObject) {
        private var initialTokenId: Long = tokenId
        private var initialTimeStamp: Long = timeStamp
        private var initialMessage: MessageObject = messageObject
        var tokenId: Long = tokenId
        var timeStamp: Long = timeStamp
        var currentMessage: MessageObject? = messageObject
    }

    companion object {
        /**
         * One slot for each account index; getInstance throws for an index outside 0 to 4.
         */
        private val controllers = arrayOfNulls<VoiceToTextController>(5)

        fun getInstance(num: Int): VoiceToTextController? {
            var instance: VoiceToTextController? = controllers[num]
            if (instance == null) {
                // The slot is read again inside the lock, and a controller is created only if it
                // is still empty.
                synchronized(VoiceToTextController::class.java) {
                    instance = controllers[num]
                    if (instance == null) {
                        controllers[num] = VoiceToTextController(num)
                        instance = controllers[num]
                    }
                }
            }
            return instance
        }

    }
}
