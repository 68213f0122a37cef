package org.welnovel.messenger

/**
 * The TLS names a backup config gives for a connection (messages or media): the server name and the
 * two application protocols (ALPN) offered.
 */
data class TLS(var serverName: String = "", var ALPN1: String = "", var ALPN2: String = "")
