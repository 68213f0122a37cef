/*
 * Maps a bot menu icon id to a drawable tinted with the menu icon theme color; ids 0–4 select
 * specific icons, and any other id, negative ones included, falls back to the default icon.
 */
package org.welnovel.ui.myviews

import android.graphics.drawable.Drawable
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

fun getMenuIcon(iconId: Int): Drawable {
    return resolveMenuIconDrawable(iconId)
}

private fun resolveMenuIconDrawable(iconId: Int): Drawable {
    val drawableId = when (iconId) {
        0 -> R.drawable.icon_auxiliaryrobot_service
        1 -> R.drawable.icon_auxiliaryrobot_topup
        2 -> R.drawable.icon_auxiliaryrobot_bet
        3 -> R.drawable.icon_auxiliaryrobot_points_updown
        4 -> R.drawable.icon_auxiliaryrobot_service_menu
        else -> R.drawable.icon_auxiliaryrobot_normal
    }
    return Theme.getTintedDrawable(Theme.getColor("key_chat_bot_menu_icon"), drawableId)
}
