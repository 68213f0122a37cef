/*
 * Logs errors from loading or validating the coin list to FileLog.
 */
package org.welnovel.ui

import org.welnovel.messenger.FileLog

object LoadCoinsErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        FileLog.e(error)
    }
}
