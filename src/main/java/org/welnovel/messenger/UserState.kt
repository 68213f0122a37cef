/*
 * User account record as ExtraData; only money and payPassword are mutable, and all timestamps
 * stay unparsed strings.
 */
package org.welnovel.messenger

import extra.ExtraData

data class UserState(
        val userId : Long,
        var money : Double,
        val status : Int,
        val type : Int,
        var payPassword : String,
        val createTime : String,
        val updateTime : String,
        val limitTime : String


) : ExtraData {
}
