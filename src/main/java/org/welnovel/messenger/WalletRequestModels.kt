package org.welnovel.messenger

import ib.ExtraData

/** Bodies of the pay e-mail requests. */
object WalletRequestModels {

    /** Checks the pay e-mail: action "check" answers with the bound address. */
    data class CheckRequest(val userId: Int, val action: String) : ExtraData

    /** Verifies the code sent to the pay e-mail (header 3904923758). */
    data class VerifyCodeRequest(val uid: Int, val code: String, val type: Int, val email: String) : ExtraData
}
