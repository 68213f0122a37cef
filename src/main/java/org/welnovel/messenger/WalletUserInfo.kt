package org.welnovel.messenger

/**
 * The wallet account that the user-info request (head 2855361163) answers with is the first
 * commit's UserState: the wallet home reads it as UserState, the pay confirmation as WalletBalance.
 */
typealias WalletUserInfo = UserState

typealias WalletBalance = UserState
