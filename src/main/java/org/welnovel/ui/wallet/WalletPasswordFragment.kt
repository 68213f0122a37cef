/*
 * Base fragment for wallet payment screens: it agrees a shared key with the wallet server and uses
 * it to encrypt the payment password. requestExchangeKey shows a blocking pay dialog, generates a
 * local key pair and sends its compressed public key through walletRequestManager.
 * ExchangeKeyCallback runs ECDH on the server's reply and hands an ExchangePublicKeyData, or null
 * on any failure, to the caller's callback. It then closes the dialog. The caller passes that data
 * to encryptPassword, which takes the IV and key from the shared secret; subclasses build their
 * layout in onCreateView and reuse the loading, tips, balance and no-password dialogs.
 */
package org.welnovel.ui.wallet

import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import android.content.Context

import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.PaymentBottomSheet
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.walletactivities.WalletPaySettingFragment
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

open class WalletPasswordFragment : BaseFragment() {
    /**
     * Set by showLoading and cleared by dismissProgressDialog, which dismisses it and returns
     * whether it was showing.
     */
    private var progressDialog: LottieLoadingDialog? = null

    companion object {
        /**
         * Values for payType; pwdPayMode is the default.
         */
        const val pwdPayMode = "pwdpay"
        const val fingerPayMode = "fingerpay"
        const val noSecretPayMode = "nosecrectpay"
        const val facePayMode = "facepay"
        const val qrcodePayMode = "qrcode_pay"

        /**
         * Compared with getConnectionsManager().getConnectionState(); requestExchangeKey proceeds
         * only when it equals stateConnected.
         */
        const val stateDisconnected = 0
        const val stateConnecting = 1
        const val stateSyncing = 2
        const val stateConnected = 3
    }

    /**
     * Built once on the first showPayDialog call and reused by every later dialog.
     */
    private var contentView: FrameLayout? = null
    /**
     * Holds the dialog most recently created by showPayDialog; dismissAlert closes it.
     */
    private var alertDialog: AlertDialog2? = null

    private var helper: PaymentBottomSheet? = null

    var payType: String = pwdPayMode
    var exchangeData: PayConfigRes? = null

    /** The wallet screens build their view in onCreateView. */
    override fun createView(context: Context?): View? = onCreateView(context!!)

    /**
     * Subclasses override this; the default returns null, so the fragment has no view.
     */
    open fun onCreateView(context: Context): View? = null

    private fun dismissAlert() {
        alertDialog?.dismiss()
    }

    /**
     * Content view of the payment dialog, draws three dots below the title.
     */
    class PayIndicatorView(context: Context) : FrameLayout(context) {

        var popInPrepared = false

        val overridePendingTransition = Paint()

        /**
         * The Paint is configured on every draw while popInPrepared is false, before the dots are
         * drawn.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!popInPrepared) {
                overridePendingTransition.isAntiAlias = true
                overridePendingTransition.style = Paint.Style.FILL
                overridePendingTransition.strokeWidth = 5f
                overridePendingTransition.color = Color.WHITE
            }

            // The three dots are 5px-radius circles at dp(90) from the top: one at the horizontal
            // centre and one each 30px left and right of it.
            canvas.drawCircle(width / 2f, AndroidUtilities.dp(90f).toFloat(), 5f, overridePendingTransition)
            canvas.drawCircle(width / 2f + 30, AndroidUtilities.dp(90f).toFloat(), 5f, overridePendingTransition)
            canvas.drawCircle(width / 2f - 30, AndroidUtilities.dp(90f).toFloat(), 5f, overridePendingTransition)
        }
    }

    private fun showPayDialog() {
        val context = parentActivity

        // The content view and its logo and title are built only once, so repeated calls add no
        // duplicate children.
        if (contentView == null) {
            contentView = PayIndicatorView(context)
            // A FrameLayout is a ViewGroup and skips onDraw by default, so without this the dots
            // in PayIndicatorView would never be drawn.
            contentView?.setWillNotDraw(false)
            val bgDrawable = GradientDrawable()
            bgDrawable.setCornerRadius(AndroidUtilities.dp(5f).toFloat())
            bgDrawable.setColor(0xff000000.toInt())
            // Alpha 102 of 255 makes the black rounded background partly see-through.
            bgDrawable.alpha = 102
            contentView?.background = bgDrawable

            val imageView = ImageView(context)
            imageView.setImageResource(R.drawable.icon_pt_logo_60)
            contentView?.addView(imageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 15f, 0f, 0f))

            val textView = TextView(context)
            textView.setTextColor(Color.WHITE)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(28).toFloat())
            textView.text = LocaleController.getString("", R.string.PotatoPayment)
            textView.minWidth = AndroidUtilities.dp(110f)
            textView.gravity = Gravity.CENTER
            contentView?.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 58f, 0f, 0f))
            contentView?.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 114, Gravity.CENTER_HORIZONTAL))
        }

        val builder = AlertDialog2.AlertDialogBuilder(context)
        builder.setView(contentView)
        builder.setShowButtons(false)

        alertDialog = builder.create()
        // The dialog cannot be closed by back or outside taps, so only dismissAlert, reached
        // through ExchangeKeyCallback or a key-generation failure, closes it.
        alertDialog?.setCancelable(false)
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.setTransparentBackground(true)
        alertDialog?.show()
    }

    /** Closes this page's loading dialog and the progress its pages show with showProgress(true). */
    open fun dismissProgressDialog(): Boolean {
        showProgress(false)
        // The result is false if no loading dialog exists; if one exists, it is true only when the
        // dialog was on screen before dismissal.
        var hasDialog = false
        if (progressDialog != null) {
            hasDialog = progressDialog!!.isShowing
            progressDialog!!.dismiss()
            progressDialog = null
        }
        return hasDialog
    }

