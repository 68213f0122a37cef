/*
 * Logs the given address, pairs it with the fixed value 2812, and returns the result of
 * ObtainAddress's TCP backup request, which may be null.
 */
package org.welnovel.messenger

import org.appspot.apprtc.LogUtil
import org.welnovel.messenger.ObtainAddress.AddressInfo
import org.welnovel.messenger.ObtainAddress.BackupAddressInfo
import org.welnovel.messenger.ObtainAddress.Cause

fun configTcpAddress(
    item: String,
    currentAccount: Int,
    cause: Cause?
): BackupAddressInfo? {
    LogUtil.appendAndLog(StringBuilder("config tcp ip:"), item)
    return ObtainAddress.requestTcpBackupAddress(
        currentAccount,
        AddressInfo(item, 2812), cause
    )
}
