package org.welnovel.messenger.config

import android.content.SharedPreferences
import org.welnovel.messenger.UserConfig

/**
 * An account's settings for the chat list, the wallet and the guides, and the JSON the app keeps
 * per account (floating window, mini-program icons, user guidance, support hosts). Stored in the
 * account's main preferences ([AppConfig3.getPreferences]).
 */
class AppConfig2(private val account: Int) {

    private val preferences: SharedPreferences
        get() = AppConfig3.getInstance(account).getPreferences()

    private fun string(key: String): String = preferences.getString(key, "") ?: ""

    private fun putString(key: String, value: String?) = preferences.edit().putString(key, value ?: "").apply()

    fun isArchivePinned() = preferences.getBoolean("archivePinned", true)

    /** 1: rising prices red, falling green; 0: the other way round. */
    fun getQuotationColorMode() = preferences.getInt("quotationColorMode", 0)

    fun getPriceColorMode() = getQuotationColorMode()

    fun getQuotationMode() = getQuotationColorMode()

    fun getLastPayType(): String = string("lastPayType")

    fun setLastPayType(payType: String?) = putString("lastPayType", payType)

    /** The fingerprint pay way's token, kept once a payment made with the password has confirmed it (by key alias). */
    fun saveFingerprintToken(alias: String, token: String?) = putString("fingerprintToken$alias", token)

    fun getLastCoinType(): String = string("lastCoinType")

    fun setLastCoinType(coinType: String?) = putString("lastCoinType", coinType)

    fun isGuidanceEnabled() = preferences.getBoolean("hasGuidance", true)

    fun setHasGuidance(value: Boolean) = preferences.edit().putBoolean("hasGuidance", value).apply()

    fun isConfigEnabled() = preferences.getBoolean("allowFlag", false)

    fun setConfigEnabled(value: Boolean) = preferences.edit().putBoolean("allowFlag", value).apply()

    fun getOfficialHost(): String = string("officialWeb")

    fun setOfficialHost(host: String?) = putString("officialWeb", host)

    fun getQaUrl(): String = string("qaUrl")

    fun setQaUrl(url: String?) = putString("qaUrl", url)

    fun getFloatingViewData(): String? = preferences.getString("floatWindowDataKey", null)

    fun setFloatingViewData(json: String?) = putString("floatWindowDataKey", json)

    fun getMiniProgramIconMap(): String? = preferences.getString("miniProgramIconMapDataKey", null)

    fun setMiniProgramIconMap(json: String?) = putString("miniProgramIconMapDataKey", json)

    /** Whether the secret chats' history shows in the chat list. */
    fun isChatHistoryVisible(): Boolean = preferences.getBoolean("chatHistoryVisible", true)

    fun getUserGuidanceMap(): String? = preferences.getString("userGuidanceInfo", null)

    fun setUserGuidanceMap(json: String?) = putString("userGuidanceInfo", json)

    companion object {
        private val instances = arrayOfNulls<AppConfig2>(UserConfig.MAX_ACCOUNT_COUNT)

        @Synchronized
        fun getInstance(account: Int): AppConfig2 =
            instances[account] ?: AppConfig2(account).also { instances[account] = it }

        fun get(account: Int): AppConfig2 = getInstance(account)
    }
}
