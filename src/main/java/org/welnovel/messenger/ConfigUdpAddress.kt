/*
 * Logs the given address, pairs it with the fixed value 2811, and returns the result of
 * ObtainAddress's UDP backup request unchanged, including null.
 */
package org.welnovel.messenger

import org.appspot.apprtc.LogUtil
import org.welnovel.messenger.ObtainAddress.AddressInfo
import org.welnovel.messenger.ObtainAddress.BackupAddressInfo
import org.welnovel.messenger.ObtainAddress.Cause

fun configUdpAddress(
    item: String,
    currentAccount: Int,
    cause: Cause?
): BackupAddressInfo? {
    LogUtil.appendAndLog(StringBuilder("config udp ip:"), item)
    return ObtainAddress.requestUdpBackupAddress(
        currentAccount,
        AddressInfo(item, 2811), cause
    )
}
