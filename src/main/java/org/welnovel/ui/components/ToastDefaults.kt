package org.welnovel.ui.components

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast
import org.welnovel.messenger.ApplicationLoader

/**
 * A short toast of the message in a text of its own: at gravity, on background, in textColor,
 * with paddingHorizontal/paddingVertical px around the text.
 */
fun showDefaults(message: String, gravity: Int, background: Drawable, textColor: Int, paddingHorizontal: Int, paddingVertical: Int) {
    val context = ApplicationLoader.appContext
    val text = TextView(context).apply {
        this.text = message
        this.background = background
        setTextColor(textColor)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
    }
    Toast(context).apply {
        @Suppress("DEPRECATION")
        view = text
        duration = Toast.LENGTH_SHORT
        setGravity(gravity, 0, 0)
    }.show()
}
