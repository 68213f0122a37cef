/*
 * Supplies the menu for a dialog that PopupItemsBuilder sends here when it is a
 * TLRPC.TLSecretDialog: a list with one entry whose label and icon follow the account's
 * chat-history visibility setting. Tapping the entry posts chatHistoryChanged and then
 * dismissDialogPopup on the fragment's notification center, and DialogOperatePopupWindow closes
 * itself on the second one.
 */
package org.welnovel.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.config.AppConfig2
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme

/**
 * 聊天历史可见性菜单项构建器
 */
class ChatHistoryItemsBuilder : PopupItemProvider {

    /**
     * The view argument is not read. The change is announced before the close request, and the
     * popup answers the close request by dismissing and dropping its observers.
     */
    private fun onHistoryVisibleClick(baseFragment: BaseFragment, view: View) {
        baseFragment.notificationCenter.postNotificationName(
            NotificationCenter.chatHistoryChanged
        )
        baseFragment.notificationCenter.postNotificationName(
            NotificationCenter.dismissDialogPopup
        )
    }

    /**
     * Posts the same two notifications as onHistoryVisibleClick, with no arguments, so a listener
     * cannot tell from them which entry was tapped.
     */
    private fun onHistoryHiddenClick(baseFragment: BaseFragment, view: View) {
        baseFragment.notificationCenter.postNotificationName(
            NotificationCenter.chatHistoryChanged
        )
        baseFragment.notificationCenter.postNotificationName(
            NotificationCenter.dismissDialogPopup
        )
    }

    override fun buildMenuItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): ArrayList<Triple<String, Drawable, View.OnClickListener?>>? {

        // Points the account's dialog actions at this fragment before any entry is built.
        baseFragment.prepareMenu()
        val items = kotlin.collections.ArrayList<Triple<String, Drawable, View.OnClickListener?>>(1)
        val chatIds = java.util.ArrayList<Long>(1)
        chatIds.add(dialog?.id ?: 0L)

        val chatHistoryVisibleItem = Triple(
            LocaleController.getString("ChatHistoryVisible", R.string.ChatHistoryVisible),
            Theme.chatHistoryVisibleIcon,
            View.OnClickListener { view ->
                onHistoryVisibleClick(baseFragment, view)
            }
        )

        val chatHistoryHiddenItem = Triple(
            LocaleController.getString("ChatHistoryHidden", R.string.ChatHistoryHidden),
            Theme.chatHistoryHiddenIcon,
            View.OnClickListener { view ->
                onHistoryHiddenClick(baseFragment, view)
            }
        )

        // Exactly one entry is returned. When isChatHistoryVisible() is false the Hidden entry is
        // shown, otherwise the Visible one.
        items.add(
            if (!AppConfig2.getInstance(baseFragment.currentAccount).isChatHistoryVisible()) chatHistoryHiddenItem
            else chatHistoryVisibleItem
        )

        return items
    }
}
