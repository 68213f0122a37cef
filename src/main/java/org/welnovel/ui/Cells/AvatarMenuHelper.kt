package org.welnovel.ui.Cells

import org.welnovel.messenger.LocaleController

/** Builds the avatar menu: each entry's text, and the action id it stands for at the same index. */
object AvatarMenuHelper {

    fun addAction(key: String, resId: Int, items: ArrayList<CharSequence>, id: Int, actions: ArrayList<Int>) {
        items.add(LocaleController.getString(key, resId))
        actions.add(id)
    }
}
