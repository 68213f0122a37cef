/*
 * Immutable record of seven values, usable wherever an ExtraData is expected.
 */
package org.welnovel.messenger

import ib.ExtraData

data class RedPackageExtra(
        val about:String,
        val action:Int,
        val chatId:Long,
        val receiver_id:Long,
        val redCount:Long,
        val sender_id:Long,
        val userId:Long
) : ExtraData
