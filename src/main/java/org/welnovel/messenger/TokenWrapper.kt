package org.welnovel.messenger

import ib.ExtraData

/** A token the wallet hands out for a following request. */
data class TokenWrapper(var token: String = "") : ExtraData
