/*
 * Logs errors from the reward submission request to FileLog.
 */
package org.welnovel.ui

import org.welnovel.messenger.FileLog

object SubmitErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        FileLog.e(error)
    }
}
