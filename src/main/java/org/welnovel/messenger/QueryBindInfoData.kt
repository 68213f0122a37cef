package org.welnovel.messenger

/** A bound payment method (head 3116000524), which the wallet home and its payment page read as QueryBindInfoData. */
typealias QueryBindInfoData = PaymentMethod
