package org.welnovel.ui.wallet.model

/**
 * Turns fingerprint pay on (type, the encrypted pay password and the key id) or off with action "cancel" (header 23).
 */
data class PaySetReq(var type: Int = 0, var pwd: String = "", var pubkey: String = "", var action: String = "set") : BaseReq()
