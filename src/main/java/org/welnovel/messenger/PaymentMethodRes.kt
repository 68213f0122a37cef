package org.welnovel.messenger

/**
 * The user's payment methods (head 3116000524).
 */
data class PaymentMethodRes(var data: ArrayList<PaymentMethod> = ArrayList()) : ApiResult()
