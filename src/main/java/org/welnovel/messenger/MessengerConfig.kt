package org.welnovel.messenger

/** Switches of the messenger's features. */
object MessengerConfig {
    /** Whether this account may log in on a desktop by scanning its code. */
    @JvmField
    var allowPcLogin = true
}
