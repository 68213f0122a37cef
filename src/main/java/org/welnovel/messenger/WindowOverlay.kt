/*
 * Base for views shown in a system overlay window: subclasses supply createView, and the first
 * addView resolves a chat, user or participant, sets dialogId, then attaches the view at the top
 * right. Entities missing from MessagesController are loaded on SendMessagesHelper's queue while
 * the caller waits on a semaphore, then stored back with the put calls. The other addView,
 * updateView and removeView only forward to the WindowManager that the first addView obtains, so
 * before that call they do nothing.
 */
package org.welnovel.messenger

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import java.util.concurrent.Semaphore
import org.welnovel.tgnet.TLRPC

abstract class WindowOverlay{
    var layoutParams: WindowManager.LayoutParams? = null
        private set

    protected var windowManager: WindowManager? = null
        private set

    protected var dialogId: Long = 0
    protected var chat: TLRPC.Chat? = null
    protected var user: TLRPC.User? = null
    protected var userInfo: TLRPC.ChatParticipant? = null

    /**
     * Only the first non-zero id among chatId, userId and userInfoId is used; with all three zero
     * nothing is loaded and dialogId keeps its previous value. Any lookup that still yields null
     * returns before a view is added.
     */
    fun addView(accountId : Int = UserConfig.selectedAccount, chatId: Int = 0, userId: Int = 0, userInfoId: Int = 0) {
        if (windowManager == null) {
            windowManager = ApplicationLoader.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }


        if (chatId != 0) {
            chat = MessagesController.getInstance(accountId).getChat(chatId)
            if (chat == null) {
                // The semaphore starts with zero permits, so acquire blocks this thread until the
                // queued runnable has stored its result and released.
                val semaphore = Semaphore(0)
                SendMessagesHelper.getInstance(accountId).getQueue().postRunnable {
                        chat = SendMessagesHelper.getInstance(accountId).loadChat(chatId)
                        semaphore.release()
                }
                try {
                    semaphore.acquire()
                } catch (e: Exception) {
                    FileLog.error(e)
                }

                if (chat == null) {
                    return
                }
                MessagesController.getInstance(accountId).putChat(chat, true)
            }
            // Positive ids are negated, e.g. chatId 5 gives dialogId -5; other ids go through
            // makeDialogId.
            dialogId = if (chatId > 0) -chatId.toLong() else AndroidUtilities.makeDialogId(chatId.toLong())
        } else if (userId != 0) {
            user = MessagesController.getInstance(accountId).getUser(userId)
            if (user == null) {
                val semaphore = Semaphore(0)
                SendMessagesHelper.getInstance(accountId).getQueue().postRunnable {
                        user = SendMessagesHelper.getInstance(accountId).loadUser(userId)
                        semaphore.release()
                }
                try {
                    semaphore.acquire()
                } catch (e: Exception) {
                    FileLog.error(e)
                }

                if (user == null) {
                    return
                }
                MessagesController.getInstance(accountId).putUser(user, true)
            }
            dialogId = userId.toLong()
        } else if (userInfoId != 0) {
            userInfo = MessagesController.getInstance(accountId).getChatParticipant(userInfoId)
            if (userInfo == null) {

                val semaphore = Semaphore(0)
                SendMessagesHelper.getInstance(accountId).getQueue().postRunnable {
                        userInfo = SendMessagesHelper.getInstance(accountId).loadChatParticipant(userInfoId)
                        semaphore.release()
                }

                try {
                    semaphore.acquire()
                } catch (e: Exception) {
                    FileLog.error(e)
                }

                if (userInfo == null) {
                    return
                }
                MessagesController.getInstance(accountId).putChatParticipant(userInfo, true)
            }
            // A resolved participant is not enough: its user must resolve too, or the method
            // returns without showing anything.
            user = MessagesController.getInstance(accountId).getUser(userInfo?.user_id)
            if (user == null) {

                val semaphore = Semaphore(0)
                SendMessagesHelper.getInstance(accountId).getQueue().postRunnable {
                        user = SendMessagesHelper.getInstance(accountId).loadUser(userInfo?.user_id ?: 0)
                        semaphore.release()
                }

                try {
                    semaphore.acquire()
                } catch (e: Exception) {
                    FileLog.error(e)
                }

                if (user == null) {
                    return
                }
                MessagesController.getInstance(accountId).putUser(user, true)
            }
            // The participant id goes into the high 32 bits, e.g. userInfoId 3 gives 3 shl 32 =
            // 12884901888.
            dialogId = userInfoId.toLong() shl 32
        }

        layoutParams = WindowManager.LayoutParams()
        layoutParams!!.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams!!.gravity = Gravity.TOP or Gravity.RIGHT
        layoutParams!!.x = 0
        layoutParams!!.y = 0

        // createView runs before type, format and flags are set, so a subclass reading
        // layoutParams inside it sees only size, gravity and position.
        val view = createView()

        // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams!!.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        layoutParams!!.format = PixelFormat.RGBA_8888
        // The window never takes focus, touches outside it pass to the windows behind, and it may
        // extend past the screen edges.
        layoutParams!!.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        try{
            // An exception from attaching is logged and not rethrown, so the caller gets no signal
            // that the view is not shown.
            windowManager?.addView(view, layoutParams)
        }catch (e : Exception){
            FileLog.error(e)
        }

    }

    abstract fun createView(): View

    fun addView(view: View, layoutParams: WindowManager.LayoutParams?) {
        windowManager?.addView(view, layoutParams)
    }

    /**
     * Same window settings as the first addView except that gravity is left at its default.
     */
    fun createLayoutParams(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.x = 0
        layoutParams.y = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        return layoutParams
    }

    fun removeView(view: View) {
        windowManager?.removeView(view)
    }

    fun updateView(view: View, layoutParams: WindowManager.LayoutParams?) {
        windowManager?.updateViewLayout(view, layoutParams)
    }

}
