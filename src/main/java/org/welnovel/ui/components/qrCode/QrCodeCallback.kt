/*
 * Listener for QR scanning events; scanned text may be null.
 */
package org.welnovel.ui.components.qrCode

interface QrCodeCallback {
    fun onVisibilityChanged(visible: Boolean)
    fun onCancel()
    fun onScanned(text: String?)
}
