/*
 * Shows a single short toast at a time using the application context. Each springEyeToast variant
 * fills a longer prefix of showToast's parameters and leaves the rest null. showToast cancels the
 * previous toast and builds the text, with an optional color span. It then styles the toast's view
 * when one is available, applies gravity and shows it. The shared currentToast is what allows a
 * new call to replace an earlier one.
 */
package org.welnovel.ui.components

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import org.welnovel.messenger.ApplicationLoader

fun springEyeToast(message: Any){
    showToast(message, null, null, null, null, null, null, null)
}

fun springEyeToastWithGravity(message: Any, gravity: Int?){
    showToast(message, gravity, null, null, null, null, null, null)
}

fun springEyeToastWithBackground(message: Any, gravity: Int?, background: Drawable?){
    showToast(message, gravity, background, null, null, null, null, null)
}

fun springEyeToastWithTextColor(message: Any, gravity: Int?,  background: Drawable?, textColor: Int?){
    showToast(message, gravity, background, textColor, null, null, null, null)
}

fun springEyeToastWithPaddingLeft(message: Any, gravity: Int?,  background: Drawable?, textColor: Int?, paddingLeft: Int?){
    showToast(message, gravity, background, textColor, paddingLeft, null, null, null)
}

fun springEyeToastWithPaddingTop(message: Any, gravity: Int?,  background: Drawable?, textColor: Int?, paddingLeft: Int?, paddingTop: Int?){
    showToast(message, gravity, background, textColor, paddingLeft, paddingTop, null, null)
}

fun springEyeToastWithPaddingRight(message: Any, gravity: Int?,  background: Drawable?, textColor: Int?, paddingLeft: Int?, paddingTop: Int?, paddingRight: Int?){
    showToast(message, gravity, background, textColor, paddingLeft, paddingTop, paddingRight, null)
}

private var currentToast: Toast? = null

fun showToast(message: Any, gravity: Int? = null, background: Drawable? = null, textColor: Int? = null, paddingLeft: Int? = null, paddingTop: Int? = null, paddingRight: Int? = null, paddingBottom: Int? = null){
    // Cancelling first means rapid calls replace the visible toast instead of queuing behind it.
    currentToast?.cancel()
    val sb = SpannableStringBuilder()
    // A CharSequence is appended as is, so its spans survive; any other value is shown through
    // toString.
    if (message is CharSequence){
        sb.append(message)
    }else{
        sb.append(message.toString())
    }
    // The color span covers the whole text and takes precedence over the toast's default text
    // color.
    textColor?.let { sb.setSpan(ForegroundColorSpan(it), 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    currentToast = Toast.makeText(ApplicationLoader.appContext, sb, Toast.LENGTH_SHORT)
    // Background, padding and centering only apply when the toast exposes a view. Otherwise only
    // the text, color and gravity take effect.
    currentToast?.view?.let { view ->
        background?.let {
            view.background = it
        }
        // Missing right/bottom padding falls back to the left/top value
        val left = paddingLeft ?: view.paddingLeft
        val top = paddingTop ?: view.paddingTop
        // For example, paddingLeft 10 with no paddingRight gives right 10. With neither given, the
        // view's own right padding is kept.
        val right = paddingRight ?: paddingLeft ?: view.paddingRight
        val bottom = paddingBottom ?: paddingTop ?: view.paddingBottom
        view.setPadding(left, top, right, bottom)
        // The text is centered whether the view is itself a TextView or a group whose first child
        // is one.
        if (view is TextView){
            view.gravity = Gravity.CENTER
        }
        if (view is ViewGroup){
            view.getChildAt(0)?.let {
                if (it is TextView){
                    it.gravity = Gravity.CENTER
                }
            }
        }
    }
    gravity?.let {
        // The gravity is applied with zero x and y offsets.
        currentToast?.setGravity(it, 0, 0)
    }
    currentToast?.show()
}
