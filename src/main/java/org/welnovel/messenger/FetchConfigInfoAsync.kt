/*
 * Suspending wrapper that returns fetchBackupConfig's nullable config for the account and cause
 * unchanged.
 */
package org.welnovel.messenger

import org.welnovel.messenger.ObtainAddress.BackupAddressInfo
import org.welnovel.messenger.ObtainAddress.Cause

suspend fun fetchConfigInfoAsync(
    currentAccount: Int,
    cause: Cause?
): BackupAddressInfo? {
    return ObtainAddress.fetchBackupConfig(currentAccount, cause)
}
