/*
 * Bundles an email action for keyId as ExtraData; fields left unset default to empty strings or
 * zero.
 */
package org.welnovel.messenger

import ib.ExtraData

data class EmailRequest(
    val keyId: Int,
    val action: String,
    val email: String = "",
    val oldemail: String = "",
    val type: Int = 0,
    val code: String = "",
    val pwd: String = "",
    val pubKeyId: Int = 0
) : ExtraData
