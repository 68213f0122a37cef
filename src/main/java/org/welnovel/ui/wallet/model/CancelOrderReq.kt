/*
 * Holds an order id plus a user id that defaults, at construction, to the selected account's
 * current user.
 */
package org.welnovel.ui.wallet.model

import org.welnovel.messenger.UserConfig

data class CancelOrderReq(
        var orderId: String = "",
        var userId: Int = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUserId()) : LangRequest()
