package org.welnovel.messenger

import android.view.View
import android.widget.EditText

/** Visibility, keyboard and cursor steps the screens share (a null view is passed over). */
object ViewUtils {

    @JvmStatic
    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun visible(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        AndroidUtilities.hideKeyboard(view)
    }

    @JvmStatic
    fun moveCursorToEnd(editText: EditText?) {
        editText?.setSelection(editText.text?.length ?: 0)
    }
}
