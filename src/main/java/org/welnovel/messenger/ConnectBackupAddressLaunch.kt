package org.welnovel.messenger

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import org.welnovel.messenger.ObtainAddress.Cause

suspend fun connectBackupAddressLaunch(
    cause: Cause?,
    obtainConnectAddress: Boolean,
    currentAccount: Int
) {
    // The caller suspends until the backup connect work has finished on the context from Dispatchers.IO.
    withContext(Dispatchers.IO){connectBackupAddressWork(cause,obtainConnectAddress,currentAccount)}
}
