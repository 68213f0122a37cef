/*
 * Same shape as ThrowablePrinter: invoking it prints the throwable's stack trace.
 */
package org.welnovel.ui.components.dialog.qrcodeDialog

object ThrowablePrinterAlt: (Throwable) -> Unit {
    fun logError(e: Throwable) {
        e.printStackTrace()
    }
    override fun invoke(p1: Throwable) {
        logError(p1)
    }
}
