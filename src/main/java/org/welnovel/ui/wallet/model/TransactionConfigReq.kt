/*
 * A LangRequest whose only added field is a user id, which defaults to 0.
 */
package org.welnovel.ui.wallet.model

data class TransactionConfigReq(var uid:Int = 0): LangRequest()
