/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a boxed password field. The
 * caller registers a callback through setCallback, and the callback receives the typed text
 * whenever the count reported by PasswordInput equals passwordLength. The keyboard is opened 150
 * ms after creation. clearInput empties the field, and it acts only after onCreate has looked up
 * the input view.
 */
package org.welnovel.ui.wallet.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.myviews.pwlib.PasswordInput

class PasswordDialog(context: Context) : Dialog(context, R.style.loadingDialog) {


    private var passwordInput: PasswordInput? = null
    /**
     * The default callback does nothing, so entry completed before setCallback is called is
     * ignored.
     */
    private var callback: (String) -> Unit = { }
    private var passwordLength = 6

    private fun onPasswordChanged(dialog: PasswordDialog, sequence:CharSequence, i:Int) {
        // The callback fires only when the reported count exactly equals the required length;
        // shorter input produces no call.
        if (i == dialog.passwordLength) {
            dialog.callback(sequence.toString())
        }
    }

    private fun focusInput(dialog: PasswordDialog) {
        AndroidUtilities.showKeyboard(dialog.passwordInput)
    }

    fun clearInput() {
        passwordInput?.clear()
    }

    // 设置回调方法
    fun setCallback(callback: (String) -> Unit, passwordLength:Int = 6) {
        this.callback = callback
        this.passwordLength = passwordLength
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = View.inflate(context, R.layout.dialog_wallet_password, null)
        rootView.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
        setContentView(rootView)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        // The dialog spans the full screen width in pixels.
        lp.width = AndroidUtilities.displayMetrics.widthPixels
        window.attributes = lp
        rootView.findViewById<TextView>(org.litepal.R.id.title).text = LocaleController.getString("PayPassword1", R.string.PayPassword1)
        rootView.findViewById<TextView>(org.litepal.R.id.title).setTextColor(Theme.getColor("key_walletTransferTextNormal"))


        passwordInput = rootView.findViewById(R.id.passwordInput)
        passwordInput?.setBoxSize(AndroidUtilities.dp(50f))
        passwordInput?.setTextColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInput?.setBorderColor(Theme.getColor("key_walletTransferTextNormal"))
        // Each change in the field is routed through onPasswordChanged, which checks it against
        // the length.
        passwordInput?.setOnPasswordChangedListener { sequence,i -> onPasswordChanged(this,sequence,i) }
        passwordInput?.requestFocus()

        // The keyboard is shown on the UI thread 150 ms after the focus request above.
        AndroidUtilities.runOnUIThread( { focusInput(this) }, 150)


    }
}
