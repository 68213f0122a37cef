package org.welnovel.ui.components.dialog.qrcodeDialog

import com.google.zxing.qrcode.decoder.Version

object QrCodeDialogUtils {

    /**
     * Modules along one side of a code of this version: (version - first) * step + the finder and
     * separator modules; (v - 1) * 4 + 5 + 16 gives the 21 of version 1 and 4 more per version.
     */
    @JvmStatic
    fun getModuleCount(version: Version, firstVersion: Int, step: Int, blackPartSize: Int, size: Int): Int {
        return (version.versionNumber - firstVersion) * step + blackPartSize + size
    }
}
