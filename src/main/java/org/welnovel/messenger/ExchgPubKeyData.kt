package org.welnovel.messenger

/**
 * The server's side of the key exchange: its public key (hex) and the id the client sends back.
 */
data class ExchgPubKeyData(var pubkeyid: Int = 0, var publickey: String = "")
