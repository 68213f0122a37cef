/*
 * Shows a TagSelectView in a full-screen, full-height dialog with no top or bottom padding.
 * Closing the dialog, by cancel or dismiss, calls revertSelection on the view, and setDelegate
 * passes a SelectionCallback through to the view's listener.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.content.DialogInterface
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment

class SmsVerifyDialog(context: Context, private val parentFragment: BaseFragment) : AlertDialog3(context, true) {
    private var verifyView: TagSelectView? = null

    init {
        setApplyTopPadding(false)
        setApplyBottomPadding(false)
        verifyView = TagSelectView(context).also {
            setCustomView(it)
        }
        isFullscreen = true
        setFullHeight(true)

        // Both cancel and dismiss lead to revertSelection on the view.
        setOnCancelListener { dialog: DialogInterface -> onCancel(dialog) }
        setOnDismissListener { dialog: DialogInterface -> onDismiss(dialog) }
    }

    private fun onCancel(dialog: DialogInterface) {
        verifyView?.revertSelection()
    }

    private fun onDismiss(dialog: DialogInterface) {
        verifyView?.revertSelection()
    }

    fun setDelegate(delegate: TagSelectView.SelectionCallback) {
        verifyView?.listener = delegate
    }

    override fun show() {
        super.show()
    }
}
