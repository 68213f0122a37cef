/*
 * Builds its child views in code and places them in this FrameLayout with LayoutHelper gravity and
 * margins, so no layout file is used. The row height is fixed at 64dp whatever the content. Each
 * setter returns the cell for chaining, and reset restores the defaults: empty icon and texts,
 * badge hidden, arrow shown. The divider is always present and never toggled.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.DotCounterView

/** List row with icon, title, subtitle, arrow and dot badge. */
class SelfItemCell(context: Context) : FrameLayout(context) {

    private val iconView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }
    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        setTextColor(Theme.getColor("key_global_general_text_color"))
        setSingleLine()
    }
    private val subtitleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTextColor(0xFFBBBBBB.toInt()) // #BBBBBB gray
        setSingleLine()
    }
    private val arrowView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setImageResource(R.drawable.icon_arrow_right)
    }
    /**
     * Hidden until setBadgeVisible(true).
     */
    private val badgeView = DotCounterView(context).apply { visibility = GONE }
    private val dividerView = View(context).apply {
        setBackgroundColor(Theme.getColor("divider_global"))
    }

    init {
        // Child margins below count from inside this 18dp start padding.
        setPadding(AndroidUtilities.dp(18f), 0, 0, 0)
        addView(iconView, LayoutHelper.createFrame(40, 40, Gravity.START or Gravity.CENTER_VERTICAL))
        // A start margin of 54 puts the title past the 40-wide icon with a 14 gap.
        addView(
            titleView,
            LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                -2f,
                Gravity.START or Gravity.CENTER_VERTICAL,
                54f,
                0f,
                20f,
                0f,
            ),
        )
        // Its 36 end margin keeps it left of the arrow, which spans 16 to 32 from the end, leaving
        // a gap of 4.
        addView(
            subtitleView,
            LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                -2f,
                Gravity.END or Gravity.CENTER_VERTICAL,
                56f,
                0f,
                36f,
                0f,
            ),
        )
        addView(
            arrowView,
            LayoutHelper.createFrame(16f, 16f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 16f, 0f),
        )
        // No vertical gravity, so it is top-aligned: 20 down puts it at 20 to 24, just above the
        // arrow, which is centered in the 64dp row and so starts at 24.
        addView(
            badgeView,
            LayoutHelper.createFrame(
                4,
                4f,
                Gravity.END,
                0f,
                20f,
                16f,
                0f,
            ),
        )
        // The 56 start margin keeps the line under the texts and clear of the icon.
        addView(
            dividerView,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                0.5f,
                Gravity.BOTTOM,
                56f,
                0f,
                0f,
                0f,
            ),
        )
    }

    /**
     * Covers every setter, so a reused cell drops all earlier content.
     */
    fun reset(): SelfItemCell {
        iconView.setImageDrawable(null)
        titleView.text = ""
        subtitleView.text = ""
        badgeView.setVisibility(GONE)
        arrowView.visibility = VISIBLE
        return this
    }

    fun setIconResource(icon: Int): SelfItemCell {
        iconView.setImageResource(icon)
        return this
    }

    fun setIconDrawable(drawable: Drawable): SelfItemCell {
        iconView.setImageDrawable(drawable)
        return this
    }

    fun setTitle(text: CharSequence): SelfItemCell {
        titleView.text = text
        return this
    }

    fun setSubtitle(text: CharSequence): SelfItemCell {
        subtitleView.text = text
        return this
    }

    fun setArrowVisible(visible: Boolean): SelfItemCell {
        arrowView.visibility = if (visible) VISIBLE else GONE
        return this
    }

    fun setBadgeVisible(visible: Boolean): SelfItemCell {
        badgeView.setVisibility(if (visible) VISIBLE else GONE)
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height argument is ignored after children are measured; every row is 64dp tall.
        setMeasuredDimension(measuredWidth, AndroidUtilities.dp(64f))
    }
}
