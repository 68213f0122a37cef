package org.welnovel.ui.components.qrCode

/** The text a QR decoder read from a picture; empty when it found no code. */
class ScanResult(text: String?) {
    val result: String = text ?: ""
}
