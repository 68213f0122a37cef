/*
 * A LangRequest holding one active string, which stays empty unless the caller sets it.
 */
package org.welnovel.ui.wallet.model

data class WalletPushReq(var active: String = "") : LangRequest()