    /**
     * Result of a key exchange. encryptPassword reads only shareKey; keyPair and pubkeyid are kept
     * for the caller.
     */
    data class ExchangePublicKeyData(
        var keyPair: KeyPair? = null,
        var shareKey: ByteArray? = null,
        var pubkeyid: Int = 0
    )

    /**
     * Receives the server's public-key reply. Every path calls the optional callback with either
     * the data or null and then closes the pay dialog.
     */
    class ExchangeKeyCallback internal constructor(private val keyPair: KeyPair?, private val callback: NotificationCallback?, private val fragment: WalletPasswordFragment) : NotificationCallback {
        override fun onResult(vararg args: Any?) {
            // All handling happens on the UI thread, so callers get their result there and can
            // touch views directly.
            AndroidUtilities.runOnUIThread {
                if (args.isNotEmpty()) {
                    // The first argument is cast without a check, so the request manager must pass
                    // an ExchgPubKey first.
                    val walletPubKeyRes = args[0] as ExchgPubKey
                    if (walletPubKeyRes.errno == "ERR_OK") {
                        // The local private key and the server's public key produce the shared
                        // secret via ECDH.
                        val sharedKey = Utilities.doECDH(keyPair?.getPrivate(), walletPubKeyRes.data.publickey)
                        val pubkeyId = walletPubKeyRes.data.pubkeyid
                        // A secret shorter than 16 bytes is rejected because encryptPassword
                        // copies 16 bytes from each end of it.
                        if (sharedKey.size < 16) {
                            if (callback != null) {
                                callback.onResult(null)
                            }
                            dismissAlertDialog(fragment)
                            return@runOnUIThread
                        }
                        val data = ExchangePublicKeyData()
                        data.keyPair = keyPair
                        data.shareKey = sharedKey
                        data.pubkeyid = pubkeyId
                        if (callback != null) {
                            callback.onResult(data)
                        }
                        dismissAlertDialog(fragment)
                    } else {
                        if (callback != null) {
                            callback.onResult(null)
                        }
                        dismissAlertDialog(fragment)

                        FileLog.v("RPM_v2-> exchange pubkey error")
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null)
                    }
                    dismissAlertDialog(fragment)
                    FileLog.v("RPM_v2-> exchange pubkey error")
                }
            }
        }

        companion object {

            /**
             * A nested class may call the outer class's private dismissAlert.
             */
            private fun dismissAlertDialog(fragment: WalletPasswordFragment) {
                fragment.dismissAlert()
            }
        }
    }

