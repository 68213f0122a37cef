/*
 * Checks backup addresses in stages, passing each stage's result to
 * ObtainAddress.checkBackupAddressStatic with its own code. Two UDP config requests on port 9999
 * start together, and a non-null first result ends the check. Otherwise the second UDP result is
 * passed on, then two DoH lookups run concurrently. The first lookup's result is used unless it is
 * null, in which case the second's is used.
 */
package org.welnovel.messenger

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.welnovel.ui.moment.UrlConfig

suspend fun getNetworkCheckAddress(currentAccount: Int) = coroutineScope {
    val firstUdpResult = async {
        val domain = UrlConfig.getInstance().getUrl("AEF90B0F502B92D066DA466BE389FE12")
        val udpAddressInfo = ObtainAddress.AddressInfo(domain, 9999)
        ObtainAddress.requestUdpConfig(udpAddressInfo)
    }
    val secondUdpResult = async {
        val domain = UrlConfig.getInstance().getUrl("596F77AF5AA1536047A754107E16DA4B")
        val udpAddressInfo = ObtainAddress.AddressInfo(domain, 9999)
        ObtainAddress.requestUdpConfig(udpAddressInfo)
    }

    val backUdpOneJob = firstUdpResult.await()
    ObtainAddress.checkBackupAddressStatic(currentAccount, 2, backUdpOneJob)
    if (backUdpOneJob != null) {
        // The second UDP request keeps running and coroutineScope waits for it before returning,
        // but its result is never passed on.
        return@coroutineScope
    } else {
        val backUdpTwoJob = secondUdpResult.await()
        ObtainAddress.checkBackupAddressStatic(currentAccount, 4, backUdpTwoJob)
        val dohGoogleResult = async {
            val dohTypeOne = ObtainAddress.getDohTypeOne()
            ObtainAddress.getDohAddressInfo(dohTypeOne)
        }
        val dohFlareResult = async { ObtainAddress.getDohAddressInfo(ObtainAddress.getDohTypeTwo()) }
        val dohTypeOneResult = dohGoogleResult.await()

        val backupAddressInfo = if (dohTypeOneResult == null) dohFlareResult.await() else dohTypeOneResult
        ObtainAddress.checkBackupAddressStatic(currentAccount, 8, backupAddressInfo)
    }
}
