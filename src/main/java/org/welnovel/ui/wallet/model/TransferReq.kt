package org.welnovel.ui.wallet.model

/**
 * Transfers a coin to a chat user (header 7): the transfer token of the config, the amount, the
 * recipient, and how it is paid: the password (encrypted, with its key id) or the fingerprint's
 * token and nonce with the signature over the other fields.
 */
data class TransferReq(var coin_type: String = "", var transfertoken: String = "", var amount: String = "", var payType: String = "", var to: Int = 0, var pwd: String = "", var mode: Int = 0, var pubkeyid: Int = 0,
                       var token: String = "", var nonce: Long = 0, var sign: String = "") : BaseReq()
