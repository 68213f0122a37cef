package org.welnovel.ui.wallet.model

import ib.ExtraData

data class SecretFreeStatusRes(
    var action: String = "",
    var result: Result
) : BaseResponse() {
    /**
     * status and extention have no defaults, so both must be supplied whenever a Result is built.
     */
    data class Result(
        var operResult: Int = 0,
        var status: Status,
        var extention: Extention
    ) : ExtraData {
        data class Status(
            var nosecrectpay: Int = 0
        ) : ExtraData

        data class Extention(
            var nopwd_single_limit_tips: String = "",
            var bio_fail_count: Int = 0
        ) : ExtraData
    }
}
