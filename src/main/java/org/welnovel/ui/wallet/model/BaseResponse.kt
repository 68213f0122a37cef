package org.welnovel.ui.wallet.model

import ib.ExtraData

/**
 * Responses without these fields keep code, e and status at zero, message empty.
 */
open class BaseResponse : ExtraData {
    var code: Int = 0
    var e: Int = 0
    var status: Int = 0
    var message: String = ""
}
