/*
 * Shows a status as either a sticker document or an emoji inside a circular image view, with a
 * sticker taking precedence. setStatus, showSticker and showEmoji keep the two fields exclusive.
 * Every onMeasure recomputes the image size and redraws from those fields. Loading through
 * setImageWithExtension first resets the image size to -1, so the emoji sizing only holds while an
 * emoji is shown.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.Emoji
import org.welnovel.messenger.config.AppConfig
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.components.BackupImageView

class StatusView : BackupImageView {
	private var emojiText: CharSequence? = null
	private var sticker: TLRPC.Document? = null

	private fun applyStatus() {
		when {
			sticker != null -> {
				showSticker(sticker!!)
			}
			!emojiText.isNullOrEmpty() -> {
				showEmoji(emojiText!!)
			}
			else -> {
				clearStatus()
			}
		}
	}

	private fun updateSize() {
		// Only an emoji in circle-clip mode gets a fixed size: 70% of the width minus half the
		// stroke, so a width of 100 and a stroke of 8 give 66. Before the first measure it falls
		// back to getImageWidth().
		val size = when {
			sticker != null -> -1
			emojiText != null && isClipToCircle -> {
				if (measuredWidth > 0) {
					(measuredWidth * 0.70f - strokeWidth * 0.5f).toInt()
				} else {
					getImageWidth()
				}
			}
			else -> -1
		}
		setImageSize(size, size)
		invalidate()
	}

	fun applyStyle() {
		setClipToCircle(true)
		strokeWidth = AndroidUtilities.dp(4f)
		setBackgroundColor(0xffffffff.toInt())
		setStrokeColor(0xffededed.toInt())
		setPadding(AndroidUtilities.dp(4.5f), AndroidUtilities.dp(3f), AndroidUtilities.dp(4.5f), AndroidUtilities.dp(4f))
	}

	fun clearStatus() {
		emojiText = null
		sticker = null
		setImageWithExtension(null as TlObject?, null, null, null)
	}

	fun getEmojiText(): CharSequence? = emojiText

	fun getSticker(): TLRPC.Document? = sticker

	fun showEmoji(emoji: CharSequence) {
		emojiText = emoji
		sticker = null
		updateSize()
		// The drawable's callback is this view, so invalidateDrawable below redraws it whenever
		// the emoji drawable changes.
		Emoji.getEmojiDrawable(Emoji.normalizeEmoji(emoji.toString())).run {
			setCallback(this@StatusView)
			setImageDrawable2(this)
		}
	}

	fun showSticker(sticker: TLRPC.Document) {
		emojiText = null
		this.sticker = sticker
		// When AppConfig.openBigPhoto() is true the whole document is loaded; otherwise only its
		// thumb's location is loaded.
		if (AppConfig.openBigPhoto()) {
			setImageWithExtension(sticker, "", "", null)
		} else {
			setImageWithExtension(sticker.thumb.location, "", "", null)
		}
	}

	fun setStatus(status: TLRPC.MessageStatus?) {
		if (status?.sticker_doc_desc != null) {
			emojiText = null
			sticker = status.sticker_doc_desc
			showSticker(status.sticker_doc_desc)
			visibility = View.VISIBLE
		} else {
			val newEmoji = status?.emoji
			if (!newEmoji.isNullOrEmpty()) {
				emojiText = newEmoji
				sticker = null
				showEmoji(newEmoji)
				visibility = View.VISIBLE
				return
			}
			// A null status, or one with neither a sticker nor an emoji, clears both fields and
			// hides the view.
			clearStatus()
			visibility = View.GONE
		}
	}

	/**
	 * Only stores the value; it is displayed at the next measure pass through applyStatus.
	 */
	fun setEmojiText(emojiText: CharSequence?) {
		this.emojiText = emojiText
	}

	fun setSticker(sticker: TLRPC.Document?) {
		this.sticker = sticker
	}

	override fun invalidateDrawable(who: Drawable) {
		invalidate()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		updateSize()
		applyStatus()
	}

	override fun setImageWithExtension(
		obj: TlObject?,
		url: String?,
		extension: String?,
		drawable: Drawable?
	) {
		setImageSize(-1, -1)
		super.setImageWithExtension(obj, url, extension, drawable)
	}

	constructor(
		context: Context
	) : this(context, null, 0) {}

	constructor(
		context: Context,
		attrs: AttributeSet?
	) : this(context, attrs, 0) {
	}

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) : super(context, attrs, defStyleAttr) {
	}
}
