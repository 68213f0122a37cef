/*
 * Draws a rounded, filled pill behind a centered label and switches between an accept look and an
 * added look. The label and paint are set up in init. updateState later swaps the text, text color
 * and fill color, then invalidate makes onDraw repaint the pill with the new paint.
 */
package org.welnovel.ui.nearby.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper

class AcceptButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Starts false, so a first updateState(false) returns early and the colors set in init stay
     * until a true arrives.
     */
    var added = false
    private val paint:Paint by lazy {
        Paint()
    }
    var statusView: TextView? = null

    init {
        // LinearLayout skips onDraw by default; without this call the pill drawn in onDraw would
        // never appear.
        setWillNotDraw(false)
        // -1 is the ARGB int for opaque white, so the dark theme gets a white pill, paired with
        // the black text set below.
        paint.color = if(Theme.isDarkTheme()) -1 else Theme.getColor("key_greeter_userinfo_reply")
        paint.style = Paint.Style.FILL
        statusView = TextView(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
            it.setTextColor(if(Theme.isDarkTheme()) -0x1000000 else -0x1)
            it.text = LocaleController.getString("Accept", R.string.Accept)
            addView(it, LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            ))
        }
    }

    fun updateState(added: Boolean) {
        if (added == this.added) {
            return
        }
        this.added = added
        if (!added) {
            statusView?.setTextColor(Theme.getColor("key_contact_apply_status_text_color"))
            paint.color = if(Theme.isDarkTheme()) -1 else Theme.getColor("key_greeter_userinfo_reply")
            statusView!!.text = LocaleController.getString("Accept", R.string.Accept)
        } else {
            statusView?.setTextColor(Theme.getColor("key_contacts_fragment_text_color_1"))
            paint.color = Theme.getColor("key_add_contact_user_label_status_bg_color_added")
            statusView!!.text = LocaleController.getString("Added", R.string.Added)
        }
        invalidate()
    }

    /**
     * The float drawRoundRect overload needs API 21. super.onDraw runs first and the children are
     * drawn after onDraw, so the label sits on top of the pill, which has a 12dp corner radius.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), AndroidUtilities.dp(12f).toFloat(), AndroidUtilities.dp(12f).toFloat(), paint)
    }
}
