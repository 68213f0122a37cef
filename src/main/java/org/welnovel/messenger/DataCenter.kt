/*
 * Holds one data center's id and address list, with optional TLS settings.
 */
package org.welnovel.messenger

import androidx.annotation.Keep

@Keep
data class DataCenter @JvmOverloads constructor(
    val id: Int,
    val ips: ArrayList<ObtainAddress.AddressInfo>,
    val isTls: Boolean =  false,
    val messageTls: TLS = TLS(),
    val mediaTls: TLS = TLS()
)
