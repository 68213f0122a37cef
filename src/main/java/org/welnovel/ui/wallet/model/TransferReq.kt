package org.welnovel.ui.wallet.model

/**
 * Transfers a coin to a chat user (header 7): the transfer token of the recipient, the amount, the password (encrypted) or fingerprint type, and its key id.
 */
data class TransferReq(var coin_type: String = "", var transfertoken: String = "", var amount: String = "", var payType: Int = 0, var to: String = "", var pwd: String = "", var mode: Int = 0, var pubkeyid: Int = 0) : BaseReq()
