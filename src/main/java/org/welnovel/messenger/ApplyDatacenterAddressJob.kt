/*
 * Applies a backup data center to one account's connection manager, unless ObtainAddress reports a
 * recent check; it records the time and data center first.
 */
package org.welnovel.messenger

import org.welnovel.tgnet.ConnectionsManager

fun applyDatacenterAddressJob(
    dataCenter: DataCenter,
    currentAccount: Int
) {
    if (ObtainAddress.isRecentlyCheckedStatic()) {
        FileLog.log("waiting connect backup")
        return
    }
    ObtainAddress.lastCheckTime = System.currentTimeMillis()
    FileLog.log("connect backup ip $dataCenter")
    ObtainAddress.dataCenter = dataCenter
    ConnectionsManager.getInstance(currentAccount).applyDataCenter(dataCenter)
}
