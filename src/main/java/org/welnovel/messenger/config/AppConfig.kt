/*
 * Reads and writes app-wide settings, with each getter and setter going straight to the
 * "appconfig" SharedPreferences under its key and keeping no copy in memory. A value written
 * anywhere is therefore seen by the next read. Several setters with different names write the same
 * key, and null strings are stored as empty ones.
 */
package org.welnovel.messenger.config

import android.content.Context
import android.content.SharedPreferences
import org.welnovel.messenger.AppContextHolder

/**
 * The app-wide settings (chat, stickers, wallpaper, wallet coin choices, prompts), kept in the
 * "appconfig" preferences. Per-account settings are in [AppConfig3]; [forAccount] gives them.
 */
object AppConfig {

    /**
     * Lets Java reach the object as the plain static field AppConfig.instance, alongside
     * AppConfig.INSTANCE.
     */
    @JvmField
    val instance: AppConfig = this

    /**
     * Fetched from the app context on each access. Android returns the same SharedPreferences
     * object for the same name, so every access sees one shared store.
     */
    val preferences: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences("appconfig", Context.MODE_PRIVATE)

    private fun bool(key: String, def: Boolean) = preferences.getBoolean(key, def)

    private fun putBool(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * A missing key or a stored null reads as "", so callers never receive null.
     */
    private fun string(key: String) = preferences.getString(key, "") ?: ""

    /**
     * Null is saved as "", which string cannot then tell apart from a key that was never written.
     */
    private fun putString(key: String, value: String?) = preferences.edit().putString(key, value ?: "").apply()

    @JvmStatic
    fun forAccount(account: Int): AppConfig3 = AppConfig3.getInstance(account)

    /** Every value is read from the preferences when asked for, so nothing cached needs reloading. */
    fun reload() {
    }

    /**
     * This is a stored flag, separate from MomentConfig's in-memory refresh flag.
     */
    fun setNeedRefresh(value: Boolean) = putBool("needRefresh", value)

    // chat

    fun isSendByEnter() = bool("send_by_enter", false)

    fun setSendByEnter(value: Boolean) = putBool("send_by_enter", value)

    /**
     * Stored under "fons_size"; saveFontSize writes the same key.
     */
    fun setFontSize(size: Int) = preferences.edit().putInt("fons_size", size).apply()

    fun saveFontSize(size: Int) = setFontSize(size)

    fun isAttachHintShown() = bool("attachHintShown", false)

    fun openBigPhoto() = bool("openBigPhoto", true)

    fun getThemeName(): String = preferences.getString("theme", "Default") ?: "Default"

    // moments

    fun isRepeatEnabled() = bool("momentVideoRepeat", true)

    fun isSimpleImageMode() = bool("momentSimpleImage", false)

    fun isDataSaverEnabled() = bool("momentDataSaver", false)

    // stickers

    fun isAnimatedStickersEnabled() = bool("animatedStickers", true)

    fun isAnimatedStickers() = isAnimatedStickersEnabled()

    fun isStickerLoopEnabled() = bool("stickerLoop", true)

    fun setStickerLoopEnabled(value: Boolean) = putBool("stickerLoop", value)

    // wallpaper

    fun getWallpaperId(): Long = preferences.getLong("selectedBackground", 1000001)

    fun setWallpaperId(id: Long) = preferences.edit().putLong("selectedBackground", id).apply()

    fun getWallpaperColor(): Int = preferences.getInt("selectedColor", 0)

    fun setWallpaperColor(color: Int) = preferences.edit().putInt("selectedColor", color).apply()

    fun isUseDefaultWallpaper() = bool("overrideThemeWallpaper", false)

    fun setUseDefaultWallpaper(value: Boolean) = putBool("overrideThemeWallpaper", value)

    // groups and contacts

    fun isLabelCreateNew() = bool("labelCreateNew", true)

    fun setLabelCreateNew(value: Boolean) = putBool("labelCreateNew", value)

    fun isLocationCreateNew() = bool("locationCreateNew", true)

    fun setLocationCreateNew(value: Boolean) = putBool("locationCreateNew", value)

    fun setShowCreateGroupTip(value: Boolean) = putBool("showCreateGroupTip", value)

    fun isLocationAsked() = bool("locationAsked", false)

    fun setLocationAsked(value: Boolean) = putBool("locationAsked", value)

    fun setShowBatteryOptimizationPrompt(value: Boolean) = putBool("showBatteryOptimizationPrompt", value)

    /**
     * Defaults to true, so the prompt shows until setShowBatteryOptimizationPrompt(false) is
     * called.
     */
    fun shouldShowBatteryOptimizationPrompt() = bool("showBatteryOptimizationPrompt", true)

    fun getFirstFlag() = bool("firstFlag", false)

    fun setFirstFlag(value: Boolean) = putBool("firstFlag", value)

    fun getSecondFlag() = bool("secondFlag", false)

    fun setSecondFlag(value: Boolean) = putBool("secondFlag", value)

    // wallet: the coin last used for deposit and withdrawal, the collection code's coin

    fun getCoinType(): String = string("coinType")

    fun setCoinType(coinType: String?) = putString("coinType", coinType)

    /**
     * setCoinSymbol and saveSelectedCoin both write "coinType" through setCoinType, so the last of
     * the three calls wins.
     */
    fun setCoinSymbol(symbol: String?) = setCoinType(symbol)

    fun saveSelectedCoin(coinType: String?) = setCoinType(coinType)

    /**
     * Uses a separate key from coinType, so setting it leaves getCoinType unchanged.
     */
    fun getSelectedCoinType(): String = string("selectedCoinType")

    fun setSelectedCoinType(coinType: String?) = putString("selectedCoinType", coinType)

    /**
     * Each account has its own key: account 2 reads "walletAddress2". An address never saved reads
     * as "".
     */
    fun getWalletAddress(account: Int): String = string("walletAddress$account")

    fun saveWalletAddress(account: Int, address: String?) = putString("walletAddress$account", address)

    // server config: the JSON of the web page addresses

    fun saveConfigUrls(json: String?) = putString("configUrls", json)

    fun getConfigUrls(): String = string("configUrls")

    /**
     * Nothing in this object writes "configVersion", so it reads 0 until that key is set.
     */
    fun getConfigVersion(): Int = preferences.getInt("configVersion", 0)

    /**
     * Removes only this account's wallet address; the coin choices and every other key stay.
     */
    fun clearConfig(account: Int) {
        preferences.edit().remove("walletAddress$account").apply()
    }
}
