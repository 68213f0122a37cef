/*
 * Shows one line of text on a white row, black in the normal state and blue when highlighted. The
 * setters only change colour and text, and the click listener goes straight to the row.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import org.welnovel.ui.components.LayoutHelper

class SimpleTextCell(context: Context) : RelativeLayout(context) {

    private var textView: TextView

    init {
        textView = TextView(context)
        setBackgroundColor(Color.WHITE)
        addView(textView, LayoutHelper.createRelative(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_VERTICAL))
    }

    fun setClickListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }

    fun setNormalValue(str: String) {
        setNormalColor()
        setValueText(str)
    }

    /**
     * Colour and text setters are independent, so setValueText alone keeps the last colour chosen.
     */
    fun setNormalColor() {
        textView.setTextColor(Color.BLACK)
    }

    fun setHighlightedValue(str: String) {
        setHighlightedColor()
        setValueText(str)
    }

    fun setHighlightedColor() {
        textView.setTextColor(Color.BLUE)
    }

    fun setValueText(str: String) {
        textView.setText(str)
    }

    /**
     * The width spec is kept, but the height is forced to exactly 80 pixels, not dp, whatever the
     * parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY))
    }
}
