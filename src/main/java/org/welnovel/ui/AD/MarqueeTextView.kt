package org.welnovel.ui.AD

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Scrolling also needs ellipsize set to marquee, which this class never sets.
 */
class MarqueeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    // Always reports focus so the marquee keeps scrolling.
    override fun isFocused(): Boolean {
        return true
    }

}
