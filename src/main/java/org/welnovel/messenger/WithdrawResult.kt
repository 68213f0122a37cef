package org.welnovel.messenger

/**
 * The replies that can be refused for a wrong pay password carry BindCount's shape: the code and
 * the tries made and the freeze time in data. The withdrawal (head 1731575203) is read as
 * WithdrawResult/WithdrawRes, a payment to a user (head 359555602) as QrPayErrorRes, the binding of
 * a payment method (head 974328517) as CodeTypeRes.
 */
typealias WithdrawResult = BindCount

typealias WithdrawRes = BindCount

typealias QrPayErrorRes = BindCount

typealias CodeTypeRes = BindCount

/** The pay confirmation reads the refusal's data as PayPasswordResult. */
typealias PayPasswordResult = BindCountData

/** The binding of a payment method (head 974328517) is the request the manager reads back as CodeTypeReq. */
typealias CodeTypeReq = BindAccountRequest
