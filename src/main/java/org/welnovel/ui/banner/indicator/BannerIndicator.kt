/*
 * Measures just enough room for one 3dp-radius dot per page and draws them in a row.
 */
package org.welnovel.ui.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import org.welnovel.messenger.AndroidUtilities

/** The banner's page dots: one per item, the current one opaque. */
class BannerIndicator(context: Context) : BaseIndicator(context) {

    private val radius = AndroidUtilities.dp(3f).toFloat()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = indicatorData.count
        // Three pages, for example, need three diameters and two spacings; zero pages give zero
        // width.
        val width = if (count == 0) 0 else (count * radius * 2 + (count - 1) * indicatorData.spacing).toInt()
        setMeasuredDimension(width, (radius * 2).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val count = indicatorData.count
        // A single page draws no dot, although the space for one is still measured.
        if (count <= 1) {
            return
        }
        for (i in 0 until count) {
            paint.color = if (i == indicatorData.currentIndex) Color.WHITE else 0x80FFFFFF.toInt()
            // Dot i is centred at radius + i × (diameter + spacing).
            canvas.drawCircle(radius + i * (radius * 2 + indicatorData.spacing), radius, radius, paint)
        }
    }
}
