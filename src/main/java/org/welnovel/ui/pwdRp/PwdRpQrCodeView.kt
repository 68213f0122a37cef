package org.welnovel.ui.pwdRp

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import org.welnovel.messenger.AndroidUtilities
import qrcode.QrCodeEncoder

/** Shows a text (a red packet's password) as a QR code, 160dp a side. */
class PwdRpQrCodeView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    fun setContent(content: String) {
        setImageBitmap(QrCodeEncoder.createQrCode(content, AndroidUtilities.dp(160f)))
    }
}
