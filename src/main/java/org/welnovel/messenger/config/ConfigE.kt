package org.welnovel.messenger.config

import android.content.SharedPreferences
import org.welnovel.messenger.UserConfig

/**
 * An account's counters and switch state that outlive a restart: the unread contact applies, the
 * newest apply seen (its id and date), and the notification switch's state, result, permission
 * and number. Kept in the account's main preferences.
 */
class ConfigE private constructor(private val account: Int) {

    private val preferences: SharedPreferences
        get() = AppConfig3.getInstance(account).getPreferences()

    fun getUnreadApplyCount(): Int = preferences.getInt("unreadApplyCount", 0)

    fun setUnreadApplyCount(count: Int) {
        preferences.edit().putInt("unreadApplyCount", count).apply()
    }

    /** The newest apply's id and date; (0, 0) before any apply was received. */
    fun getMaxApply(): Pair<Int, Int> = Pair(preferences.getInt("maxApplyId", 0), preferences.getInt("maxApplyDate", 0))

    fun setMaxApply(applyId: Int, date: Int) {
        preferences.edit().putInt("maxApplyId", applyId).putInt("maxApplyDate", date).apply()
    }

    /** The switch's last result from the server: 0 accepted, 1 not. */
    fun getSwitchStatus(): Int = preferences.getInt("switchResult", 0)

    fun setSwitchResult(result: Int) {
        preferences.edit().putInt("switchResult", result).apply()
    }

    /** The number the server gave for the switch (its authorizations count). */
    fun getSwitchValue(): Int = preferences.getInt("authorizationsCount", 0)

    fun setAuthorizationsCount(count: Int) {
        preferences.edit().putInt("authorizationsCount", count).apply()
    }

    fun getSwitchState(): Int = preferences.getInt("switchState", 0)

    fun setSwitchState(state: Int) {
        preferences.edit().putInt("switchState", state).apply()
    }

    /** 1 allowed, -1 denied, 0 not decided. */
    fun getSwitchPermission(): Int = preferences.getInt("switchPermission", 0)

    companion object {
        private val instances = arrayOfNulls<ConfigE>(UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(num: Int): ConfigE = instances[num] ?: ConfigE(num).also { instances[num] = it }
    }
}
