/*
 * Turns a fetched backup config into a DataCenter and installs it through
 * ObtainAddress.updateDataCenter; it returns false only when no config was given.
 */
package org.welnovel.messenger

import org.welnovel.messenger.ObtainAddress.AddressInfo
import org.welnovel.messenger.ObtainAddress.BackupAddressInfo
import org.welnovel.tgnet.ConnectionsManager

suspend fun connectAddress(
    configInfo: BackupAddressInfo?,
    currentAccount: Int
): Boolean {
    return if (configInfo == null) {
        false
    }
    else {
        FileLog.log("generate DataCenter for backup ip.$configInfo")
        val addressList = ArrayList<AddressInfo>()
        if (configInfo.ipList.size > 0) {
            addressList.addAll(configInfo.ipList)
        }
        // IPv6 entries go after the IPv4 ones, and only while IPv6 is enabled.
        if (ConnectionsManager.isIpv6Enabled() && configInfo.ipv6List.size > 0) {
            addressList.addAll(configInfo.ipv6List)
        }
        // TLS is on only when overValue is exactly "tls"; any other value gives false.
        val dataCenter =
            DataCenter(2, addressList, "tls" == configInfo.overValue, configInfo.messageTlsInfo, configInfo.mediaTlsInfo)
        ObtainAddress.updateDataCenter(currentAccount, dataCenter)
        true
    }
}
