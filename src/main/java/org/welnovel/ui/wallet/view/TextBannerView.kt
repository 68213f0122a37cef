package org.welnovel.ui.wallet.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import android.widget.ViewFlipper
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.wallet.model.WalletInfo

/** The wallet tab's scrolling notices: one line at a time, the next after each interval; a tap reports the line. */
class TextBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewFlipper(context, attrs) {

    private var itemClickListener: ((String, Int) -> Unit)? = null

    fun setItemClickListener(listener: (String, Int) -> Unit) {
        itemClickListener = listener
    }

    /** Milliseconds each notice shows (the broadcast's seconds times 1000, as AssetViewModel keeps them). */
    fun setInterval(interval: Int) {
        flipInterval = interval
    }

    fun setDataWithIcon(items: List<WalletInfo.Broadcast.Item>, icon: Drawable, size: Int, gravity: Int) {
        stopFlipping()
        removeAllViews()
        items.forEachIndexed { position, item ->
            val text = TextView(context)
            text.text = item.text
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
            text.gravity = gravity or android.view.Gravity.CENTER_VERTICAL
            text.isSingleLine = true
            text.compoundDrawablePadding = AndroidUtilities.dp(4f)
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            text.setOnClickListener { itemClickListener?.invoke(item.text, position) }
            addView(text)
        }
        if (items.size > 1) startFlipping()
    }
}
