package org.welnovel.ui.wallet.model

/**
 * Sets the token of password-free payments (header 23).
 */
data class NoSecretTokenReq(var type: Int = 0, var token: String = "", var action: String = "token") : BaseReq()
