package org.welnovel.messenger

/**
 * The reply to a recharge (head 2966542353): on success the payment page's intent URI; a recharge
 * outside the allowed hours names them.
 */
class RechargeResult : ApiResult() {
    var data: Data = Data()

    class Data {
        var uri: String = ""
        var timeBegin: String = ""
        var timeEnd: String = ""
    }
}
