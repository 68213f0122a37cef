/*
 * Presents a packet-opening dialog with the sender's avatar, name and message, an open button and
 * a close button. bindUser fills the views after construction. Tapping open plays the animation
 * prepared in init and calls the listener but leaves the dialog showing, while close only
 * dismisses it.
 */
package org.welnovel.ui.pwdRp

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.databinding.PwdRpDialogBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable

class PwdRpDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    var listener: OnConfirmListener? = null
    private val binding by lazy {
        PwdRpDialogBinding.inflate(LayoutInflater.from(context), null, false)
    }

    init {
        binding.apply {
            ivAvatar.setRoundRadius(AndroidUtilities.dp(30f))

            tvSender.setTextColor(Theme.getColor("key_ffcb92"))
            tvMessage.setTextColor(Theme.getColor("key_ffcb92"))

            btnOpen.setOnClickListener(::onConfirmClick)
            btnClose.setOnClickListener(::onCancelClick)
        }

        // Prepared once here, before any click can call play.
        binding.animView.prepare()

        setContentView(binding.root)
    }

    private fun onConfirmClick(view: View) {
        binding.animView.play()
        // The listener may be null; the animation still plays in that case.
        listener?.onConfirm()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    fun bindUser(user: TLRPC.User, message:String?) {
        binding.apply{
            ivAvatar.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "100_100", AvatarDrawable().apply {
                setInfo(user)
                setTextSize(AndroidUtilities.dp(15f))
            })
            // Passes 5 as the truncation argument, where the detail screen passes 6.
            tvSender.text  = LocaleController.formatString(R.string.PwdRpSendFrom, UserObjectUtils.getTruncatedName(user, 5))
            tvMessage.text  = message
        }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
