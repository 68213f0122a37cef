/*
 * A single horizontal row puts a label on the left and a value on the right, both in small themed
 * text. The row sets its own size to full width and 96dp tall. It aligns its children to the
 * bottom, so the text sits just above the 10dp bottom padding.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

class InfoRow @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val labelView = TextView(context)
    private val valueView = TextView(context)
    var rowTag: Int = 0

    init {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        labelView.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
        labelView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        valueView.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
        valueView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.BOTTOM
        setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), AndroidUtilities.dp(10f))
        // The label has zero width and weight 1, so it takes all the space the value does not use
        // and pushes the value to the end edge.
        addView(labelView, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // These are only defaults. A parent that adds this view with its own params replaces them.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(96f))
    }

    fun setLabel(label: String) {
        labelView.text = label
    }

}
