package org.welnovel.messenger

/** The update server's answer to a version check (decrypted JSON): whether this version is current, and the new one's notes, version and download address. */
class UpdateInfo {
    val uptodate: Boolean = true
    val des: List<String>? = null
    val version: String = ""
    val url: String = ""
}
