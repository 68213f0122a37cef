package org.welnovel.messenger.pwdRp

import java.io.Serializable

/**
 * A password red packet as the red-packet backend sends it (JSON keyed by these field names, read by Gson): its id,
 * sender, kind (2 normal, 3 lucky), greeting, coin, amounts and shares, times, state and, for its
 * sender only, its password (tokenstring). amount is the share the user took (received) or the
 * packet's total (sent); toUids are the shares taken so far.
 */
class RedPacketInfo : Serializable {
    var rpmid: String = ""
    var uid: Int = 0
    var name: String = ""
    var rpm_type: Int = 0
    var message: String = ""
    var coin_type: String = ""
    var amount: String = "0"
    var totalAmount: String = "0"
    var totalnum: Int = 0
    var remainnum: Int = 0
    /** When it was sent, or taken for a received one (unix seconds). */
    var time: Long = 0
    /** Seconds its shares took to be all taken. */
    var totalTime: Int = 0
    /** 1 once all shares are taken. */
    var robed: Int = 0
    /** 1 once it expired. */
    var expire: Int = 0
    var tokenstring: String = ""
    /** When it expires (unix seconds). */
    var expireTime: Long = 0
    var toUids: ArrayList<RedPacketReceiveRecord> = ArrayList()

    // The screens read some of these under their other names.
    val fromUid: Int get() = uid
    val fromuid: Int get() = uid
    val fromname: String get() = name
    val rpmId: String get() = rpmid
    val rpmType: Int get() = rpm_type
    val symbol: String get() = coin_type
    val totalNumber: Int get() = totalnum
    val isAllReceived: Boolean get() = robed == 1
    val isExpired: Boolean get() = expire == 1
}

/** A packet's full detail: the same record as in the lists, with its taken shares. */
typealias RedPacketDetail = RedPacketInfo

/** One share taken from a packet: who took it, when (unix seconds), how much, and whether it was the best of a lucky packet (1). */
class RedPacketReceiveRecord : Serializable {
    var uid: Int = 0
    var name: String = ""
    var date: Long = 0
    var number: String = "0"
    var bestluck: Int = 0
}

/** A page of the year's sent or received packets with the year's totals. */
class PwdRpResponse {
    var data: ArrayList<RedPacketInfo> = ArrayList()
    var totalAmount: String = "0"
    var totalCount: Int = 0
    var bestluckCount: Int = 0
}

/** The latest packets the user sent and received (the main screen's two tabs). */
class RedPacketRecords {
    var sent: ArrayList<RedPacketInfo> = ArrayList()
    var recv: ArrayList<RedPacketInfo> = ArrayList()
}
