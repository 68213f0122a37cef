/*
 * Shows a one-switch settings screen that turns password-free payment on or off through the wallet
 * request manager. createView asks for the current setting. Replies arrive as NotificationCenter
 * events in didReceivedNotification, which stores the reply in paySetRes and redraws the switch
 * row. Enabling goes through a password-entry fragment, an elliptic-curve key exchange and
 * encryption of the password before sendPaySetup is called. Disabling goes through a confirmation
 * dialog and then sendCancel. The four observers added in onFragmentCreate are the same four
 * removed in onFragmentDestroy.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.NotificationCenter.NotificationCenterDelegate
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.AlertDialogBuilder
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.TextSwitchCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.ui.wallet.model.WalletPaySetRes
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey

class NoSecretPaySettingsActivity : WalletPasswordFragment(), NotificationCenterDelegate {
    /**
     * Number of list rows reported by the adapter; resetState sets it, and the shown code leaves
     * it at 1.
     */
    private var rowCount = 0

    /**
     * Adapter position of the switch row; clicks and redraws compare against this index.
     */
    private var switchRow = 0
    private var listView: RecyclerListView? = null
    private var adapter: PaySetAdapter? = null

    private var context: Context? = null
    /**
     * Latest reply from paySettingLoaded. Until it arrives, clicks do nothing and the switch stays
     * in its default state.
     */
    private var paySetRes: WalletPaySetRes? = null
    private lateinit var loadingDialog: LottieLoadingDialog
    private var alertDialog: AlertDialog2? = null
    /**
     * Time of the last accepted tap on the disable path, used to drop repeated taps within 500 ms.
     */
    private var lastClickTime: Long = 0

    /**
     * Asks the server to disable password-free pay. The result comes back as a paySettingLoaded
     * event with action "cancel".
     */
    private fun dismissPaySetPage() {
        walletRequestManager.sendCancel()
    }

    private fun exchangePubKey(pwd: String) {
        // Returns without doing anything unless connectionState equals 3, so no key is generated
        // or sent in any other state.
        if (connectionsManager.connectionState != 3) return
        var keyPair: KeyPair? = null
        try {
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.v("RPM-> generate pubkey error 01")
                return
            }
        } catch (e: Exception) {
            FileLog.v("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
        }
        // The public key is sent as hex of the compressed EC point encoding (getEncoded(true)).
        val ecKey = keyPair?.public as BCECPublicKey
        val pubKey = Utilities.bytesToHex(ecKey.q.getEncoded(true))
        // The server answers with its own public key and a pubkeyid. The shared secret is derived
        // from our private key and that reply, so keyPair must stay reachable inside the callback.
        walletRequestManager.exchangePublicKey(pubKey, NotificationCallback { args ->
            AndroidUtilities.runOnUIThread {
                if (args.isNotEmpty()) {
                    val data = args[0] as ExchgPubKey
                    // Any errno other than "ERR_OK" is dropped with no log or toast.
                    if (data.errno == "ERR_OK") {
                        //支付密码加密的key
                        val key = Utilities.computeSharedKey(keyPair?.private, data.data.publickey)
                        val pubkeyid = data.data.pubkeyid
                        // encryptPassword copies 16 bytes from each end of the key, so a key
                        // shorter than 16 bytes is rejected here instead of overflowing the copy.
                        if (key == null || key.size < 16) return@runOnUIThread
                        // pubkeyid tells the server which exchanged key pair was used for the
                        // encryption. The result comes back as a paySettingLoaded event with
                        // action "set", or as paySetFailed.
                        walletRequestManager.sendPaySetup(pubkeyid, encryptPassword(pwd, key), "")
                    }
                } else {
                    FileLog.v("RPM_v2-> exchange pubkey error")
                }
            }
        })
    }

    /**
     * Builds the pay key as SHA-256 over computeHash(pwd) followed by the bytes of "PCPAY". It
     * then encrypts that key with aesEncrypt using parts of the shared key and returns the
     * ciphertext as hex.
     */
    private fun encryptPassword(pwd: String, shareKey: ByteArray?): String {
        var payKey = Utilities.computeHash(pwd.toByteArray(Charsets.UTF_8))
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(payKey)
            // digest(input) first feeds "PCPAY" after payKey and then finishes the hash. If
            // SHA-256 is unavailable, payKey stays the plain computeHash output.
            payKey = md.digest("PCPAY".toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.v("RPM-> SHA256 error")
        }
        // first and last 16 bytes of the shared key
        val ivKey = ByteArray(16)
        val tagKey = ByteArray(16)
        // With a 32-byte shared key, ivKey gets bytes 0–15 and tagKey gets bytes 16–31. With
        // exactly 16 bytes, both get the same bytes.
        if (shareKey != null) {
            System.arraycopy(shareKey, 0, ivKey, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, tagKey, 0, 16)
        }
        return Utilities.bytesToHex(Utilities.aesEncrypt(payKey, ivKey, tagKey))
    }

    private fun setupActionBar() {
        actionBar.setTitle(
            LocaleController.getString(
                "PayWithoutPassword",
                R.string.PayWithoutPassword
            )
        )
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // The back button reports id -1.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Assigns row indexes in display order: switchRow becomes 0 and rowCount becomes 1.
     */
    private fun resetState() {
        rowCount = 0
        switchRow = rowCount++
    }

    private fun setupListView(frameLayout: FrameLayout) {
        listView = RecyclerListView(frameLayout.context, null, null)
        listView?.layoutManager = LinearLayoutManager(frameLayout.context, LinearLayoutManager.VERTICAL, false)
        adapter = PaySetAdapter()
        listView?.adapter = adapter
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // Only the switch row reacts to taps.
        listView?.setOnItemClickListener { _, position ->
            if (position == switchRow) handleSwitchClick()
        }
        // The loading dialog is created here, so it is only available after createView has run.
        loadingDialog = LottieLoadingDialog(frameLayout.context)
    }

    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.paySettingLoaded)
        notificationCenter.addObserver(this, NotificationCenter.paySetPasswordReceived)
        notificationCenter.addObserver(this, NotificationCenter.paySetFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestEnded)
    }

    private fun unregisterNotifications() {
        notificationCenter.removeObserver(this, NotificationCenter.paySettingLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.paySetPasswordReceived)
        notificationCenter.removeObserver(this, NotificationCenter.paySetFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestEnded)
    }

    private fun handleSwitchClick() {
        ///获取免密码支付状态(开启/关闭),相反
        if (paySetRes != null && paySetRes?.result != null) {
            if (paySetRes!!.result.status.nosecrectpay == 0) {
                val args = Bundle()
                args.putInt("type", 1)
                // Passes the server's single-payment limit text to the verify screen for display.
                args.putString("nosecretamout", paySetRes!!.result.extention.nopwd_single_limit_tips)
                val fragment = PayPasswordVerifyFragment()
                fragment.setArguments(args)
                fragment.setDelegate(object : PayPasswordVerifyFragment.PasswordVerifyDelegate {
                    override fun onPasswordEntered(pwd: String) {
                        showProgress(true)
                        exchangePubKey(pwd)
                    }
                })
                presentFragment(fragment)
            } else {
                showFingerprintConfirm()
            }
        }
    }

    private fun showFingerprintConfirm() {
        // Taps less than 500 ms after the last accepted one are ignored, so the dialog is not
        // stacked twice.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        val builder = AlertDialogBuilder(parentActivity)
        builder.setBgColor(Theme.getColor("key_fingerprint_alert_bg"))
        builder.setButtonColor(Theme.getColor("mainColor"))
        builder.setMessageColor(Theme.getColor("key_dialog_message_text_without_dark"))
        builder.setDividerColor(Theme.getColor("key_fingerprint_alert_divider"))
        builder.setMessage(LocaleController.getString("ConfirmCloseNosecretpay", R.string.ConfirmCloseNosecretpay))
        builder.setNegativeText(LocaleController.getString("cancel", R.string.cancel))
        builder.setPositiveText(LocaleController.getString("OK", R.string.OK))
        builder.listener = object : AlertDialogBuilder.OnButtonClickListener {
            override fun onPositiveClick() {
                builder.dismiss()
                dismissPaySetPage()
            }

            override fun onNegativeClick() {
                builder.dismiss()
            }
        }
        showDialog(builder)
    }

    /**
     * resetState must run before the list is built so getItemCount returns the right count.
     */
    override fun onFragmentCreate(): Boolean {
        resetState()
        registerNotifications()
        return true
    }

    /**
     * Removing the observers stops events from reaching this fragment after it is gone.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
    }

    override fun createView(context: Context?): View {
        this.context = context
        setupActionBar()
        fragmentView = FrameLayout(context!!)
        (fragmentView as FrameLayout).setBackgroundColor(Theme.getColor("key_walletBg"))
        setupListView(fragmentView as FrameLayout)
        // The progress indicator stays visible until paySettingLoaded, paySetFailed or
        // walletRequestEnded dismisses it.
        showProgress(true)
        //请求数据
        walletRequestManager.getPaySetting()
        return fragmentView
    }

    /**
     * The args layout depends on the event id: a WalletPaySetRes for paySettingLoaded, a password
     * String for paySetPasswordReceived, and a nullable message for paySetFailed.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.paySettingLoaded) {
            paySetRes = args[0] as WalletPaySetRes
            // After a cancel, the setting is fetched again instead of redrawing now. The progress
            // indicator is dismissed and the switch redrawn when that next reply arrives with a
            // different action.
            if ("cancel" == paySetRes?.action) {
                walletRequestManager.getPaySetting()
                AndroidUtilities.showToast(LocaleController.getString("", R.string.CloseSuccess), parentActivity)
            } else {
                // For "set" and any other action, the stored reply is shown at once.
                if ("set" == paySetRes?.action) {
                    AndroidUtilities.showToast(LocaleController.getString("", R.string.OpenSuccess), parentActivity)
                }
                dismissProgressDialog()
                notifySwitchChanged()
            }
        } else if (id == NotificationCenter.paySetPasswordReceived) {
            // The password can also arrive from outside the verify fragment's delegate, and it
            // follows the same key-exchange path.
            showProgress(true)
            exchangePubKey(args[0] as String)
        } else if (id == NotificationCenter.paySetFailed) {
            val msg = args[0] as String?
            dismissProgressDialog()
            // Null or empty failure messages only hide the progress indicator.
            if (!msg.isNullOrEmpty()) {
                AndroidUtilities.showToast(msg, context)
            }
        } else if (id == NotificationCenter.walletRequestEnded) {
            dismissProgressDialog()
        }
    }

    /**
     * Redraws only the switch row so onBindViewHolder rereads paySetRes.
     */
    private fun notifySwitchChanged() {
        adapter?.notifyItemChanged(switchRow)
    }

    inner class PaySetAdapter : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        /**
         * Every row uses the same switch cell, so viewType is not examined.
         */
        override fun getItemCount(): Int {
            return rowCount
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = TextSwitchCell(context)
            cell.showSwitch()
            cell.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"));
            cell.setLayoutParams(RecyclerView.LayoutParams(-1, AndroidUtilities.dp(59f)))
            return RecyclerListView.ListHolder(cell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as TextSwitchCell
            view.setTitleAndValue(
                LocaleController.getString(
                    "PayWithoutPassword",
                    R.string.PayWithoutPassword
                ), LocaleController.getString(
                    "payForMiniprogram",
                    R.string.payForMiniprogram
                ), false
            )
            // Before the first reply, status is null and the switch keeps whatever checked state
            // the cell already has.
            val status = paySetRes?.result?.status
            if (status != null) {
                view.setChecked(status.nosecrectpay != 0)
            }
        }
    }
}
