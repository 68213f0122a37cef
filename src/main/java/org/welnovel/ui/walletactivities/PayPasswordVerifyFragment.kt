package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.myviews.pwlib.PasswordInput
import org.welnovel.ui.wallet.model.WalletPaySetRes

class PayPasswordVerifyFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * payType is compared against these two: 0 sets the fingerprint title, and 1 sets the
     * no-secret title and amount hint. The default -1 matches neither, so no title is set.
     */
    private var fingerprintType = 0
    private val noSecretType = 1
    private var payType = -1
    private lateinit var passwordInputView: PasswordInput
    private var noSecretAmount: String = ""
    private lateinit var verifyHintView: TextView
    private lateinit var verifyHintView1: TextView

    /**
     * lateinit, so setDelegate must be called before the sixth character is typed, or the watcher
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var delegate: PasswordVerifyDelegate

    interface PasswordVerifyDelegate {
        fun onPasswordEntered(password: String)
    }

    fun setDelegate(delegate: PasswordVerifyDelegate) {
        this.delegate = delegate
    }

    /**
     * Arguments are read here because setupActionBar and bindViews, both called from createView,
     * branch on payType.
     */
    override fun onFragmentCreate(): Boolean {
        payType = arguments.getInt("type")
        noSecretAmount = arguments.getString("nosecretamout", "")
        notificationCenter.addObserver(this, NotificationCenter.closeVerify)
        notificationCenter.addObserver(this, NotificationCenter.paySetupResult)
        return true
    }

    /**
     * Both observers are removed before the base class tears down.
     */
    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.closeVerify)
        notificationCenter.removeObserver(this, NotificationCenter.paySetupResult)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        setupActionBar()
        val view = LayoutInflater.from(context).inflate(R.layout.layou_pay_passwrod_verify, null, false)
        fragmentView = view
        view.setBackgroundColor(Theme.getColor("key_walletBg"))
        bindViews(view)
        addPasswordWatcher()
        return fragmentView
    }

    private fun setupActionBar() {
        if (payType == fingerprintType) {
            actionBar.setTitle(LocaleController.getString("openFingerprintPay", R.string.openFingerprintPay))
        } else if (payType == noSecretType) {
            actionBar.setTitle(LocaleController.getString("openNosecretPay", R.string.openNosecretPay))
        }
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                }
            }
        })
    }

    private fun addPasswordWatcher() {
        passwordInputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // afterTextChanged runs on every edit, so the delegate is called each time the
                // length becomes exactly six; clearing the input does not trigger it.
                if (editable != null && editable.length == 6) {
                    delegate.onPasswordEntered(editable.toString())
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun bindViews(view: View) {
        verifyHintView = view.findViewById(R.id.verifyHintView)!!
        verifyHintView1 = view.findViewById(R.id.verifyHintView1)!!
        passwordInputView = view.findViewById(R.id.passwordInputView)!!
        verifyHintView.setTextColor(Theme.getColor("key_pay_password_verify_hint"))
        verifyHintView1.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
        verifyHintView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        verifyHintView.text = LocaleController.getString("verifyPwd", R.string.verifyPwd)
        passwordInputView.requestFocus()
        passwordInputView.setBorderColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInputView.setCursorColor(Theme.getColor("key_walletTransferTextNormal"))
        // Only the no-secret flow reveals the second hint, filled with the amount string from the
        // arguments, or an empty string if it was not given.
        if (payType == noSecretType) {
            verifyHintView1.visibility = View.VISIBLE
            verifyHintView1.text = noSecretAmount
        }

        // Opening the keyboard is posted 200 ms after requestFocus rather than run at once.
        AndroidUtilities.runOnUIThread({ AndroidUtilities.showKeyboard(passwordInputView) }, 200)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.closeVerify) {
            // Finishing is posted to the UI thread, whatever thread delivered closeVerify.
            AndroidUtilities.runOnUIThread {
                finishFragment()
            }
        } else if (id == NotificationCenter.paySetupResult) {
            // Unchecked cast, so any other payload type throws ClassCastException. Error codes
            // 100010 and 100005 get a two-button dialog, and any other result only shows its
            // message.
            val res = args[0] as WalletPaySetRes
            if (res.e == 100010 || res.e == 100005) {
                // The forgot-password button clears the input and opens WalletEmailVerifyFragment;
                // Retry clears the input and closes the dialog.
                showConfirmDialog(res.message, LocaleController.getString("ForgotPassword", R.string.ForgotPassword), DialogInterface.OnClickListener { _, _ ->
                    passwordInputView.clear()
                    presentFragment(WalletEmailVerifyFragment())
                }, LocaleController.getString("Retry", R.string.Retry), DialogInterface.OnClickListener { dialog, _ ->
                    passwordInputView.clear()
                    dialog.dismiss()
                })
            } else {
                showAlertWithDismiss(res.message) {
                    passwordInputView.clear()
                }
            }
        }
    }

}
