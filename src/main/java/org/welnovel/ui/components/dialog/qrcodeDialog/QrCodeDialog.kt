package org.welnovel.ui.components.dialog.qrcodeDialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.databinding.QrCodeCardBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.qrCode.QrCodeHelper
import java.io.File

/**
 * The signed-in user's QR code in a dialog over a fragment: the card (avatar, name, username, the
 * code the server gives for the user and its validity) and, when asked, save / share / close
 * buttons.
 */
class QrCodeDialog private constructor(
    private val fragment: BaseFragment,
    private val type: Int,
    private val styleIndex: Int,
    private val showThreeButtons: Boolean
) : Dialog(fragment.parentActivity!!) {

    private lateinit var binding: QrCodeCardBinding
    private var dismissListener: Runnable? = null
    private var qrBitmap: Bitmap? = null
    private var qrDate = 0L

    fun setDismissListener(listener: Runnable?) {
        dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrCodeCardBinding.inflate(layoutInflater)
        binding.root.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        val user = fragment.userConfig.currentUser
        if (user != null) {
            binding.avatar.setCornerRadius(AndroidUtilities.dp(50f).toFloat())
            binding.avatar.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "50_50", AvatarDrawable(user, false))
            binding.nameText.text = UserObjectUtils.getFullName(user)
            binding.usernameText.visibility = if (TextUtils.isEmpty(user.username)) View.GONE else View.VISIBLE
            binding.usernameText.text = user.username
        }
        if (showThreeButtons) {
            val buttons = LinearLayout(context)
            buttons.orientation = LinearLayout.HORIZONTAL
            buttons.addView(button(LocaleController.getString("Save", R.string.Save)) { saveCard() }, LayoutHelper.createLinear(0, 44, 1f))
            buttons.addView(button(LocaleController.getString("Share", R.string.Share)) { shareCard() }, LayoutHelper.createLinear(0, 44, 1f))
            buttons.addView(button(LocaleController.getString("Cancel", R.string.Cancel)) { dismiss() }, LayoutHelper.createLinear(0, 44, 1f))
            binding.root.addView(buttons, LayoutHelper.createLinear(-1, 44, 0f, 16f, 0f, 0f))
        }
        setContentView(binding.root)
        setOnDismissListener { dismissListener?.run() }
        requestCode()
    }

    private fun button(text: String, action: () -> Unit): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(Theme.getColor("key_global_theme_color"))
        setOnClickListener { action() }
    }

    /** Type 2 (the only kind callers open) is the user's own code. */
    private fun requestCode() {
        val req = ApiTypes.GroupQrCodeReq().also { it.peer = TLRPC.TL_inputPeerSelf() }
        fragment.connectionsManager.sendRequest(req) { response: TlObject?, error: TLRPC.TL_error? ->
            AndroidUtilities.runOnUIThread { onCode(response, error) }
        }
    }

    private fun onCode(response: TlObject?, error: TLRPC.TL_error?) {
        if (error != null || response !is ApiTypes.GroupQrCode) {
            binding.dateText.text = error?.text ?: ""
            return
        }
        qrDate = response.date
        qrBitmap = QrCodeHelper.createQrBitmap(response.link, AndroidUtilities.dp(240f))
        binding.qrCodeImage.setImageBitmap(qrBitmap)
        binding.dateText.text = if (response.isUserName) LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode)
        else String.format(LocaleController.getString("selfQrCodeDate", R.string.selfQrCodeDate), LocaleController.formatDate(response.date))
    }

    private fun saveCard(): File? {
        val bitmap = qrBitmap ?: return null
        val file = QrCodeHelper.saveCardImage(context, null, fragment.userConfig.currentUser, qrDate, bitmap)
        if (file != null) Toast.makeText(context, file.absolutePath, Toast.LENGTH_SHORT).show()
        return file
    }

    private fun shareCard() {
        val file = saveCard() ?: return
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, LocaleController.getString("Share", R.string.Share)))
    }

    companion object {
        class Builder {
            private var fragment: BaseFragment? = null
            private var type = 2
            private var styleIndex = 0
            private var showThreeButtons = false

            fun setFragment(fragment: BaseFragment): Builder = apply { this.fragment = fragment }
            fun setType(type: Int): Builder = apply { this.type = type }
            fun setStyleIndex(styleIndex: Int): Builder = apply { this.styleIndex = styleIndex }
            fun setShowThreeButtons(show: Boolean): Builder = apply { this.showThreeButtons = show }
            fun build(): QrCodeDialog = QrCodeDialog(fragment!!, type, styleIndex, showThreeButtons)
        }
    }
}
