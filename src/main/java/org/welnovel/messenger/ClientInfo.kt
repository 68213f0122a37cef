package org.welnovel.messenger

/** A third-party app as the QR login server describes it: its name and icon URL. */
data class ClientInfo(
        val client_name: String,
        val client_icon: String
)
