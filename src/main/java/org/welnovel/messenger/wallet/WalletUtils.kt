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

    /** A month or day as two digits ("03"). */
    @JvmStatic
    fun formatTwoDigits(value: Int): String = String.format(java.util.Locale.US, "%02d", value)

    @JvmStatic
    fun getCurrentYear(): Int = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)

    /** This month, 1 to 12. */
    @JvmStatic
    fun getCurrentMonth(): Int = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1

    /** The device's time zone (its id), which the order lists count their months in. */
    @JvmStatic
    fun getTimezone(): String = java.util.TimeZone.getDefault().id

    /** An amount of money with two decimals ("12.50"). */
    @JvmStatic
    fun formatMoney(value: Double): String = java.text.DecimalFormat("0.00", java.text.DecimalFormatSymbols(java.util.Locale.US)).format(value)

    /** The loaded content takes the place of its loading indicator. */
    @JvmStatic
    fun showContentView(loadingView: android.view.View, contentView: android.view.View) {
        loadingView.visibility = android.view.View.GONE
        contentView.visibility = android.view.View.VISIBLE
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

    /**
     * A scanned pay code ("PotatoPay:…") is paid on the checkout page, as the PC pay codes are;
     * without a wallet (its pay password unset) the user is told to set it first. The callback
     * runs once the page is opened.
     */
    @JvmStatic
    @JvmOverloads
    fun handlePayCode(fragment: org.welnovel.ui.ActionBar.BaseFragment, code: String, removeLast: Boolean,
                      callback: org.welnovel.ui.components.NotificationCallback? = null) {
        val activity = fragment.parentActivity ?: return
        if (!fragment.userConfig.isWalletActivated()) {
            showAlert(activity, null, LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide))
            return
        }
        org.welnovel.messenger.browser.BrowserUtils.openUrl(activity, org.welnovel.ui.moment.UrlConfig.getInstance().getCheckoutBaseUrl() +
                "render?content=" + android.net.Uri.encode(code) + "&type=qr")
        if (removeLast) {
            fragment.finishFragment()
        }
        callback?.onResult()
    }
}
