package org.welnovel.messenger

import java.net.InetSocketAddress
import java.net.Socket
import org.welnovel.messenger.ObtainAddress.BackupAddressInfo
import org.welnovel.tgnet.ConnectionsManager

/**
 * Checks a backup config one of the lookups found (flag: 2 and 4 the UDP probes, 8 DNS over HTTPS,
 * 16 the config servers): true when one of its addresses takes a connection.
 */
fun backupAddressCheck(flag: Short, info: BackupAddressInfo, currentAccount: Int): Boolean {
    val addresses = ArrayList(info.ipList)
    if (ConnectionsManager.isIpv6Enabled()) {
        addresses.addAll(info.ipv6List)
    }
    for (address in addresses) {
        try {
            Socket().use { it.connect(InetSocketAddress(address.address, address.port), 3000) }
            FileLog.info(currentAccount, "backup address $address answers (check $flag)")
            return true
        } catch (e: Exception) {
            FileLog.info(currentAccount, "backup address $address refused (check $flag): $e")
        }
    }
    return false
}
