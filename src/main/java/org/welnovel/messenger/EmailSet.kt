/*
 * Holds an email with Int remain and freezetime values, extending ErrorInfo.
 */
package org.welnovel.messenger

data class EmailSet(
        val remain: Int,
        
        val email: String,
        
        val freezetime: Int
) : ErrorInfo()
