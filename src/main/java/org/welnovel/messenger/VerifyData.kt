package org.welnovel.messenger

import ib.ExtraData

/**
 * Holds an href string and a string k as extra data.
 */
data class VerifyData(
    val href: String,
    val k: String
):ExtraData
