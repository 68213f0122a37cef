/*
 * Builds one row of a payment option list by inflating item_payment into this RelativeLayout and
 * caching its name, description, arrow and two divider views. Callers configure the row with
 * setters that each return the row, so calls can be chained. The description and arrow share the
 * trailing slot: whichever of showDescription or setArrowShown(true) runs last decides which one
 * is visible.
 */
package org.welnovel.ui.ptcells

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme

class PaymentOptionView constructor(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    private var isExpanded = false
    private var isChecked = false
    private var isEnabledState = false
    var nameView: TextView?
    var descriptionView: TextView?
    var arrowView: ImageView?
    var dividingLineView: View?
    var topDivider: View?


    constructor(context: Context?) : this(context, null)

    init {
        // Inflation must run before the findViewById lookups below, because the child views exist
        // only after item_payment is attached to this row.
        LayoutInflater.from(context).inflate(R.layout.item_payment, this, true)
        nameView = findViewById(R.id.optionNameView)
        descriptionView = findViewById(R.id.optionDescriptionView)
        arrowView = findViewById(R.id.arrowView)
        dividingLineView = findViewById(R.id.dividingLineView)
        topDivider = findViewById(R.id.top_divider)
    }

    fun showDescription(value: String): PaymentOptionView {
        arrowView!!.visibility = View.GONE
        descriptionView!!.apply {
            visibility = View.VISIBLE
            text = value
        }
        return this
    }

    fun showName(value: String): PaymentOptionView {
        nameView!!.apply {
            visibility = View.VISIBLE
            text = value
        }
        return this
    }

    fun setArrowShown(show: Boolean): PaymentOptionView {
        if (show) {
            descriptionView!!.visibility = View.GONE
            // the arrow follows this view's own visibility
            arrowView!!.visibility = visibility
            // The color is read from the theme on each call and multiplied over the arrow's
            // pixels, so the arrow takes the theme color current at that moment.
            arrowView!!.colorFilter =
                PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY)
        } else {
            arrowView!!.visibility = View.GONE
        }
        return this
    }

    fun setDividingLineShown(show: Boolean): PaymentOptionView {
        if (show) dividingLineView!!.visibility = View.VISIBLE
        else dividingLineView!!.visibility = View.GONE
        return this
    }

    fun setTopDividerShown(show: Boolean): PaymentOptionView {
        // The other setters use !! and throw if their view was not found, but this one uses a safe
        // call and does nothing when top_divider is absent.
        if (show) topDivider?.visibility = View.VISIBLE
        else topDivider?.visibility = View.GONE
        return this
    }
}
