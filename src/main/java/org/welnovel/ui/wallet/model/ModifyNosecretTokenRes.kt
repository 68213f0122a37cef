package org.welnovel.ui.wallet.model

/**
 * The reply to a new password-free payment token (header 23): the token in result.
 */
data class ModifyNosecretTokenRes(var result: Result = Result()) : BaseResponse() {
    data class Result(var token: String = "")
}
