/*
 * Holds eight intro strings as one Serializable value; every field has a default, so callers can
 * pass any subset by name.
 */
package org.welnovel.messenger

import java.io.Serializable

data class IntroUrlObject(
        val introAddFriend: String = "",
        val introPrivateChat: String = "",
        val introGroupCreate: String = "",
        val introGroupAdd: String = "",
        val introMoment: String = "",
        val introRedPacket: String = "",
        val introBotUsage: String = "",
        val introEditInfo: String = ""
) : Serializable
