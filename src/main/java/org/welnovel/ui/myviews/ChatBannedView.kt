/*
 * Shows a themed notice that the user is banned from a chat, picking channel or group wording
 * through ChatObject.isChannel and inflating its layout straight into this frame during
 * construction.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.ChatBannedViewBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme

class ChatBannedView(context: Context, chat: TLRPC.Chat) : FrameLayout(context) {

    private val binding: ChatBannedViewBinding =
        ChatBannedViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        if (ChatObject.isChannel(chat)) {
            binding.bannedText.setText(LocaleController.getString("ChannelBannedText", R.string.ChannelBannedText))
        } else {
            binding.bannedText.setText(LocaleController.getString("ChatBannedText", R.string.ChatBannedText))
        }
        binding.bannedText.setTextColor(Theme.getColor("key_chat_bannedTextColor"))

        // The background is tinted only when the layout gave the text a GradientDrawable; any
        // other background keeps its own colour.
        if (binding.bannedText.getBackground() is GradientDrawable) {
            (binding.bannedText.getBackground() as GradientDrawable).setColor(
                Theme.getColor(
                    "key_chat_bannedBackgroud"
                )
            )
        }
    }


}
