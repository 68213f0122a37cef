package org.welnovel.messenger

import kotlinx.coroutines.withContext
import kotlinx.coroutines.k1_2
import org.welnovel.messenger.ObtainAddress.Cause

suspend fun connectBackupAddressLaunch(
    cause: Cause?,
    obtainConnectAddress: Boolean,
    currentAccount: Int
) {
    // The caller suspends until the backup connect work has finished on the context from k1_2.c().
    withContext(k1_2.c()){connectBackupAddressWork(cause,obtainConnectAddress,currentAccount)}
}
