package org.welnovel.messenger.config

/** Whether the auto-start permission prompt may still be shown (the user can turn it off). */
object FeatureFlags {

    @JvmStatic
    fun shouldShowAutoStartPrompt(): Boolean = AppConfig.preferences.getBoolean("showAutoStartPrompt", true)

    @JvmStatic
    fun setShowAutoStartPrompt(value: Boolean) {
        AppConfig.preferences.edit().putBoolean("showAutoStartPrompt", value).apply()
    }
}
