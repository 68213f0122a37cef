/*
 * Request carrying message and transaction ids alongside the inherited lang and version fields.
 */
package org.welnovel.ui.wallet.model

data class CheckTransactionReqData (
        var msgId: String = "",
        var transId: String = ""
) : LangRequest()
