/*
 * Response holding a guid, username, symbol list and record URL, all defaulting to empty.
 */
package org.welnovel.ui.wallet.model

data class QrCodeInfoRes(
        var guid: String = "",
        var username: String = "",
        var symbols: ArrayList<Symbols> = ArrayList(),
        var qr_record_url: String = ""
) : BaseResponse()
