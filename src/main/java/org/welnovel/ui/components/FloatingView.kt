/*
 * A RelativeLayout hosted in a window that exposes the window position as float windowParamsX and
 * windowParamsY properties. @Keep stops code shrinking from removing them. Each setter writes into
 * windowParams when present and always passes the view and its params to FloatingAvatarController.
 * The getters read 0 while windowParams is null.
 */
package org.welnovel.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.annotation.Keep
import org.welnovel.messenger.FloatingAvatarController

@Keep
open class FloatingView : RelativeLayout {
    var windowParams: WindowManager.LayoutParams? = null

    var windowParamsX: Float
        get() {
            return if (windowParams == null) 0f else windowParams!!.x.toFloat()
        }
        set(x) {
            if (windowParams != null) windowParams!!.x = x.toInt()
            // Runs even when windowParams is null, so the controller gets a null params object.
            FloatingAvatarController.instance.updateView(this, windowParams)
        }

    var windowParamsY: Float
        get() = if (windowParams == null) 0f else windowParams!!.y.toFloat()
        set(y) {
            if (windowParams != null) {
                windowParams!!.y = y.toInt()
            }
            FloatingAvatarController.instance.updateView(this, windowParams)
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
