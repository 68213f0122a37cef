/*
 * Shows a centered dialog, 288dp wide and as tall as its content, with a localized title and the
 * text passed in at construction.
 */
package org.welnovel.ui.components.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R

class KnockTipDialog(
    context: Context,
    contentStr: String
) : Dialog(
    context,
    R.style.loadingDialog
) {

    private lateinit var title: TextView

    private lateinit var content: TextView

    /**
     * Held until onCreate, when the views exist to receive it.
     */
    val contentText = contentStr

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(context, R.layout.dialog_knock_tip, null)
        title = view.findViewById(R.id.title)
        content = view.findViewById(R.id.content)

        title.text = LocaleController.getString("introduce", R.string.knock_tip_title)
        content.text = contentText

        setContentView(view)
        (content.layoutParams as ConstraintLayout.LayoutParams).apply {
            setMargins(
                AndroidUtilities.dp(15f),
                AndroidUtilities.dp(15f),
                AndroidUtilities.dp(15f),
                AndroidUtilities.dp(15f)
            )
        }
        val dialogWindow = window!!
        dialogWindow.attributes = dialogWindow.attributes.apply {
            gravity = Gravity.CENTER

            // The fixed width overrides the theme's window width; the height follows the wrapped
            // content.
            width = AndroidUtilities.dp(288f)
            height = WRAP_CONTENT
        }
    }
}
