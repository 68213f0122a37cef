/*
 * Shows a payment confirmation screen that takes a six-digit payment password, turns it into an
 * encrypted password using the server's public key and a fresh local key pair, and submits the
 * payment. The builder setters fill a Bundle that serves as the fragment arguments.
 * onFragmentCreate copies those arguments into fields and subscribes to wallet notifications, and
 * onFragmentDestroy removes the subscriptions. createView builds the UI and sends the auth-key
 * request, and typing the sixth digit starts the chain of key generation, public key exchange,
 * encryption and submitPayment. Results come back through didReceivedNotification, which updates
 * the balance line, shows the success dialog or passes failures to handlePayError.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.math.BigDecimal
import java.security.KeyPair
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.PayPasswordResult
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.WalletBalance
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.myviews.pwlib.PasswordInput
import org.welnovel.ui.walletactivities.model.PayConfirmInfo
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

class PayConfirmActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate{

    /**
     * Id the server returns in the key exchange; submitPayment sends it alongside the encrypted
     * password.
     */
    private var pubKeyId: Int = 0
    /**
     * Plain password captured from the input just before the input is cleared, so the exchange
     * callback can still read it.
     */
    private var password: String = ""
    private var encryptedPassword: String = ""
    private var remark = ""
    /**
     * Amount in yuan as a float; submitPayment converts it to fen.
     */
    private var amount = 0f
    private var userId: Int = 0
    private var context : Context? = null
    /**
     * Created at construction and installed as the fragment arguments, so the setters below write
     * straight into the arguments that onFragmentCreate reads.
     */
    private val bundle = Bundle().also { arguments = it }
    private lateinit var iconView: ImageView
    private lateinit var payAmountText: TextView
    private lateinit var balanceText: TextView
    private lateinit var titleText: TextView
    private lateinit var pinMoneyText: TextView
    private var passwordInput: PasswordInput? = null

    companion object {
        private const val TAG = "PayConfirmActivity"
    }

    /**
     * The fields stay at their defaults unless the setters ran before this point, because the
     * setters write only the bundle. Missing keys give userId 0, amount 0 and an empty remark.
     */
    override fun onFragmentCreate(): Boolean {
        arguments?.run {
            userId = getInt("userId", 0)
            amount = getFloat("amount", 0f)
            remark = getString("remark", "")
        }
        getNotificationCenter().addObserver(this,NotificationCenter.walletBalanceLoaded)
        getNotificationCenter().addObserver(this,NotificationCenter.walletBalanceFailed)
        getNotificationCenter().addObserver(this, NotificationCenter.payConfirmSuccess)
        getNotificationCenter().addObserver(this, NotificationCenter.payConfirmFailed)
        return true
    }

    /**
     * Removes the same four observers added in onFragmentCreate, so a closed fragment gets no more
     * wallet callbacks.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this,NotificationCenter.walletBalanceLoaded)
        getNotificationCenter().removeObserver(this,NotificationCenter.walletBalanceFailed)
        getNotificationCenter().removeObserver(this, NotificationCenter.payConfirmSuccess)
        getNotificationCenter().removeObserver(this, NotificationCenter.payConfirmFailed)
    }

    override fun createView(context: Context?): View {
        this.context = context
        actionBar.setBackButtonImage(Theme.actionBarBackIcon)
        actionBar.setAllowOverlayTitle(false)
        actionBar.setCastShadows(true)
        actionBar.setTitle(LocaleController.getString("PayConfirm",R.string.PayConfirm))
        actionBar.updateTitleLayout()
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // The back button set above reports -1 as its item id.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        fragmentView = View.inflate(context,R.layout.activity_confirm_pay_layout,null)
        initViews(fragmentView)
        fragmentView.setBackgroundColor(Theme.getColor("background_global"))
        // Sent once per view creation; the balance and auth state it leads to arrive later through
        // notifications.
        requestAuthKey()
        return fragmentView
    }

    private fun initViews(view: View) {
        iconView = view.findViewById<View>(R.id.ivIcon) as ImageView
        // MULTIPLY tints the icon's pixels with the resource color.
        iconView.setColorFilter(PorterDuffColorFilter(context!!.resources.getColor(R.color.color007ee5), PorterDuff.Mode.MULTIPLY))
        payAmountText = view.findViewById<View>(R.id.tvPayAmount) as TextView
        // Shows the float's default string form, so 12.5 appears as "¥ 12.5".
        payAmountText.text = "¥ $amount"
        balanceText = view.findViewById<View>(R.id.tvBlance) as TextView
        titleText = view.findViewById<View>(R.id.tvTitle) as TextView
        titleText.text = LocaleController.getString("PayToPerson",R.string.PayToPerson)
        pinMoneyText = view.findViewById<View>(R.id.tvPinMoney) as TextView
        pinMoneyText.text = LocaleController.getString("PinMoney",R.string.PinMoney)
        passwordInput = view.findViewById(R.id.inputPassword)
        passwordInput?.requestFocus()
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Acts only when exactly six characters are present; shorter input and deletions
                // do nothing.
                if (s?.length == 6) {
                    var keyPair: KeyPair? = null
                    var publicKey= ""
                    try {
                        // A new key pair is made for every attempt. A null result ends the handler
                        // without contacting the server.
                        keyPair = Utilities.generateKeyPair()
                        if (keyPair == null) {
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Sends the local public key as hex of the compressed elliptic-curve point
                    // encoding.
                    publicKey = Utilities.bytesToHex((keyPair?.public as BCECPublicKey).q.getEncoded(true))
                    val finalKeyPair: KeyPair? = keyPair

                    Thread{
                        // Busy-wait until the password input reports it is ready
                        while (this@PayConfirmActivity.passwordInput?.isReady() == false) { }
                        // The length is checked again on the UI thread because the text may have
                        // changed while the background thread was waiting.
                        AndroidUtilities.runOnUIThread {
                            if (this@PayConfirmActivity.passwordInput != null && this@PayConfirmActivity.passwordInput?.length() == 6) {
                                password = this@PayConfirmActivity.passwordInput!!.text.toString()
                                getWalletRequestManager().exchangePublicKey(publicKey) {
                                    AndroidUtilities.runOnUIThread {
                                        // The callback's first argument is taken to be the
                                        // ExchgPubKey reply; any errno other than ERR_OK is shown
                                        // to the user as a toast.
                                        val json = it[0] as ExchgPubKey
                                        if (json.errno == "ERR_OK") {
                                            pubKeyId = json.data.pubkeyid

                                            // From here publicKey holds the server's key, which
                                            // goes into the password encryption together with the
                                            // local key pair.
                                            publicKey = json.data.publickey

                                            encryptedPassword = Utilities.getAesPwdKey(password, publicKey, finalKeyPair)
                                            // An empty result stops the flow with a toast, so no
                                            // payment is submitted.
                                            if (encryptedPassword == "") {
                                                Toast.makeText(
                                                    this@PayConfirmActivity.getParentActivity(), "aesCbcEncryptFailed",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                                return@runOnUIThread
                                            }
                                            submitPayment()
                                        } else {
                                            Toast.makeText(this@PayConfirmActivity.getParentActivity(), json.errno, Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                                // Runs right after the exchange request is issued, not inside its
                                // callback, so the field empties before the reply arrives.
                                passwordInput?.clear()
                            }
                        }
                    }.start()
                }
            }
        })
        // The keyboard is shown after a 500 ms delay rather than immediately.
        AndroidUtilities.runOnUIThreadDelayed({
            AndroidUtilities.showKeyboard(passwordInput)
        }, 500)
    }

    /**
     * Each setter returns this so calls can be chained before the fragment is presented.
     */
    fun setAmount(amount: Float):PayConfirmActivity{
        bundle.putFloat("amount",amount)
        return this
    }

    fun setRemark(remark: String):PayConfirmActivity{
        bundle.putString("remark",remark)
        return this
    }

    fun setUserId(userId: Int):PayConfirmActivity{
        bundle.putInt("userId",userId)
        return this
    }

    private fun requestAuthKey() {
        // The request id comes from WalletRequestFactory and the payload is JSON carrying the
        // connection's current auth key id.
        val operationHash = WalletRequestFactory.create(2855361163L)
        getWalletRequestManager().sendPaymentRequest(operationHash, Gson().toJson(ModelReq.AuthKeyReq(getConnectionsManager().getAuthKeyId())))
    }

    private fun submitPayment() {
        // The amount goes through its decimal string so float binary error is avoided: 0.1f
        // becomes "0.1" and then 10 fen. intValueExact throws if a fraction of a fen remains, as
        // with 12.345, or if the result exceeds the Int range.
        val fen = BigDecimal(amount.toString()).multiply(BigDecimal.valueOf(100)).intValueExact()
        val operationHash = WalletRequestFactory.create(359555602L)
        // An empty remark is replaced by the localized "Product" text before sending.
        if (remark == "") remark = LocaleController.getString("Product", R.string.Product)
        val payInfo = PayConfirmInfo(
            this@PayConfirmActivity.userId,
            fen,
            encryptedPassword,
            pubKeyId,
            getConnectionsManager().getAuthKeyId(),
            remark,
            getConnectionsManager().getCurrentTime().toLong() * 1000
        )
        getWalletRequestManager().sendPaymentRequest(operationHash, Gson().toJson(payInfo))
    }

    private fun handlePayError(error: PayPasswordResult?) {
        // Callers pass only a non-null result; the !! throws on null.
        val errorCode = error!!.resultCode
        // These three codes get the password-specific dialogs; every other code gets a generic
        // alert from WalletUtils.getErrorMsg.
        if (errorCode == 17 || errorCode == 27 || errorCode == 28) {
            // When errortimes is anything but 5, the message includes the error count and offers
            // Retry. At exactly 5 it switches to the hint that includes freezeTime.
            if (error.errortimes != 5) {
                val strMsgHint = LocaleController.getString("PayPasswordError", R.string.PayPasswordError)
                showConfirmDialog(
                    java.lang.String.format(strMsgHint, error.errortimes),
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    { dialog, which -> presentFragment(WalletEmailVerifyFragment(), true) },
                    LocaleController.getString("Retry", R.string.Retry),
                    { dialog, which -> if (dialog != null) dialog.dismiss() }
                )
            } else {
                val strMsgHint =
                    LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)
                showConfirmDialog(
                    java.lang.String.format(
                        strMsgHint, error.errortimes,
                        error.freezeTime
                    ),
                    LocaleController.getString("RetryLater", R.string.RetryLater),
                    { dialog, which -> if (visibleDialog != null) visibleDialog.dismiss() },
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    { dialog, which -> presentFragment(WalletEmailVerifyFragment(), true) }
                )
            }
        } else {
            showAlert(WalletUtils.getErrorMsg(errorCode))
        }
    }

    private fun onPaySuccessConfirmed() {
        // Closes two fragments, this one and the one below it in the stack.
        parentLayout.closeLastFragments(2)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletBalanceLoaded) {
            if (args.isNotEmpty()) {
                // The safe cast ignores a missing or wrongly typed balance argument and leaves the
                // text unchanged.
                val balance = args[0] as? WalletBalance
                if (balance != null) {
                    balanceText.text = LocaleController.getString("Balance", R.string.Balance) + ": " + WalletUtils.formatMoney(balance.money)
                }
            }
        } else if (id == NotificationCenter.payConfirmSuccess) {
            showConfirmDialog(
                LocaleController.getString("PaySuccessful", R.string.PaySuccessful),
                LocaleController.getString("OK", R.string.OK),
                { dialog, which -> onPaySuccessConfirmed() },
                null,
                null
            )
        } else if (id == NotificationCenter.payConfirmFailed) {
            // Expects the error code first and an optional PayPasswordResult second. Without a
            // result, only the code is turned into a message.
            val errorCode = args[0] as? Int
            val error = args[1] as? PayPasswordResult
            if (error == null) {
                showAlert(WalletUtils.getErrorMsg(errorCode))
            } else {
                handlePayError(error)
            }
        }
    }
}
