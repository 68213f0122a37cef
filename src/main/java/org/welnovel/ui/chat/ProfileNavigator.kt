/*
 * Opens a user's profile screen from a Bundle that holds user_id. Every public entry point
 * forwards to showProfile. showProfile looks the user up for the selected account, falls back to a
 * user passed in, and pushes either a bot profile or a regular profile fragment onto the given
 * ActionBarLayout.
 */
package org.welnovel.ui.chat

import android.os.Bundle
import kotlin.jvm.JvmStatic
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.UserConfig
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBarLayout

object ProfileNavigator {

    @JvmStatic
    @JvmOverloads
    fun openProfile(args: Bundle): Boolean {
        // No layout is passed, so nothing is presented and this returns false.
        return showProfile(null, args)
    }

    @JvmStatic
    @JvmOverloads
    fun openProfile(layout: ActionBarLayout?, args: Bundle, playAnimation: Boolean = true): Boolean {
        return showProfile(layout, args, playAnimation)
    }

    @JvmStatic
    fun openProfileFromContact(layout: ActionBarLayout?, args: Bundle, playAnimation: Boolean, user: TLRPC.User?): Boolean {
        return showProfile(layout, args, playAnimation, user)
    }

    @JvmStatic
    @JvmOverloads
    fun openProfileInLayout(layout: ActionBarLayout?, args: Bundle): Boolean {
        return showProfile(layout, args)
    }

    @JvmStatic
    @JvmOverloads
    fun openProfileAnimated(layout: ActionBarLayout?, args: Bundle, playAnimation: Boolean = true): Boolean {
        return showProfile(layout, args, playAnimation)
    }

    @JvmStatic
    fun showProfile(
        actionBarLayout: ActionBarLayout?,
        args: Bundle,
        playAnimation: Boolean = true,
        user: TLRPC.User? = null
    ): Boolean {
        val userId = args.getInt("user_id", 0)
        // The cached user for the current account takes priority, and the passed user is used only
        // when the lookup finds none. A missing user_id reads as 0.
        val currentUser = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId) ?: user
        var result = false
        if (currentUser != null) {
            if (currentUser.bot) {
                // The animation flag is passed inverted. The result is false when no layout is
                // given or when presentFragment returns false.
                result = actionBarLayout?.presentFragment(BotProfileActivity(args), false, !playAnimation) ?: false
            } else {
                val fragment = UserProfileActivity(args)
                // Only a user supplied by the caller is attached to the fragment, not one found in
                // the cache.
                user?.let { fragment.setUser(it) }
                result = actionBarLayout?.presentFragment(fragment, false, !playAnimation) ?: false
            }
        }
        return result
    }
}
