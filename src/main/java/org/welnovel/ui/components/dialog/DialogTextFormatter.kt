package org.welnovel.ui.components.dialog

import android.widget.TextView
import org.welnovel.messenger.FileLog

/** Puts a localized template, filled with the first count values, into a dialog's text view. */
object DialogTextFormatter {

    /** A template that does not take the values is shown as it is; what failed is logged under where. */
    @JvmStatic
    fun format(values: Array<out Any?>, count: Int, template: String, where: String, view: TextView) {
        view.text = try {
            String.format(template, *values.copyOfRange(0, minOf(count, values.size)))
        } catch (e: java.util.IllegalFormatException) {
            FileLog.e("$where: $template", e)
            template
        }
    }
}
