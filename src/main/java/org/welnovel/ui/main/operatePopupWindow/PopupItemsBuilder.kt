package org.welnovel.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment

/**
 * 对话项菜单项构建器门面
 * 根据对话类型/用户/群组，委派给具体的构建器（用户/群组/历史）
 */
class PopupItemsBuilder {

    /**
     * Picks one provider per call and returns its list unchanged, including null.
     */
    fun buildItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): ArrayList<Triple<String, Drawable, View.OnClickListener?>>? {

        // Order matters: a secret dialog takes the history builder even when currentUser is set.
        // The else branch also catches the case where both user and chat are null.
        val builder: PopupItemProvider = when {
            dialog is TLRPC.TLSecretDialog -> {
                // 聊天历史可见/隐藏
                ChatHistoryItemsBuilder()
            }
            currentUser != null -> {
                // 用户对话
                DialogUserMenuProvider()
            }
            else -> {
                // 群组/频道对话
                DialogChatMenuProvider()
            }
        }

        return builder.buildMenuItems(baseFragment, dialog, currentUser, currentChat, chatInfo)
    }
}

/** The dialog-list actions of the fragment's account; the menus' entries act through them. */
internal val BaseFragment.dialogActions: org.welnovel.messenger.DialogActions
    get() = org.welnovel.messenger.DialogActions.getInstance(getCurrentAccount())

/** Before a dialog's menu is built: the dialog actions show their alerts over this fragment. */
internal fun BaseFragment.prepareMenu() {
    dialogActions.setBaseFragment(this)
}
