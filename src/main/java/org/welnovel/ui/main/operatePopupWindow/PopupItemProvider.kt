/*
 * Declares the contract both popup providers implement, turning a dialog and its user, chat and
 * full chat info into menu items.
 */
package org.welnovel.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment

/**
 * 展示项材料提供商
 */
interface PopupItemProvider{
    /**
     * Both shown implementations return a non-null list; every argument except baseFragment may be
     * null.
     */
    fun buildMenuItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): ArrayList<Triple<String, Drawable, View.OnClickListener?>>?
}
