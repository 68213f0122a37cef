/*
 * Request carrying mutable msgId and transId values, built on LangRequest.
 */
package org.welnovel.ui.wallet.model

data class TransferInfoReq(
        var msgId: String = "",
        var transId: String = ""
):LangRequest()