    /**
     * RPM_v2 1.获取密钥对
     * 2.请求交换的密钥 {2.1.交换密钥 2.2.保存密钥} ——> * 3.重写回调方法
     */
    fun requestExchangeKey(callback: NotificationCallback?) {
        // When offline, it only shows a toast: no dialog appears and the callback is never called.
        if (getConnectionsManager().getConnectionState() != stateConnected) {
            AndroidUtilities.showToast(
                    LocaleController.getString("NetworkDisable", R.string.NetworkDisable),
                    ApplicationLoader.appContext
            )
            return
        }
        // The pay dialog is posted to the UI thread because this method may run elsewhere.
        AndroidUtilities.runOnUIThread(Runnable { showPayDialog() })

        var keyPair: KeyPair? = null
        try {
            // A null key pair or a thrown exception both close the dialog and report null on the
            // UI thread.
            keyPair = Utilities.generateKeyPair()
            if (null == keyPair) {
                FileLog.v("RPM-> generate pubkey error 01")
                AndroidUtilities.runOnUIThread { dismissAlert(); callback?.onResult(null) }
                return
            }
        } catch (e: Exception) {
            FileLog.v("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
            AndroidUtilities.runOnUIThread { dismissAlert(); callback?.onResult(null) }
            return
        }

        val pubKey = keyPair?.getPublic()
        // The public key must be a BCECPublicKey. Its point is sent in compressed form
        // (getEncoded(true)) and turned into a string by bytesToString.
        val encodedPubKey = Utilities.bytesToString((pubKey as BCECPublicKey).getQ().getEncoded(true))
        // The exchange continues asynchronously in ExchangeKeyCallback.
        walletRequestManager.exchangePublicKey(encodedPubKey, ExchangeKeyCallback(keyPair, callback, this))
    }

    /**
     * Encrypt password
     */
    fun encryptPassword(passWord: String, exchangePublicKeyData: ExchangePublicKeyData?): String {
        // The UTF-8 password is first hashed by Utilities.hashPasswordBytes.
        var spwd = Utilities.hashPasswordBytes(passWord.toByteArray(Charsets.UTF_8))
        var messageDigest: MessageDigest? = null
        try {
            messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest!!.update(spwd)
            // digest(input) appends "PCPAY" after spwd, so spwd becomes SHA-256(hash + "PCPAY"),
            // which is 32 bytes.
            spwd = messageDigest!!.digest("PCPAY".toByteArray(Charsets.UTF_8))
        } catch (e1: NoSuchAlgorithmException) {
            e1.printStackTrace()
            FileLog.v("RPM-> SHA256 error")
        }

        val iv = ByteArray(16)
        val key = ByteArray(16)

        // The IV comes from the first 16 bytes of the shared key and the key from the last 16. For
        // a 32-byte secret, the IV is bytes 0–15 and the key bytes 16–31; for a 20-byte secret,
        // they overlap at bytes 4–15.
        if (exchangePublicKeyData != null && exchangePublicKeyData.shareKey != null) {
            val shareKey = exchangePublicKeyData.shareKey
            System.arraycopy(shareKey!!, 0, iv, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, key, 0, 16)
        }

        // The ciphertext from Utilities.encrypt is returned as a string via bytesToString.
        return Utilities.bytesToString(Utilities.encrypt(spwd, iv, key))
    }

    fun showNoPasswordGuide() {
        // "Set" opens WalletPaySettingFragment; "cancel" closes this fragment.
        showConfirmDialog(LocaleController.getString("", R.string.NoPasswordGuide),
                LocaleController.getString("", R.string.Set),
                DialogInterface.OnClickListener { dialog, which -> presentFragment(WalletPaySettingFragment(), true) },
                LocaleController.getString("", R.string.cancel),
                DialogInterface.OnClickListener { dialog, which -> finishFragment() })
    }

    fun showBalanceLowDialog(callback: NotificationCallback?) {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setMessage(LocaleController.getString("BalanceLow2", R.string.BalanceLow2))
        builder.setCenteredMessage()
        builder.setButtonColors(parentActivity.getResources().getColor(R.color.color979799), Theme.getColor(Theme.key_dialogButton))
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { dialogInterface, i -> }
        // Topup calls onResult with no arguments, so the callback must not read args[0].
        builder.setPositiveButton(LocaleController.getString("Topup", R.string.Topup)) { dialogInterface, i -> callback?.onResult() }
        showDialog(builder.create())
    }

    /**
     * Each call creates a new LottieLoadingDialog and stores it in progressDialog; onDismiss runs
     * through showDialog's dismiss listener.
     */
    fun showLoading(cancelable: Boolean = false, onDismiss: () -> Unit = {}) {
        val context = parentActivity
        progressDialog = LottieLoadingDialog(context)
        progressDialog!!.setCancelable(cancelable)
        showDialog(progressDialog) { onDismiss() }
    }

    fun hideLoading() {
        // The Boolean from dismissProgressDialog is dropped here.
        dismissProgressDialog()
    }

    fun showErrorToast(text: String?) {
        // A null text is shown as an empty toast instead of failing.
        AndroidUtilities.showToast(text ?: "")
    }

    /** A notice with only an OK button, such as the exchange's maintenance tips. */
    fun showTipsDialog(text: String) {
        // This shows the text through the base fragment's showAlert.
        showAlert(text)
    }
}
