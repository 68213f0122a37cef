package org.welnovel.messenger.config

/**
 * Whether the timeline must load again when it comes back (its privacy settings changed).
 */
object MomentConfig {

    @Volatile
    private var refresh = false

    fun needRefresh(): Boolean = refresh

    fun setNeedRefresh(value: Boolean) {
        refresh = value
    }

    /** Asks the timeline to load again when it is next shown. */
    fun reload() {
        refresh = true
    }
}
