package org.welnovel.messenger.config

import android.content.SharedPreferences
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.UserConfig

/** An account's user id and state flags, kept in the account's main preferences. */
class AccountConfig private constructor(private val account: Int) {

    fun getClientUserId(): Int = UserConfig.getInstance(account).getClientUserId()

    fun getPreferences(): SharedPreferences = AppConfig3.getInstance(account).getPreferences()

    /** Whether two-step verification is on (1) or off (0). */
    fun setTwoStepState(state: Int) {
        getPreferences().edit().putInt("twoStepState", state).apply()
    }

    /** A channel's all-banned switch (only admins may post) as last known here. */
    fun setChannelAllBanned(chatId: Int, allBanned: Boolean) {
        getPreferences().edit().putBoolean("allBanned$chatId", allBanned).apply()
    }

    /** New moments wait to be seen: the moments tab shows a dot. */
    fun shouldShowMomentDot(): Boolean = AppConfig3.getInstance(account).getMomentPrefs().getBoolean("momentDot", false)

    /** The in-app wallet: the account's channel has it. */
    fun isPotatoWalletEnabled(): Boolean = MessagesController.getInstance(account).hasPtWallet()

    fun isWeb3Enabled(): Boolean = MessagesController.getInstance(account).isWeb3Enabled()

    /** Whether the wallet page shows its balances hidden (the asset view's own setting). */
    val walletDisplayState: Boolean
        get() = getPreferences().getBoolean("AssetHideState", false)

    /** The wallet page was opened. */
    fun markWalletSeen() {
        getPreferences().edit().putBoolean("walletSeen", true).apply()
    }

    companion object {
        private val instances = arrayOfNulls<AccountConfig>(UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): AccountConfig =
            instances[account] ?: AccountConfig(account).also { instances[account] = it }
    }
}
