/*
 * Draws a price line chart. updateData stores a ChartData series, derives the x and y ranges and
 * sets up three paints. onDraw then maps each data point to view pixels, strokes the segments,
 * shades the area between the line and the top edge, and draws a dashed horizontal line at the
 * series start price. Nothing is drawn until updateData supplies a series with points. The scales
 * are recomputed from the current width and height on every draw.
 */
package org.welnovel.ui.wallet.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.main.DigitalWalletView
import org.welnovel.ui.wallet.model.WalletInfo

/**
 *   K 线折线图
 */
class ChartView : View {
    /**
     * Pixels per unit of scaled y, rounded to two decimals in onDraw. It keeps its previous value,
     * initially 0, whenever either range is zero.
     */
    private var yScale:Double = 0.0
    /**
     * Pixels per unit of x, rounded to two decimals in onDraw under the same zero-range rule as
     * yScale.
     */
    private var xScale:Double = 0.0
    /**
     * Only updateData copies this into the paints, so setLineColor takes effect at the next
     * updateData call, not at the next redraw.
     */
    private var lineColor: Int = Theme.getColor("key_walletFocusItemQuotationRed")
    private var strokeWidth: Float = AndroidUtilities.dp(0.5f).toFloat()
    private var chartData: WalletInfo.ChartData = WalletInfo.ChartData()
    private var series: WalletInfo.ChartData.ChartSeries = WalletInfo.ChartData.ChartSeries()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * These start from the default empty series and are recomputed by updateData.
     */
    private var yRange = series.y_max - series.y_min
    private var xRange = series.x_max - series.x_min
    private var yRangeScaled = series.y_max - series.y_min
    /**
     * Inset in pixels kept free at the top and bottom of the plot.
     */
    private var padding = AndroidUtilities.dp(1f)


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }


    fun setLineColor(color: Int) {
        lineColor = color
    }


    /**
     *    更新K线数据
     */
    fun updateData(data: WalletInfo.ChartData) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        this.chartData = data
        this.series = data.series
        yRange = series.y_max - series.y_min
        // The x range is rounded to two decimals before it is used as a divisor in onDraw.
        xRange = BigDecimal(series.x_max - series.x_min).setScale(2, RoundingMode.HALF_UP).toDouble()
        // Ranges below 1 are multiplied by 100 so small price moves still get a usable scale. For
        // example, y_min 1.20 and y_max 1.70 give yRange 0.5 and yRangeScaled 50.00, while a range
        // of 3 stays 3.00.
        yRangeScaled = BigDecimal(yRange).multiply(BigDecimal(if (yRange < 1) 100 else 1)).setScale(2, RoundingMode.HALF_UP).toDouble()

        linePaint.color = lineColor
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.strokeWidth = strokeWidth

        // The fill uses the wallet background color, so the shaded area above the line blends with
        // the screen.
        fillPaint.color = DigitalWalletView.WalletResources(this.context).focusItemBgColor
        fillPaint.strokeCap = Paint.Cap.ROUND
        fillPaint.strokeWidth = strokeWidth

        dashPaint.color = lineColor
        dashPaint.strokeCap = Paint.Cap.ROUND
        dashPaint.strokeWidth = strokeWidth
        // Dashes are 2dp long with 2dp gaps.
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(AndroidUtilities.dp(2f).toFloat(), AndroidUtilities.dp(2f).toFloat()), 0f)
        invalidate()

    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (series.data.isEmpty()) {
            return
        }
        val path = Path()
        val firstPoint = series.data[0]
        // If either range is zero, the scales are not recomputed, and every y falls back to
        // padding, which draws a flat line at the top.
        if (xRange != 0.0 && yRangeScaled != 0.0) {
            // For example, a width of 300 and an xRange of 150.00 give xScale 2.00. A height of
            // 102 with padding 1 and a yRangeScaled of 50.00 gives yScale 2.00.
            xScale = BigDecimal(width).divide(BigDecimal(xRange),2, RoundingMode.HALF_UP).toDouble()
            yScale = BigDecimal(height - padding * 2).divide(BigDecimal(yRangeScaled), 2, RoundingMode.HALF_UP).toDouble()
        }
        var x1 = BigDecimal(firstPoint.x - series.x_min).multiply(BigDecimal(xScale)).toFloat()
        // Canvas y grows downward, so y_min maps to height minus padding and higher values move
        // up. With the numbers above, y_min + 0.25 maps to 0.25 × 100 × 2 = 50, so y = 102 − 1 −
        // 50 = 51.
        var y1 = if (xRange != 0.0 && yRangeScaled != 0.0) height.toFloat() - padding - BigDecimal(firstPoint.y - series.y_min).multiply(BigDecimal(if (yRange < 1) 100 else 1)).multiply(BigDecimal(yScale)).toFloat() else padding.toFloat()
        path.moveTo(x1, y1)
        (0..series.data.size - 2).forEach {
            val point = series.data[it + 1]
            val x = BigDecimal(point.x - series.x_min).multiply(BigDecimal(xScale)).toFloat()
            val y = if (xRange != 0.0 && yRangeScaled != 0.0) height.toFloat() - padding - BigDecimal(point.y - series.y_min).multiply(BigDecimal(if (yRange < 1) 100 else 1)).multiply(BigDecimal(yScale)).toFloat()  else padding.toFloat()
            if (it == 1)
                canvas.drawLine(x1, y1 + strokeWidth / 2f, x, y + strokeWidth / 2, linePaint)
            else canvas.drawLine(x1, y1 + strokeWidth / 2.0f, x, y + strokeWidth / 2.0f, linePaint)

            // The same points are collected into the path so the fill follows the stroked line
            // exactly.
            path.lineTo(x, y)
            x1 = x
            y1 = y
        }

        val filPath = Path()
        filPath.addPath(path)
        // Closing through the top-right and top-left corners shades the region between the line
        // and the top edge of the view.
        filPath.lineTo(width.toFloat(), 0f)
        filPath.lineTo(0f, 0f)
        filPath.close()
        canvas.drawPath(filPath, fillPaint)

        // This is measured down from the top: (y_max − startPrice) × factor × yScale + padding.
        // For example, y_max 1.70, startPrice 1.45, factor 100 and yScale 2 give 51 px.
        val startPointYValue = (BigDecimal(series.y_max - series.startPrice).multiply(BigDecimal(if (yRange < 1) 100 else 1)).multiply(BigDecimal(yScale)).toFloat()) + padding
        canvas.drawLine(0f,startPointYValue,width.toFloat(),startPointYValue,dashPaint)

    }


}
