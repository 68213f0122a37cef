/*
 * Holds a token with remain and freezetime counts, plus inherited errno and des.
 */
package org.welnovel.messenger

data class CheckCode(
    val token: String,
    val remain: Int,
    val freezetime: Int
) : ErrorInfo()
