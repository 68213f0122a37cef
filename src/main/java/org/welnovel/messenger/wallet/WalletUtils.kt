package org.welnovel.messenger.wallet

import android.app.Activity
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.messenger.Utilities
import org.welnovel.ui.walletactivities.PayMoneyActivity
import org.welnovel.ui.walletactivities.ReceiveMoneyQrFragment

/**
 * Text for the wallet's failures. A reply code of the wallet or a transport error code becomes a
 * message the user can read: a connection that failed or timed out (no code, -20, 408 or 5xx) is
 * a network error, a refusal the wallet names (a user not found, the balance too low, an amount
 * out of range, a wrong pay password, the day's count reached, an unknown order, the account
 * frozen) its own text, any other code an internal error that names it.
 */
object WalletUtils {

    private const val NO_CODE = -20

    /** How a user's receive-money code starts (ReceiveMoneyQrFragment makes it). */
    private const val PAY_CODE_PREFIX = "PotatoPay:"

    @JvmStatic
    fun getErrorMsg(code: Int?): String {
        if (code == null || code == NO_CODE || code == 408 || code in 500..599) {
            return LocaleController.getString("WalletNetError", R.string.WalletNetError)
        }
        return when (code) {
            6 -> LocaleController.getString("InvalidUser", R.string.InvalidUser)
            8 -> LocaleController.getString("BalanceLow", R.string.BalanceLow)
            16 -> LocaleController.getString("IllegalAmount", R.string.IllegalAmount)
            17 -> LocaleController.getString("WrongPayPassword", R.string.WrongPayPassword)
            18 -> LocaleController.getString("ExceedDayLimit", R.string.ExceedDayLimit)
            24 -> LocaleController.getString("OrderInvalid", R.string.OrderInvalid)
            27 -> LocaleController.getString("AccountBlocked", R.string.AccountBlocked)
            else -> LocaleController.getString("InternalError", R.string.InternalError) + " (" + code + ")"
        }
    }

