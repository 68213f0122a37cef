package org.welnovel.ui.wallet.model

/**
 * The pay settings (header 23): the action answered, fingerprint pay and password-free payments.
 */
data class WalletPaySetRes(var action: String = "", var fingerprint: Int = 0, var nosecret: Int = 0, var nosecret_limit: String = "", var token: String = "") : BaseResponse()
