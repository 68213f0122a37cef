/*
 * Builds a horizontal settings row with a label on the left, then a value text that fills the
 * remaining width and is right-aligned and ellipsized, then a small arrow icon. Each setter
 * returns the cell so calls can be chained, and setArrowShown matches the value's right margin to
 * the arrow's visibility.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

class LabelValueArrowCell(context: Context) : LinearLayout(context) {
    private val labelView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        isSingleLine = true
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor("key_global_general_text_color"))
    }
    val valueView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        setTextColor(Theme.getColor("key_personalinfo_hint_color"))
    }
    private val arrowView = ImageView(context).apply {
        setImageResource(R.drawable.icon_arrow_right)
    }

    init {
        orientation = HORIZONTAL
        addView(labelView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL, 16, 0, 0, 0))
        // Zero width with weight 1 gives the value all the width the label and arrow leave, so a
        // long value is cut with an ellipsis instead of pushing the arrow out of the row.
        addView(valueView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL or Gravity.RIGHT,
                16f, 0f, 16f, 0f))
        addView(arrowView, LayoutHelper.createLinear(12, 12, Gravity.CENTER_VERTICAL, 0, 0, 16, 0))
    }

    fun setOnValueClickAction(action: () -> Unit): LabelValueArrowCell {
        // This method sets a listener only on the value text and none on the label or arrow.
        valueView.setOnClickListener {
            action()
        }
        return this
    }

    fun setLabel(label: CharSequence?): LabelValueArrowCell {
        labelView.text = label
        // Hiding an empty label lets the weighted value view widen into its space.
        labelView.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun setValue(text: CharSequence?): LabelValueArrowCell {
        valueView.text = text
        return this
    }

    @JvmOverloads
    fun setArrowShown(show: Boolean, placeHolder: Boolean = false): LabelValueArrowCell {
        // Each branch casts to LinearLayout params, which relies on the params given to valueView
        // in init; the margin is 36 dp when the arrow is shown or kept as a placeholder, and 16 dp
        // when it is gone.
        if (show) {
            arrowView.visibility = View.VISIBLE
            (valueView.layoutParams as LayoutParams).apply {
                rightMargin = AndroidUtilities.dp(36f)
            }.run(valueView::setLayoutParams)
        } else if (placeHolder) {
            // INVISIBLE keeps the arrow's 12 dp slot, so the value lines up with rows that show an
            // arrow.
            arrowView.visibility = View.INVISIBLE
            (valueView.layoutParams as LayoutParams).apply {
                rightMargin = AndroidUtilities.dp(36f)
            }.run(valueView::setLayoutParams)
        } else {
            arrowView.visibility = View.GONE
            (valueView.layoutParams as LayoutParams).apply {
                rightMargin = AndroidUtilities.dp(16f)
            }.run(valueView::setLayoutParams)
        }
        return this
    }
}
