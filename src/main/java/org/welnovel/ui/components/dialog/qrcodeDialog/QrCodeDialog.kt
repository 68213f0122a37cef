/*
 * Builds the whole view in code when the dialog is created, then fetches the link and turns it
 * into a bitmap. Both the server reply and the bitmap come back off the UI thread and are posted
 * onto it before any view or field is touched. The link and bitmap fields stay null until those
 * replies arrive, so Save and Share do nothing when pressed earlier. A Builder collects the
 * settings, and build needs a fragment set first, since the constructor dereferences it at once.
 */
package org.welnovel.ui.components.dialog.qrcodeDialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.qrCode.QrCodeHelper

/**
 * The account's own QR code in a dialog (type 2, the one the callers open): its avatar and name
 * and the code of the link the server gives for the account (GroupQrCodeReq for the self peer,
 * as MyQrCodeFragment asks), drawn in QrCodeHelper's style number styleIndex + 1. With the guide
 * on, a line tells what the code is for; with three buttons, Save and Share stand beside Close.
 */
class QrCodeDialog private constructor(private val builder: Builder) :
    Dialog(builder.fragment!!.parentActivity, R.style.QrCodeDialog) {

    /**
     * The !! cannot fail here, because the superclass call above has already dereferenced the same
     * builder value.
     */
    private val fragment: BaseFragment = builder.fragment!!
    /**
     * Filled with the current user's info in onCreate, and handed to QrCodeHelper as well when the
     * code is drawn.
     */
    private val avatarDrawable = AvatarDrawable()
    private lateinit var qrCodeView: ImageView
    private lateinit var hintView: TextView
    /**
     * Set from the server reply; share sends it as plain text and returns early while it is null.
     */
    private var link: String? = null
    /**
     * Set once the drawn bitmap comes back; it stays null after an error reply, and save returns
     * early until then.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Read by the dismiss listener set in onCreate at dismissal time, so the latest callback set
     * before dismissing is the one run.
     */
    private var onDismissCallback: Runnable? = null

    fun setOnDismissCallback(callback: Runnable?) {
        onDismissCallback = callback
    }

    /**
     * Lays out the avatar, name, code, hint and buttons from top to bottom. It starts the link
     * request last, so the lateinit views are set before any reply can reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(12f))
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))

        val user = fragment.userConfig.getCurrentUser()
        val avatar = BackupImageView(context)
        avatar.setRoundRadius(AndroidUtilities.dp(25f))
        avatarDrawable.setInfo(user)
        avatar.setAvatar(user, avatarDrawable)
        layout.addView(avatar, LayoutHelper.createLinear(50, 50))
        val nameView = TextView(context)
        nameView.text = UserObjectUtils.getFullName(user)
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        nameView.textSize = 16f
        layout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 8f, 0f, 8f))
        qrCodeView = ImageView(context)
        layout.addView(qrCodeView, LayoutHelper.createLinear(220, 220))
        hintView = TextView(context)
        hintView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        hintView.gravity = Gravity.CENTER
        // Without the guide, the hint stays empty but is still added, so an error text from
        // requestLink has a place to appear.
        if (builder.showGuide) {
            hintView.text = LocaleController.getString("ScanSelfQRCode", R.string.ScanSelfQRCode)
        }
        layout.addView(hintView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 8f, 0f, 8f))

        val buttons = LinearLayout(context)
        // Save and Share come first only when asked for, and Close is always added, so the row
        // holds either one or three buttons.
        if (builder.showThreeButtons) {
            buttons.addView(button(LocaleController.getString("Save", R.string.Save)) { save() })
            buttons.addView(button(LocaleController.getString("Share", R.string.Share)) { share() })
        }
        buttons.addView(button(LocaleController.getString("Close", R.string.Close)) { dismiss() })
        layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        setContentView(layout)
        setOnDismissListener { onDismissCallback?.run() }
        requestLink()
    }

    /**
     * A plain text view in the theme colour, acting as a flat button; a click calls the given
     * lambda.
     */
    private fun button(text: String, onClick: () -> Unit): TextView {
        val button = TextView(context)
        button.text = text
        button.setTextColor(Theme.getColor("key_global_theme_color"))
        button.setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(8f))
        button.setOnClickListener { onClick() }
        return button
    }

    /**
     * Asks for the self peer's link. The reply is posted to the UI thread, and the bitmap callback
     * of the QR drawing is posted there again before the image view is set.
     */
    private fun requestLink() {
        val req = ApiTypes.GroupQrCodeReq()
        req.peer = TLRPC.TL_inputPeerSelf()
        fragment.connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response is ApiTypes.GroupQrCode) {
                    link = response.link
                    QrCodeHelper.createQrCodeWithAvatar(context, response.link, builder.styleIndex + 1, AndroidUtilities.dp(220f), avatarDrawable, null) { bitmap ->
                        AndroidUtilities.runOnUIThread {
                            qrBitmap = bitmap
                            qrCodeView.setImageBitmap(bitmap)
                        }
                    }
                } else {
                    // Any reply that is not a GroupQrCode puts the server's error text in the hint
                    // line, replacing the guide. With no error object, it clears the hint instead.
                    hintView.text = error?.text ?: ""
                }
            }
        }
    }

    /**
     * Passes the current time to saveCardImage. The toast reuses the Save label and appears only
     * when a file came back.
     */
    private fun save() {
        val bitmap = qrBitmap ?: return
        val file = QrCodeHelper.saveCardImage(context, null, fragment.userConfig.getCurrentUser(), System.currentTimeMillis(), bitmap)
        if (file != null) {
            AndroidUtilities.showToast(LocaleController.getString("Save", R.string.Save))
        }
    }

    /**
     * Offers the link text through the system chooser.
     */
    private fun share() {
        val text = link ?: return
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        fragment.parentActivity.startActivity(Intent.createChooser(intent, LocaleController.getString("Share", R.string.Share)))
    }

    /**
     * Each setter returns the builder for chaining, and the private setters leave these methods as
     * the only way to change the fields. build needs setFragment first, or the dialog's
     * constructor throws on the null fragment.
     */
    companion object {
        class Builder {
            var fragment: BaseFragment? = null
                private set
            var type = 2
                private set
            var styleIndex = 0
                private set
            var showGuide = false
                private set
            var showThreeButtons = false
                private set

            fun setFragment(fragment: BaseFragment): Builder = apply { this.fragment = fragment }
            fun setType(type: Int): Builder = apply { this.type = type }
            /** The style shown first; the same as setStyleIndex. */
            fun setPosition(position: Int): Builder = apply { this.styleIndex = position }
            fun setStyleIndex(index: Int): Builder = apply { this.styleIndex = index }
            fun setShowGuide(show: Boolean): Builder = apply { this.showGuide = show }
            fun setShowThreeButtons(show: Boolean): Builder = apply { this.showThreeButtons = show }
            fun build(): QrCodeDialog = QrCodeDialog(this)
        }
    }
}
