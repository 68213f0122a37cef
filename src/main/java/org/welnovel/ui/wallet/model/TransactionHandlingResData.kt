/*
 * Response with an integer result, zero by default, and a fee held as a string.
 */
package org.welnovel.ui.wallet.model

data class TransactionHandlingResData(var result: Int = 0,
                                      var fee: String = "") : BaseResponse()
