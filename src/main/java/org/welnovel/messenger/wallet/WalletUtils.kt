package org.welnovel.messenger.wallet

import android.app.Activity
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2

/**
 * Text for the wallet's failures. A reply code of the wallet or a transport error code becomes a
 * message the user can read: a connection that failed or timed out (no code, -20, 408 or 5xx) is
 * a network error, any other code an internal error that names it.
 */
object WalletUtils {

    private const val NO_CODE = -20

    @JvmStatic
    fun getErrorMsg(code: Int): String {
        if (code == NO_CODE || code == 408 || code in 500..599) {
            return LocaleController.getString("WalletNetError", R.string.WalletNetError)
        }
        return LocaleController.getString("InternalError", R.string.InternalError) + " (" + code + ")"
    }

    /** A transport error's text (TIMEOUT, RESPONSE_PARSE_FAILED …) as a message. */
    @JvmStatic
    fun getErrorMsgByText(text: String?): String {
        if (text.isNullOrEmpty() || text == "TIMEOUT") {
            return LocaleController.getString("WalletNetError", R.string.WalletNetError)
        }
        return LocaleController.getString("InternalError", R.string.InternalError) + " (" + text + ")"
    }

    /** A message (with a title when given) and an OK button over the activity. */
    @JvmStatic
    fun showAlert(activity: Activity?, title: String?, message: String?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val builder = AlertDialog2.AlertDialogBuilder(activity)
        if (title != null) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        builder.show()
    }
}
