package org.welnovel.ui.wallet.model

/**
 * The reply to a new password-free payment token (header 23).
 */
data class ModifyNosecretTokenRes(var token: String = "") : BaseResponse()