    /** A transport error's text (TIMEOUT, RESPONSE_PARSE_FAILED …) or a refusal's errno as a message. */
    @JvmStatic
    fun getErrorMsgByText(text: String?): String {
        if (text.isNullOrEmpty() || text == "TIMEOUT") {
            return LocaleController.getString("WalletNetError", R.string.WalletNetError)
        }
        if (text == "ERR_VERIFY_CODE_WRONG") {
            return LocaleController.getString("VerificationCodeError", R.string.VerificationCodeError)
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

    /** A short message over the activity (tag names the screen it comes from). */
    @JvmStatic
    fun showToast(activity: Activity?, tag: String?, message: String?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show()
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

    // ---- The wallet home's pages: money in cents, order kinds and their texts ----

    /** The kinds (actions) of the wallet's orders, bits as the server numbers them. */
    const val ACTION_WITHDRAW = 16L
    const val ACTION_PAY = 128L
    const val ACTION_TRANSFER_OUT = 256L
    const val ACTION_TRANSFER_IN = 512L
    const val ACTION_RED_PACKET = 1024L
    const val ACTION_REFUND = 2048L
    const val ACTION_TRADE = 34359738368L
    const val ACTION_RECHARGE = 68719476736L
    const val ACTION_RECEIVE = 4398046511104L

    /** An amount in cents as money with two decimals ("1234" gives "12.34"). */
    @JvmStatic
    fun formatCents(cents: java.math.BigDecimal): String =
            cents.divide(java.math.BigDecimal.valueOf(100)).setScale(2, java.math.RoundingMode.DOWN).toPlainString()

    /** The server's notice (the reason the wallet can't be topped up) as it is shown. */
    @JvmStatic
    fun getNoticeMessage(notice: String?): String = notice?.trim() ?: ""

    /** An order's time ("yyyy-MM-dd HH:mm:ss") as the list shows it: month, day and minute. */
    @JvmStatic
    fun formatTime(time: String): String = if (time.length >= 16) time.substring(5, 16) else time

    /** A time the server reports in its own zone (UTC), in the device's zone. */
    @JvmStatic
    fun formatTimeZone(account: Int, time: String): String {
        return try {
            val parser = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
            parser.timeZone = java.util.TimeZone.getTimeZone("UTC")
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(parser.parse(time)!!)
        } catch (e: Exception) {
            time
        }
    }

    /** An amount of money with the currency's symbol ("¥12.00"). */
    @JvmStatic
    fun formatNumberWithSymbol(money: Double): String = "¥" + formatMoney(money)

    private fun isIncome(action: Long) = action == ACTION_RECHARGE || action == ACTION_RECEIVE
            || action == ACTION_TRANSFER_IN || action == ACTION_REFUND || action == ACTION_RED_PACKET

    /** What kind of order an action is. */
    @JvmStatic
    fun translateDescriptionOfAction(action: Long): String = when (action) {
        ACTION_RECHARGE -> LocaleController.getString("Recharge", R.string.Recharge)
        ACTION_WITHDRAW -> LocaleController.getString("WithDraw", R.string.WithDraw)
        ACTION_PAY -> LocaleController.getString("consumption", R.string.consumption)
        ACTION_RECEIVE -> LocaleController.getString("receipt", R.string.receipt)
        ACTION_TRANSFER_OUT, ACTION_TRANSFER_IN -> LocaleController.getString("Transfer", R.string.Transfer)
        ACTION_RED_PACKET -> LocaleController.getString("MoneyFilterReadPack", R.string.MoneyFilterReadPack)
        ACTION_REFUND -> LocaleController.getString("MoneyFilterRefund", R.string.MoneyFilterRefund)
        ACTION_TRADE -> LocaleController.getString("GuaranteedTrading", R.string.GuaranteedTrading)
        else -> ""
    }

    /** The kind of an order and the title of its state (0 under way, 1 done, 2 failed). */
    @JvmStatic
    fun getTypeAndTitle(action: Long, status: Int): Pair<String, String> {
        val state = when (status) {
            1 -> LocaleController.getString("Completed", R.string.Completed)
            2 -> LocaleController.getString("PayFaile", R.string.PayFaile)
            else -> LocaleController.getString("Loading", R.string.Loading)
        }
        return Pair(translateDescriptionOfAction(action), state)
    }

    /** How a row of the order list shows an order: its kind, the colour and sign of its money. */
    data class OrderStyle(val text: String, val color: String, val sign: String)

    @JvmStatic
    fun getOrderStyle(action: Long, extra: String): OrderStyle =
            if (isIncome(action)) OrderStyle(translateDescriptionOfAction(action), "#06B464", "+")
            else OrderStyle(translateDescriptionOfAction(action), "#323232", "-")

    // ---- end of the wallet home's helpers ----

    /**
     * A scanned pay code. A user's receive-money code ("PotatoPay:" and the AES-encrypted JSON of
     * ReceiveMoneyQrFragment: payee, amount, remark) opens the page that pays that user; a coin
     * receive code ("PotatoPayByBitCoin:…") is paid on the checkout page, as the PC pay codes are,
     * and without a wallet (its pay password unset) the user is told to set it first. The callback
     * runs once the page is opened.
     */
    @JvmStatic
    @JvmOverloads
    fun handlePayCode(fragment: org.welnovel.ui.ActionBar.BaseFragment, code: String, removeLast: Boolean,
                      callback: org.welnovel.ui.components.NotificationCallback? = null) {
        val activity = fragment.parentActivity ?: return
        if (code.startsWith(PAY_CODE_PREFIX)) {
            val payee = try {
                val plain = Utilities.aesDecrypt(android.util.Base64.decode(code.substring(PAY_CODE_PREFIX.length), android.util.Base64.NO_WRAP),
                        ReceiveMoneyQrFragment.AES_KEY, ReceiveMoneyQrFragment.AES_KEY)
                org.json.JSONObject(String(plain, Charsets.UTF_8))
            } catch (e: Exception) {
                showAlert(activity, null, LocaleController.getString("NoQrCode", R.string.noQrCode))
                return
            }
            fragment.presentFragment(PayMoneyActivity()
                    .withUserId(payee.optInt(ReceiveMoneyQrFragment.KEY_USER_ID))
                    .withAmount(payee.optString(ReceiveMoneyQrFragment.KEY_AMOUNT).toFloatOrNull() ?: 0f)
                    .withRemark(payee.optString("tips"))
                    .withAccessHash(payee.optLong("phoneNumberHash")), removeLast)
            callback?.onResult()
            return
        }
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
