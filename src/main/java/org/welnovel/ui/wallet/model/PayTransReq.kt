package org.welnovel.ui.wallet.model

/**
 * Asks the user's pay transactions (header 35).
 */
data class PayTransReq(var uid: Int = 0) : BaseReq()
