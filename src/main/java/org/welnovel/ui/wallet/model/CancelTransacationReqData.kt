/*
 * Carries a message id and a transaction id, both empty unless set, as a LangRequest.
 */
package org.welnovel.ui.wallet.model

data class CancelTransacationReqData(var msgId: String = "",
								   var transId: String = "") : LangRequest()
