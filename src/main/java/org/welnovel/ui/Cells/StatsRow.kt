/*
 * Lays out three equal-width columns, each with a one-line scrolling label above a RingView, which
 * is a number inside a colored arc. init builds all three columns the same way. They differ only
 * in label text and ring color, and the first label is styled directly rather than through
 * CellStyler. Callers push data through setYesterdayValue, setRate and setAgeValue, which set each
 * ring's text; setRate also sets the arc length. The RingView getters and setters only read or
 * swap the stored field and never change the layout.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Adapters.CellStyler
import org.welnovel.ui.components.LayoutHelper

/**
 * 基本信息
 */

class StatsRow(context: Context) : LinearLayout(context) {
    //昨日消息数量、性别比例、平均年龄
    private var yesterdayView: RingView? = null
    private var sexView: RingView? = null
    private var ageView: RingView? = null

    init {
        orientation = HORIZONTAL
        setPadding(0, AndroidUtilities.dp(15f), 0, AndroidUtilities.dp(15f))
        setBackgroundColor(Theme.getColor("discoveryItemBackground"))
        val yesterdayColumn = LinearLayout(context)
        yesterdayColumn.orientation = VERTICAL
        val yesterdayLabel = TextView(context)
        yesterdayLabel.text = LocaleController.getString("yesterdayMessageCount", R.string.yesterdayMessageCount)
        yesterdayLabel.setSingleLine(true)
        yesterdayLabel.setMaxLines(1)
        yesterdayLabel.ellipsize = TextUtils.TruncateAt.MARQUEE
        // Marquee scrolling runs only while the TextView is selected, so this starts it for labels
        // too long for the column.
        yesterdayLabel.isSelected = true
        yesterdayLabel.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        yesterdayLabel.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        yesterdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(28).toFloat())
        yesterdayColumn.addView(yesterdayLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
        yesterdayView = RingView(ContextCompat.getColor(context, R.color.color007ee5), context)
        // This text stays until setYesterdayValue replaces it. The other two rings start with the
        // same "20".
        yesterdayView?.text = "20"
        yesterdayView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(32).toFloat())
        yesterdayView?.gravity = Gravity.CENTER
        yesterdayView?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        yesterdayColumn.addView(yesterdayView, LayoutHelper.createLinear(65, 65, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))
        addView(yesterdayColumn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))

        val sexColumn = LinearLayout(context)
        sexColumn.orientation = VERTICAL
        val sexLabel = TextView(context)
        sexLabel.setSingleLine(true)
        sexLabel.setMaxLines(1)
        sexLabel.ellipsize = TextUtils.TruncateAt.MARQUEE
        sexLabel.isSelected = true
        sexLabel.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        sexLabel.setText(LocaleController.getString("sexRate", R.string.sexRate))
        // Size and theme color are set through CellStyler here, instead of the direct calls used
        // for yesterdayLabel.
        CellStyler.applyTextStyle(sexLabel, TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(28).toFloat(), "windowBackgroundWhiteBlackText")
        sexColumn.addView(sexLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
        sexView = RingView(ContextCompat.getColor(context, R.color.colorff8500), context)
        sexView?.text = "20"
        sexView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(32).toFloat())
        sexView?.gravity = Gravity.CENTER
        sexView?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        sexColumn.addView(sexView, LayoutHelper.createLinear(65, 65, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))
        addView(sexColumn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))

        val ageColumn = LinearLayout(context)
        ageColumn.orientation = VERTICAL
        val ageLabel = TextView(context)
        ageLabel.setSingleLine(true)
        ageLabel.setMaxLines(1)
        ageLabel.ellipsize = TextUtils.TruncateAt.MARQUEE
        ageLabel.isSelected = true
        ageLabel.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        ageLabel.setText(LocaleController.getString("averageAge", R.string.averageAge))
        CellStyler.applyTextStyle(ageLabel, TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(28).toFloat(), "windowBackgroundWhiteBlackText")
        ageColumn.addView(ageLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
        ageView = RingView(ContextCompat.getColor(context, R.color.color83d679), context)
        ageView?.text = "20"
        ageView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(32).toFloat())
        ageView?.gravity = Gravity.CENTER
        ageView?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        ageColumn.addView(ageView, LayoutHelper.createLinear(65, 65, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0))
        addView(ageColumn, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f))
    }


    fun getYesterdayView(): RingView? {
        return yesterdayView
    }

    /**
     * Only reassigns the field. The new view is not added to the layout, and the ring built in
     * init stays on screen. Later setYesterdayValue calls write to the new view.
     */
    fun setYesterdayView(yesterdayView: RingView?) {
        this.yesterdayView = yesterdayView
    }

    fun setYesterdayValue(value: Int) {
        yesterdayView?.setText(value.toString())
    }

    fun getSexView(): RingView? {
        return sexView
    }

    fun setSexView(sexView: RingView?) {
        this.sexView = sexView
    }

    // rate is given as "male:female"; the ring shows the female share
    fun setRate(rate: String) {
        // Worked case: "3 : 1" loses its spaces and parses to 3 and 1, so sweep = 1 / 4 * 360 = 90
        // degrees. A rate with no colon, or with non-numbers, throws inside the try and leaves
        // sweep as it was.
        try {
            val split = rate.split(":")
            val male = split[0].replace(" ", "")
            val female = split[1].replace(" ", "")
            val male_value = Integer.parseInt(male)
            val female_value = Integer.parseInt(female)
            sexView?.sweep = female_value.toFloat() / (male_value + female_value) * 360f
        } catch (e: Exception) {

        }
        // This runs even when parsing failed, so the ring always shows the raw rate string.
        sexView?.setText(rate)
    }

    fun getAgeView(): RingView? {
        return ageView
    }

    fun setAgeValue(value: Int) {
        ageView?.setText(value.toString())
    }

    fun setAgeView(ageView: RingView?) {
        this.ageView = ageView
    }

    /**
     * As an inner class, each ring keeps a reference to its StatsRow. color is the arc's color,
     * and sweep is the arc's length in degrees, 360 by default for a full ring.
     */
    inner class RingView(var color: Int, context: Context) : TextView(context) {
        var sweep = 360f
        val arcPaint = Paint()

        init {
            arcPaint.style = Paint.Style.STROKE
            arcPaint.strokeWidth = AndroidUtilities.dp(3f).toFloat()
            arcPaint.isAntiAlias = true
        }

        override fun onDraw(canvas: Canvas) {
            // The text is drawn first, so the rings paint over it.
            super.onDraw(canvas)
            // The track color is read from Theme on every draw, so a theme change shows on the
            // next redraw. The arc keeps its fixed color.
            arcPaint.color = Theme.getColor("key_contacts_fragment_section_bg")
            // The stroke is centred on the path, so insetting the radius by strokeWidth keeps the
            // whole stroke inside the view. The track is always a full circle.
            canvas.drawCircle(width / 2f, height / 2f, width / 2 - arcPaint.strokeWidth, arcPaint)

            arcPaint.color = color
            // The arc starts at -90 degrees, which is the top, and runs clockwise for sweep
            // degrees; with sweep 90 it ends at the right. The oval is inset by strokeWidth on
            // every side, which gives it the same radius as the track circle.
            canvas.drawArc(arcPaint.strokeWidth, arcPaint.strokeWidth, width - arcPaint.strokeWidth, height - arcPaint.strokeWidth, -90f, sweep, false, arcPaint)
        }


    }
}
