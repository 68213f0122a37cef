package org.welnovel.ui.wallet.model

/**
 * The pay settings (header 23): the action answered and its result (0 done), which ways of paying
 * are on (fingerprint, password-free), the tokens of those ways and the password-free limit text.
 */
data class WalletPaySetRes(var action: String = "", var result: Result = Result()) : BaseResponse() {

    data class Result(
            var operResult: Int = 0,
            var status: Status = Status(),
            var tokens: Tokens = Tokens(),
            var extention: Extention = Extention()
    ) {
        /** 1 on, 0 off. */
        data class Status(var fingerpay: Int = 0, var facepay: Int = 0, var nosecrectpay: Int = 0)

        data class Tokens(var fingerpay: String = "", var nosecrectpay: String = "")

        data class Extention(var nopwd_single_limit_tips: String = "")
    }
}
