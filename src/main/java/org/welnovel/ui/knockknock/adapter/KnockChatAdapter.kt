/*
 * Keeps a list of wrapped knock messages, shared with the caller, and turns each into one row
 * built in code: a FrameLayout with one text view and one image view, of which binding shows only
 * one. Callers append with add, dim or undim a sent entry by id with setPending, and call reset
 * after clearing the list. Binding picks the layout from the message's code and type. Negative
 * codes get a centred plain notice. Photos decode their bytes into the image. Everything else gets
 * a bubble holding the text or the voice note's length.
 */
package org.welnovel.ui.knockknock.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import knockmessage_proto.Knockmessage
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.knockknock.KnockFragment

/**
 * The knock-knock chat: the notices the screen adds itself (code -1: matched, -2: add the
 * stranger or change), centred; this user's messages on the right (dimmed while pending), the
 * stranger's on the left, in KnockFragment's bubbles. A photo shows its picture, a voice note its
 * length.
 */
class KnockChatAdapter(private val context: Context, val messages: ArrayList<MessageWrapper>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One entry: its id (a sent message's, until the server has it), whether this device made it, the message. */
    class MessageWrapper(val id: String, val isOut: Boolean, val message: Knockmessage.MessageRecvRes) {
        /**
         * This is changed only through setPending; while it is true, onBindViewHolder draws the
         * whole row at half alpha.
         */
        var pending = false
    }

    private class Holder(val row: FrameLayout, val text: TextView, val photo: ImageView) : RecyclerView.ViewHolder(row)

    fun add(wrapper: MessageWrapper) {
        messages.add(wrapper)
        notifyItemInserted(messages.size - 1)
    }

    /**
     * Every entry whose id matches is changed and redrawn, so duplicate ids change together; an id
     * that matches nothing changes nothing.
     */
    fun setPending(id: String, pending: Boolean) {
        for (i in messages.indices) {
            if (messages[i].id == id) {
                messages[i].pending = pending
                notifyItemChanged(i)
            }
        }
    }

    /** No message of the chat yet (notices do not count). */
    fun isEmptyChat(): Boolean = messages.none { it.message.code >= 0 }

    /** After the messages were cleared: no row keeps a message's views. */
    fun reset() {
        notifyItemRangeRemoved(0, itemCount)
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Every entry uses this one layout, so a recycled row may have last shown a notice, a photo or
     * a bubble, and binding must set each property it changes on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = FrameLayout(context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val text = TextView(context)
        text.textSize = 15f
        text.setTextColor(Color.WHITE)
        text.setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(8f))
        row.addView(text, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.LEFT, 12f, 6f, 12f, 6f))
        val photo = ImageView(context)
        photo.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(photo, LayoutHelper.createFrame(160, 160f, Gravity.LEFT, 12f, 6f, 12f, 6f))
        return Holder(row, text, photo)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as Holder
        val wrapper = messages[position]
        val message = wrapper.message
        // Gravity is written to both children on every bind because rows are reused across sides;
        // for example, a row that showed the stranger's message at LEFT needs RIGHT when it is
        // reused for one of this user's messages.
        val gravity = if (message.code < 0) Gravity.CENTER_HORIZONTAL else if (wrapper.isOut) Gravity.RIGHT else Gravity.LEFT
        (h.text.layoutParams as FrameLayout.LayoutParams).gravity = gravity
        (h.photo.layoutParams as FrameLayout.LayoutParams).gravity = gravity
        h.row.alpha = if (wrapper.pending) 0.5f else 1f
        // Only codes -1 and -2 take this path: -1 shows the matched text and -2 the add tip, with
        // no bubble and a muted colour. Any other negative code is centred but drawn as an
        // ordinary message below.
        if (message.code == -1 || message.code == -2) {
            h.photo.visibility = View.GONE
            h.text.visibility = View.VISIBLE
            h.text.background = null
            h.text.setTextColor(Color.parseColor("#babae2"))
            h.text.text = if (message.code == -1) LocaleController.getString("knockMatched", R.string.knock_matched)
                    else LocaleController.getString("knockAddTip", R.string.knock_add_tip)
            return
        }
        // White is restored here because a recycled row may still carry a notice's muted colour.
        h.text.setTextColor(Color.WHITE)
        if (message.type == Knockmessage.MessageRecvRes.TYPE_PHOTO) {
            h.text.visibility = View.GONE
            h.photo.visibility = View.VISIBLE
            // BitmapFactory returns null for bytes it cannot decode, which leaves the image empty.
            h.photo.setImageBitmap(BitmapFactory.decodeByteArray(message.data, 0, message.data.size))
            return
        }
        h.photo.visibility = View.GONE
        h.text.visibility = View.VISIBLE
        h.text.background = if (wrapper.isOut) KnockFragment.INSTANCE_BUBBLES.sentBubble else KnockFragment.INSTANCE_BUBBLES.receivedBubble
        h.text.text = if (message.type == Knockmessage.MessageRecvRes.TYPE_VOICE)
            // The integer division rounds down and Math.max raises the result to at least 1, so a
            // duration of 2500 shows 2 and one of 400 shows 1.
            LocaleController.formatString("knockVoice", R.string.knock_voice, Math.max(1, message.duration / 1000))
            else message.text
    }
}
