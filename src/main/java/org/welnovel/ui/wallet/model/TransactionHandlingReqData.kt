/*
 * Pairs target and source amount and symbol values as strings, and every field defaults to empty.
 */
package org.welnovel.ui.wallet.model

data class TransactionHandlingReqData(var amount: String = "",
                                    var symbol: String = "",
                                    var from_amount: String = "",
                                    var from_symbol: String = "") : LangRequest()
