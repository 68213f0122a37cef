package org.welnovel.ui.wallet.model

/**
 * Reads the pay settings (header 23).
 */
data class PaySetupReq(var action: String = "get") : BaseReq()
