package org.welnovel.ui.wallet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme

/**
 * A coin's K-line (candlestick) chart: one candle per entry, rising ones in the up colour, falling
 * ones in the down colour; prices are drawn in CNY (times the CNY rate) while that is enabled. The
 * first and last entries' times are written under the chart in the date format.
 */
class KLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** One candle: its time, high, low, open and close prices, and whether it rose. */
    data class KLineEntry(val time: Long, val high: Float, val low: Float, val open: Float, val close: Float, val rise: Boolean)

    private var entries: List<KLineEntry> = ArrayList()
    private var upColor = 0xff03ad8f.toInt()
    private var downColor = 0xfff13946.toInt()
    private var dateFormat: SimpleDateFormat? = null
    private var cnyRate: BigDecimal = BigDecimal.ONE
    var isCNYEnable = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = AndroidUtilities.dp(10f).toFloat() }

    fun setUpColor(color: Int) {
        upColor = color
    }

    fun setDownColor(color: Int) {
        downColor = color
    }

    fun setKLineEntries(list: List<KLineEntry>) {
        entries = ArrayList(list)
    }

    fun setDateFormat(format: SimpleDateFormat?) {
        dateFormat = format
    }

    fun setCNYRate(rate: BigDecimal) {
        cnyRate = rate
    }

    fun reset() {
        entries = ArrayList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (entries.isEmpty() || width == 0) {
            return
        }
        val rate = if (isCNYEnable) cnyRate.toFloat() else 1f
        val textHeight = textPaint.textSize + AndroidUtilities.dp(4f)
        val chartHeight = height - textHeight
        val max = entries.maxOf { it.high } * rate
        val min = entries.minOf { it.low } * rate
        val range = if (max > min) max - min else 1f
        val step = width.toFloat() / entries.size
        fun y(price: Float) = chartHeight - (price * rate - min) / range * chartHeight
        entries.forEachIndexed { i, e ->
            paint.color = if (e.rise) upColor else downColor
            val x = step * i + step / 2
            paint.strokeWidth = AndroidUtilities.dp(1f).toFloat()
            canvas.drawLine(x, y(e.high), x, y(e.low), paint)
            val top = y(maxOf(e.open, e.close))
            val bottom = maxOf(y(minOf(e.open, e.close)), top + 1)
            canvas.drawRect(x - step * 0.35f, top, x + step * 0.35f, bottom, paint)
        }
        dateFormat?.let { format ->
            textPaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText)
            canvas.drawText(format.format(Date(entries.first().time)), 0f, height.toFloat() - AndroidUtilities.dp(2f), textPaint)
            val last = format.format(Date(entries.last().time))
            canvas.drawText(last, width - textPaint.measureText(last), height.toFloat() - AndroidUtilities.dp(2f), textPaint)
        }
    }
}
