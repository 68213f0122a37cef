/*
 * Dialog that inflates a QR code info layout and binds a rounded profile photo view and a QR code
 * image view. The views are lateinit and are assigned only in bindViews during onCreate, so the
 * photo helpers must not run before onCreate. A user's photo comes from its small file, or from
 * its big file if there is no small one. If neither exists, the dialog shows an avatar drawable
 * built from the user's info.
 */
package org.welnovel.ui.components.dialog.qrcodeDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView

class QrCodeInfoDialog(context: Context): Dialog(context, R.style.QrCodeDialog) {


    private val avatarLoader = AvatarDrawable()
    private lateinit var profilePhoto: BackupImageView
    private lateinit var qrCodeView: ImageView

    private fun bindViews(view: View) {
        profilePhoto = view.findViewById(R.id.ivProfilePhoto)
        profilePhoto.setCornerRadius(AndroidUtilities.dp(50f).toFloat())
        qrCodeView = view.findViewById(R.id.ivQrCode)
    }

    private fun showDefaultPhoto() {
        profilePhoto.setImageDrawable2(avatarLoader)
    }

    private fun showUserPhoto(user: TLRPC.User) {
        // The info is set before any branch, so every fallback path shows this user's avatar.
        avatarLoader.setInfo(user)
        // This local shadows the view field, which is reached below as this.profilePhoto.
        val profilePhoto = user.photo

        if (profilePhoto == null) showDefaultPhoto()
        else {
            // fall back to the big photo when no small one is available
            val small = profilePhoto.photo_small ?: profilePhoto.photo_big
            if (small != null) this.profilePhoto.setImageWithThumb(small, "50_50", null)
            else showDefaultPhoto()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_qrcode_info, null)
        bindViews(view)
        setContentView(view)
    }
}
