/*
 * Singleton Throwable callback that prints the stack trace of any error it receives.
 */
package org.welnovel.ui.components.dialog.qrcodeDialog

object ThrowablePrinter: (Throwable) -> Unit {
    fun logError(e: Throwable) {
        e.printStackTrace()
    }
    override fun invoke(p1: Throwable) {
        logError(p1)
    }

}
