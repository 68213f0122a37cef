/*
 * Builds a single-line key and value row in code, with the key at the start and the value at the
 * end. Both are vertically centred with 16dp side margins, above a half-dp bottom divider inset
 * 16dp from the start.
 */
package org.welnovel.ui.Cells

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

@SuppressLint("ViewConstructor")
class KeyValueCell(context: Context) : FrameLayout(context) {

    /**
     * Key and value share size 16, single-line mode and the general text colour; the key is styled
     * in its initializer and the value in init.
     */
    private val keyView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        setTextColor(Theme.getColor("key_global_general_text_color"))
    }
    private val valueView = TextView(context)
    private val dividerView = View(context).apply {
            setBackgroundColor(Theme.getColor(Theme.DIVIDER_COLOR_KEY))
    }

    init {

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        valueView.isSingleLine = true
        valueView.setTextColor(Theme.getColor("key_global_general_text_color"))

        // init ui
        addView(keyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.START or Gravity.CENTER_VERTICAL, 16f, 0f, 16f, 0f))
        addView(valueView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.END or Gravity.CENTER_VERTICAL, 16f, 0f, 16f, 0f))
        addView(dividerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f, Gravity.BOTTOM, 16f, 0f, 0f, 0f))
    }

    /**
     * Both setters return the cell itself through apply, so calls can be chained; a null name or
     * code clears that text.
     */
    fun setValues(name: String?, code: String?) = apply {
        keyView.text = name
        valueView.text = code
    }

    fun setDividerVisible(show: Boolean) = apply {
         dividerView.visibility = if (show) View.VISIBLE else View.GONE
     }
}
