/*
 * Inflates the cell_network_disable layout into itself and fills its description with the
 * localized NetworkDisable string. Taps on its close icon are forwarded to a caller-supplied
 * callback.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R

class NetworkDisableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val closeView: ImageView
    private val descriptionView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_network_disable, this, true)
        // The !! makes construction fail at once if the layout lacks either id.
        closeView = findViewById<ImageView>(R.id.closeView)!!
        descriptionView = findViewById<TextView>(R.id.networkDisableDesView)!!
        descriptionView.text = LocaleController.getString("NetworkDisable", R.string.NetworkDisable)
        // Enlarges the close icon's touch area by 30, the amount passed to expandTouchArea.
        AndroidUtilities.expandTouchArea(closeView, 30)
    }

    fun setCloseListener(callback: () -> Unit) {
        // Each call replaces the earlier callback.
        closeView.setOnClickListener {
            callback()
        }
    }
}
