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

/**
 * A coin's candle chart: one candle per entry (its high-low wick and open-close body), rising
 * candles in upColor and falling ones in downColor, scaled to the prices shown; in CNY mode the
 * prices are multiplied by the CNY rate. The first and last entries' times are written under the
 * chart in the date format.
 */
class KLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** One candle: its time (ms), high, low, open and close, and whether it closed above its open. */
    data class KLineEntry(
            val time: Long,
            val high: Float,
            val low: Float,
            val open: Float,
            val close: Float,
            val rising: Boolean
    )

    private var entries: List<KLineEntry> = emptyList()
    private var upColor = 0xff03ad8f.toInt()
    private var downColor = 0xfff13946.toInt()
    private var cnyRate = BigDecimal.ONE
    private var dateFormat: SimpleDateFormat? = null
    var isCNYEnable = false

    private val candlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xff979799.toInt()
        textSize = AndroidUtilities.dp(10f).toFloat()
    }

    fun setUpColor(color: Int) {
        upColor = color
    }

    fun setDownColor(color: Int) {
        downColor = color
    }

    fun setCNYRate(rate: BigDecimal) {
        cnyRate = rate
    }

    fun setDateFormat(format: SimpleDateFormat?) {
        dateFormat = format
    }

    fun setKLineEntries(list: List<KLineEntry>) {
        entries = ArrayList(list)
    }

    /** Drops the candles, before another period's are loaded. */
    fun reset() {
        entries = emptyList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val list = entries
        if (list.isEmpty() || width == 0 || height == 0) {
            return
        }
        val rate = if (isCNYEnable) cnyRate.toFloat() else 1f
        val labelHeight = AndroidUtilities.dp(16f)
        val chartHeight = (height - labelHeight).toFloat()
        var max = list.maxOf { it.high } * rate
        var min = list.minOf { it.low } * rate
        if (max == min) {
            max += 1f
            min -= 1f
        }
        val step = width.toFloat() / list.size
        val bodyWidth = (step * 0.7f).coerceAtLeast(1f)
        fun y(price: Float) = (max - price * rate) / (max - min) * chartHeight
        list.forEachIndexed { index, e ->
            candlePaint.color = if (e.rising) upColor else downColor
            val cx = step * index + step / 2
            candlePaint.strokeWidth = 1f
            canvas.drawLine(cx, y(e.high), cx, y(e.low), candlePaint)
            val top = y(maxOf(e.open, e.close))
            val bottom = y(minOf(e.open, e.close)).coerceAtLeast(top + 1f)
            canvas.drawRect(cx - bodyWidth / 2, top, cx + bodyWidth / 2, bottom, candlePaint)
        }
        dateFormat?.let { format ->
            val baseline = height - AndroidUtilities.dp(4f).toFloat()
            canvas.drawText(format.format(Date(list.first().time)), 0f, baseline, textPaint)
            val last = format.format(Date(list.last().time))
            canvas.drawText(last, width - textPaint.measureText(last), baseline, textPaint)
        }
    }
}
