/*
 * Shows one group in search or nearby results: avatar, title, a join button and one of three info
 * lines, picked by what is bound. bind takes a PeerLocated for a distance line or a ChannelPeer
 * for member count and tag chips. bindWithKey takes a plain TLRPC.Peer for username and member
 * count with the search key highlighted. Any other object clears the cell. Each path resolves the
 * chat from MessagesController into the chat field, which onClick reads to call the subclass's
 * onItemClick or onJoinClick.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import java.util.Locale
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ChatObject
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.PhotoMerger
import org.welnovel.messenger.RoundedBackgroundSpan
import org.welnovel.messenger.databinding.SearchGroupResultCellBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes.ChannelPeer
import org.welnovel.tgnet.ApiTypes.PeerLocated
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.ThemeDrawables
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.nearby.DistanceFormatter

abstract class SearchGroupResultCell(
    context: Context
) : FrameLayout(context), View.OnClickListener {
    private val binding: SearchGroupResultCellBinding =
        SearchGroupResultCellBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set only by the bind methods and set to null by clear; while null, both clicks do nothing.
     */
    private var chat: TLRPC.Chat? = null
    private val avatarDrawable = AvatarDrawable()

    init {
        setBackgroundColor(Theme.getColor("key_global_item_bg"))
        setOnClickListener(this)

        binding.avatarImage.imageReceiver.setRoundRadius(AndroidUtilities.dp(24f))

        binding.contentLayout.background = Theme.getSelectorDrawable(false)
        binding.titleText.setTextColor(Theme.getColor("key_global_general_text_color"))
        binding.briefText.setTextColor(Theme.getColor("key_search_group_item_brief_text_color"))
        binding.distanceText.setTextColor(Theme.getColor("key_search_group_item_info_text_color"))
        // mutate gives this view its own drawable state, so the colour filter does not tint other
        // users of the same positioning icon resource.
        val dis =
            resources.getDrawable(R.drawable.ic_positioning).mutate()
        dis.colorFilter = PorterDuffColorFilter(
            Theme.getColor("key_search_group_item_info_text_color"),
            PorterDuff.Mode.SRC_IN
        )
        binding.distanceText.setCompoundDrawablesWithIntrinsicBounds(dis, null, null, null)

        // The join button's look follows its enabled flag, and each state has its own themed
        // background and text colour.
        var drawable = StateListDrawable()

        val enabledDrawable = GradientDrawable()
        enabledDrawable.cornerRadius =
            ThemeDrawables.getCornerRadius("key_search_group_item_unadd_btn_bg_color", enabledDrawable, 12f)
        drawable.addState(intArrayOf(android.R.attr.state_enabled), enabledDrawable)

        val disabledDrawable = GradientDrawable()
        disabledDrawable.cornerRadius =
            ThemeDrawables.getCornerRadius("key_search_group_item_added_btn_bg_color", disabledDrawable, 12f)
        // The negated attribute matches when state_enabled is absent.
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)

        binding.joinButton.background = drawable
        // ColorStateList picks the first matching state set, so enabled is checked before
        // disabled.
        binding.joinButton.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),// enabled
                    intArrayOf(-android.R.attr.state_enabled)//disabled
                ), intArrayOf(
                    Theme.getColor("key_search_group_item_unadd_btn_text_color"),//enabled
                    Theme.getColor("key_search_group_item_added_btn_text_color")//disabled
                )
            )
        )

        binding.divider.setBackgroundColor(Theme.getColor("key_search_group_item_divider_color"))

        // Both the whole cell and the join button report to onClick, which tells them apart by the
        // view passed in.
        binding.joinButton.setOnClickListener(this)
    }


    abstract fun onItemClick(cid: Int);

    abstract fun onJoinClick(c: TLRPC.Chat);

    private fun buildInfoText(key: String): CharSequence {
        chat?.let {
            // A group without a public username (found by its title) shows only its member count.
            val username = it.username ?: ""
            val info = SpannableStringBuilder(if (username.isEmpty()) "" else "@$username")
            val matchStart = username.lowercase(Locale.getDefault())
                .indexOf(key.lowercase(Locale.getDefault()))
            if (matchStart >= 0 && username.isNotEmpty()) {
                // The match starts after the "@".
                info.setSpan(
                    ForegroundColorSpan(Theme.getColor("key_global_theme_color")),
                    matchStart + 1,
                    matchStart + 1 + key.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (info.isNotEmpty()) info.append(LocaleController.getString("Comma", R.string.Comma))
            info.append(
                LocaleController.formatString(
                    "MembersCounts", R.string.MembersCounts,
                    AndroidUtilities.formatNumber(it.participants_count.toLong())
                )
            )
            return info
        }
        return "";
    }

    /**
     * Blanks every text, the avatar and chat; the visibility chosen by the show methods and the
     * join button's enabled state stay as they were.
     */
    private fun clear() {
        binding.avatarImage.setImageDrawable2(null);
        binding.titleText.text = ""
        binding.memberCountText.text = ""
        binding.tagsText.text = ""

        binding.briefText.text = ""
        binding.distanceText.text = ""

        binding.joinButton.text = ""

        chat = null
    }

    /**
     * Merges photos only when there is no big photo location and the chat's photo carries a
     * non-empty users list, making one 52dp square bitmap. Otherwise the location, which may be
     * null, goes to setImageWithThumb with a new AvatarDrawable for the chat.
     */
    private fun loadAvatar() {
        val photoBig = ChatObject.getPhotoLocation(
            chat, true
        )
        if (photoBig == null && chat?.photo?.users?.isNotEmpty() == true) {
            val merger = PhotoMerger.mergePhotos(
                chat!!.photo.users,
                AndroidUtilities.dp(52F),
                AndroidUtilities.dp(52F)
            )
            binding.avatarImage.setImageBitmap(merger)
        } else {
            avatarDrawable.setInfo(chat)
            binding.avatarImage.setImageWithThumb(photoBig, "50_50", AvatarDrawable(chat, false))
        }
    }

    /**
     * Key-search path: the brief line is shown first, so the row layout is set even when the chat
     * lookup fails and clear runs.
     */
    private fun bindChat(key: String, peer: TLRPC.Peer) {
        showInfoView()

        // A non-zero channel_id wins; otherwise chat_id is used, so a peer with both set resolves
        // to the channel.
        val id = if (peer.channel_id != 0) peer.channel_id else peer.chat_id
        chat = MessagesController.getInstance().getChat(id)
        if (chat != null) {
            loadAvatar()

            binding.titleText.text = chat!!.title

            binding.briefText.text = buildInfoText(key)

            // Enabled only while the user is not in the chat; the label follows the same flag.
            binding.joinButton.isEnabled = ChatObject.isNotInChat(chat)
            binding.joinButton.setText(
                if (binding.joinButton.isEnabled) LocaleController.getString("Join", R.string.Join)
                else LocaleController.getString("AddedGroup", R.string.AddedGroup)
            )
        } else {
            clear()
        }
    }

    /**
     * Nearby path: the distance line combines the located distance with the chat's participant
     * count through DistanceFormatter.
     */
    private fun bindLocated(located: PeerLocated) {
        showDistanceView()

        val id = if (located.peer.channel_id != 0) located.peer.channel_id else located.peer.chat_id
        chat = MessagesController.getInstance().getChat(id)
        if (chat != null) {
            loadAvatar()

            binding.titleText.text = chat!!.title

            val distance =
                DistanceFormatter.formatDistanceInfo(located.distance, chat!!.participants_count)
            binding.distanceText.text = distance

            binding.joinButton.isEnabled = ChatObject.isNotInChat(chat)
            binding.joinButton.setText(
                if (binding.joinButton.isEnabled) LocaleController.getString("Join", R.string.Join)
                else LocaleController.getString("AddedGroup", R.string.AddedGroup)
            )
        } else {
            clear()
        }
    }

    /**
     * Channel path: shows the formatted member count and the channel's tags as rounded chips.
     */
    private fun bindChannel(channelPeer: ChannelPeer) {
        showTagsView()

        val id = if (channelPeer.peer.channel_id != 0) channelPeer.peer.channel_id
        else channelPeer.peer.chat_id
        chat = MessagesController.getInstance().getChat(id)
        if (chat != null) {
            loadAvatar()

            binding.titleText.text = chat!!.title

            binding.memberCountText.text =
                AndroidUtilities.formatNumber(chat!!.participants_count.toLong())

            // A null result from getTagNames becomes an empty list, which leaves the tag text
            // empty.
            val tags: List<String> = MessagesController.getInstance().getTagNames(channelPeer.tags) ?: ArrayList()

            val text = SpannableStringBuilder()
            // Each tag is appended padded as " tag ", and the span covers that padded run, tag
            // length plus 2. The plain space after it separates chips. For tag sci the builder
            // grows by " sci " and " ", and the span covers the 5 characters before the trailing
            // space.
            for (tag in tags) {
                text.append(" $tag ")
                text.setSpan(
                    RoundedBackgroundSpan(
                        AndroidUtilities.dpSmall(2f), -0x4a7f02
                    ),
                    text.length - tag.length - 2,
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text.append(" ")
            }
            if (text.isNotEmpty())
                text.removeRange(text.length - 2, text.length - 1)
            binding.tagsText.text = text

            binding.joinButton.isEnabled = ChatObject.isNotInChat(chat)
            binding.joinButton.setText(
                if (binding.joinButton.isEnabled) LocaleController.getString("Join", R.string.Join)
                else LocaleController.getString("AddedGroup", R.string.AddedGroup)
            )
        } else {
            clear()
        }
    }

    /**
     * Each of the three show methods makes exactly one of tags layout, brief text and distance
     * text visible.
     */
    private fun showDistanceView() {
        binding.tagsLayout.visibility = GONE
        binding.briefText.visibility = GONE
        binding.distanceText.visibility = VISIBLE
    }

    private fun showTagsView() {
        binding.tagsLayout.visibility = VISIBLE
        binding.briefText.visibility = GONE
        binding.distanceText.visibility = GONE
    }

    private fun showInfoView() {
        binding.tagsLayout.visibility = GONE
        binding.briefText.visibility = VISIBLE
        binding.distanceText.visibility = GONE
    }

    /**
     * Dispatches by runtime type; an unmatched object clears the cell without changing which info
     * view is visible.
     */
    fun bind(obj: Any) {
        if (obj is PeerLocated) {
            bindLocated(obj)
        } else if (obj is ChannelPeer) {
            bindChannel(obj)
        } else clear()
    }

    fun bindWithKey(key: String, obj: Any) {
        if (obj is TLRPC.Peer) {
            bindChat(key, obj)
        } else clear()
    }

    /**
     * Inside run, this is the chat, so onItemClick gets the chat's id and onJoinClick gets the
     * chat itself.
     */
    override fun onClick(v: View?) {
        when (v) {
            this -> {
                chat?.run { onItemClick(id) }
            }
            binding.joinButton -> {
                chat?.run { onJoinClick(this) }
            }
        }
    }
}
