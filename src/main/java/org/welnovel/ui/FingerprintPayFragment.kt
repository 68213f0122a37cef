/*
 * Lets the user turn fingerprint payment on or off from a one-row settings list. Turning it on
 * goes from password entry to an ECDH key exchange with the server. It then creates a keystore key
 * for the current user and sends a request carrying the password and that key's public PEM, both
 * AES-encrypted with parts of the shared secret. Turning it off sends a cancel request after a
 * confirmation dialog. The fingerprintEnabled flag drives the switch: onFragmentCreate seeds it,
 * sendSetPayRequest sets it from the server reply or restores it on failure, and each change is
 * followed by notifyDataSetChanged on the adapter.
 */
package org.welnovel.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.FingerprintKeyManager
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.fingerprint.FingerprintHelper
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialogBuilder
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.EmptyCell
import org.welnovel.ui.Cells.SwitchTextCell
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.wallet.model.FingerprintPayCancelReq
import org.welnovel.ui.wallet.model.FingerprintPayModifyReq
import org.welnovel.ui.wallet.model.PayRequestPlain
import org.welnovel.ui.wallet.model.WalletPaySetRes
import org.welnovel.ui.wallet.model.getWalletPaySet
import org.welnovel.ui.walletactivities.PayPasswordVerifyFragment
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.welnovel.tgnet.ApiTypes

@RequiresApi(Build.VERSION_CODES.M)
class FingerprintPayFragment: BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Switch state. It starts true only when the server reports fingerpay == 1 and the keystore
     * still holds this user's alias; later it follows server replies.
     */
    private var fingerprintEnabled = false
    /**
     * Row count and the position of the only row. Both are set by resetRows, which gives
     * fingerprintRow 0 and itemCount 1.
     */
    private var itemCount = 0
    private var fingerprintRow = 0
    /**
     * When true, enable requests are sent as FingerprintPayModifyReq carrying the cached fingerpay
     * token instead of PayRequestPlain; a successful reply sets it back to false.
     */
    private var tokenMode = false

    private var listView: RecyclerListView? = null
    /**
     * Saved in createView so the adapter can build its cells.
     */
    private var context: Context? = null

    private var adapter: SettingsAdapter? = null

    /**
     * Returns true only when the helper reports both fingerprint hardware and at least one
     * enrolled fingerprint; any throwable is logged and counts as no support.
     */
    private fun hasFingerprintSupport(): Boolean {
        try {
            val instance = FingerprintHelper.getInstance(ApplicationLoader.appContext)
            if(instance.isHardwareDetected() && instance.hasEnrolledFingerprints()){
                FileLog.d( "checkFingerprintState--true")
                return true
            }else{
                FileLog.d( "checkFingerprintState--false")
                return false
            }
        } catch (e: Throwable) {
            FileLog.e(e)
            return false;
        }
    }

    /**
     * Runs after the password is entered. It makes an EC key pair for the exchange and a keystore
     * key for fingerprint signing, sends the EC public key to the server, and on an ERR_OK reply
     * hands the encrypted password and PEM to sendSetPayRequest; other replies just dismiss the
     * loading dialog.
     */
    private fun requestPayKey(password: String) {
        var keyPair: KeyPair? = null
        try {
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The keystore key is created under the per-user alias before the exchange, so the PEM
        // sent below belongs to the same alias that onFragmentCreate later checks with hasAlias.
        FingerprintKeyManager.getInstance().generateKey(FingerprintKeyManager.getKeyAlias(getUserConfig().getClientUserId()))
        val rsaPubkey = FingerprintKeyManager.getInstance().getPublicKeyPem(FingerprintKeyManager.getKeyAlias(getUserConfig().getClientUserId()))

        val pubKey = keyPair?.public
        // The EC public point is sent as hex in compressed encoding; the reply supplies the
        // server's public key and the pubkeyid that identifies this exchange.
        val publicKey = Utilities.bytesToHex((pubKey as BCECPublicKey).q.getEncoded(true))

        walletRequestManager.exchangePublicKey(publicKey, object : NotificationCallback {
            override fun onResult(vararg args: Any?) {
                AndroidUtilities.runOnUIThread{
                    if(args.isNotEmpty()){
                        val exchgPubKey = args[0] as ExchgPubKey
                        if(exchgPubKey.errno == "ERR_OK"){
                            // ECDH between the local private key and the server's key. The secret
                            // must have at least 16 bytes because both encrypt helpers copy
                            // 16-byte blocks from its start and end.
                            val sharedKey = Utilities.computeSharedSecret(keyPair!!.private, exchgPubKey.data!!.publickey)
                            val pubkeyid = exchgPubKey.data!!.pubkeyid
                            if (null == sharedKey || sharedKey.size < 16){
                                dismissCurrentDialog()
                                return@runOnUIThread
                            }
                            val encryptedPassword = encryptPassword(password, sharedKey)
                            // pubkeyid becomes keyId in the request, and cancel is false so the
                            // enable branch is built.
                            sendSetPayRequest(pubkeyid, encryptedPassword, encryptPubkey(rsaPubkey, sharedKey), false)
                        }else{
                            dismissCurrentDialog()
                        }
                    }
                }
            }

        })
    }

    /**
     * Encrypts the PEM text with AES, using the first 16 bytes of the shared key as IV and the
     * last 16 as salt. With a 32-byte secret these are bytes 0–15 and 16–31; with exactly 16 bytes
     * both are the same block. The result is hex.
     */
    private fun encryptPubkey(rsaPubkey: String, shareKey: ByteArray?): String {
        val ivBytes = ByteArray(16)
        val saltBytes = ByteArray(16)
        shareKey?.let {
            System.arraycopy(it, 0, ivBytes, 0, 16)
            System.arraycopy(it, it.size - 16, saltBytes, 0, 16)
        }

        val encryptedData = Utilities.aesEncrypt(rsaPubkey.toByteArray(Charsets.UTF_8), ivBytes, saltBytes)
        return Utilities.bytesToHex(encryptedData)
    }

    /**
     * Does not encrypt the password itself: it hashes it twice and then AES-encrypts the digest
     * with the same IV and salt split as encryptPubkey, returning hex.
     */
    private fun encryptPassword(pwd: String, shareKey: ByteArray?): String {
        val pwdBytes = pwd.toByteArray(Charsets.UTF_8)
        var msg = Utilities.computeHash(pwdBytes)

        try {
            var messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(msg)
            // update then digest(input) yields SHA-256 over the computeHash output followed by the
            // UTF-8 bytes of "PCPAY". If SHA-256 is unavailable, msg stays the plain computeHash
            // output.
            msg = messageDigest.digest(("PCPAY".toByteArray(Charsets.UTF_8)))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        val ivBytes = ByteArray(16)
        val saltBytes = ByteArray(16)
        shareKey?.let {
            System.arraycopy(it, 0, ivBytes, 0, 16)
            System.arraycopy(it, it.size - 16, saltBytes, 0, 16)
        }

        val encryptedData = Utilities.aesEncrypt(msg, ivBytes, saltBytes)
        return Utilities.bytesToHex(encryptedData)
    }

    private fun initActionBar() {
        actionBar!!.setTitle(LocaleController.getString("biologicalPayment", R.string.biologicalPayment))
        actionBar!!.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar!!.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar!!.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                // Item id -1 closes the fragment; no other menu items are added here.
                if (i == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun initRecyclerView(layout: FrameLayout) {
        listView = RecyclerListView(layout.context, null, null)
        listView?.let {
            it.setLayoutManager(
                LinearLayoutManager(
                    layout.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            )
            adapter = SettingsAdapter()
            listView?.setAdapter(adapter)
            // Only the switch row reacts. An enabled switch asks for confirmation before
            // cancelling. A disabled one needs hardware and enrolled fingerprints before asking
            // for the pay password, and without them shows the failure dialog.
            listView?.setOnItemClickListener { view, i ->
                if (i == fingerprintRow) {
                    if (fingerprintEnabled) {
                        val dialog = AlertDialogBuilder(parentActivity)
                        dialog.setBgColor(Theme.getColor("key_fingerprint_alert_bg"))
                        dialog.setButtonColor(Theme.getColor("mainColor"))
                        dialog.setMessageColor(Theme.getColor("key_dialog_message_text_without_dark"))
                        dialog.setDividerColor(Theme.getColor("key_fingerprint_alert_divider"))
                        dialog.setMessage(LocaleController.getString("closeFingerprintPay", R.string.closeFingerprintPay))
                        dialog.setNegativeText(LocaleController.getString("cancel", R.string.cancel))
                        dialog.setPositiveText(LocaleController.getString("OK", R.string.OK))
                        dialog.listener = object :AlertDialogBuilder.OnButtonClickListener{
                            override fun onPositiveClick() {
                                // The flag is cleared right after sending, before the asynchronous
                                // reply arrives; the failure paths in sendSetPayRequest set it
                                // back to true.
                                sendSetPayRequest(0, "", "", true)
                                dialog.dismiss()
                                fingerprintEnabled = false
                            }

                            override fun onNegativeClick() {
                                dialog.dismiss()
                            }
                        }
                        dialog.show()
                    } else {
                        if (hasFingerprintSupport()) {
                            val bundle = Bundle()
                            bundle.putInt("type", 0)
                            val verifyFragment = PayPasswordVerifyFragment()
                            verifyFragment.setArguments(bundle)
                            verifyFragment.setDelegate(object :PayPasswordVerifyFragment.PasswordVerifyDelegate{
                                override fun onPasswordEntered(pwd: String) {
                                    // The loading dialog stays up until sendSetPayRequest's
                                    // callback, or a rejected exchange in requestPayKey, calls
                                    // dismissCurrentDialog.
                                    showDialog(LottieLoadingDialog(parentActivity))
                                    requestPayKey(pwd)
                                }
                            })
                            presentFragment(verifyFragment)
                        }
                        else {
                            showFingerprintFailedDialog()
                        }
                    }
                }
            }
        }
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
    }

    private fun showFingerprintFailedDialog() {
        val builder = AlertDialogBuilder(parentActivity)
        builder.setBgColor(Theme.getColor("key_walletBg"))
        builder.setTitleText(LocaleController.getString("openFingerprintPayFailed", R.string.openFingerprintPayFailed))
        builder.setMessage(LocaleController.getString("openFingerprintPayFailedHint", R.string.openFingerprintPayFailedHint))
        builder.setPositiveText(LocaleController.getString("fingerOk", R.string.fingerOk))
        builder.setNegativeText(LocaleController.getString("fingerToSet", R.string.fingerToSet))
        builder.setMessageColor(Theme.getColor("key_dialog_message_text_without_dark"))
        builder.setBgColor(Theme.getColor("key_fingerprint_alert_bg"))
        builder.setButtonColor(Theme.getColor("mainColor"))
        builder.setDividerColor(Theme.getColor("key_fingerprint_alert_divider"))

        builder.listener = object : AlertDialogBuilder.OnButtonClickListener{
            override fun onPositiveClick() {
                builder.dismiss()
            }

            override fun onNegativeClick() {
                // The negative button opens the system settings screen so the user can enroll a
                // fingerprint; the positive button only closes the dialog.
                parentActivity.startActivity(Intent(Settings.ACTION_SETTINGS))
                builder.dismiss()
            }

        }
        builder.show()
    }


    /**
     * Lays out the rows from zero. The post-increment gives fingerprintRow the old value 0 and
     * leaves itemCount at 1.
     */
    private fun resetRows() {
        itemCount = 0
        fingerprintRow = itemCount++
    }

    override fun onFragmentCreate(): Boolean {
        // Registered here and removed in onFragmentDestroy, so wallet updates refresh the list
        // only while the fragment exists.
        getNotificationCenter().addObserver(this, NotificationCenter.walletInfoUpdated)

        if (hasFingerprintSupport()) {
            // Both checks must pass: the server's cached status says fingerpay is on, and the
            // local key still exists. A key deleted after a failure or cancel therefore shows the
            // switch off.
            fingerprintEnabled = getWalletPaySet(currentAccount).result.status.fingerpay == 1 &&
                    FingerprintKeyManager.getInstance().hasAlias(FingerprintKeyManager.getKeyAlias(getUserConfig().getClientUserId()))
        }
        resetRows()
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this, NotificationCenter.walletInfoUpdated)
    }

    override fun createView(context: Context): View {
        this.context = context
        initActionBar()

        // The FrameLayout becomes fragmentView and hosts the list created by initRecyclerView.
        val layout = FrameLayout(context!!)
        layout.setBackgroundColor(Theme.getColor("key_walletBg"))
        fragmentView = layout

        initRecyclerView(layout)

        return fragmentView
    }

    /**
     * Maps fingerprintRow to a SwitchTextCell (view type 1). Any other position would get a 15dp
     * EmptyCell spacer (type 0), which the current one-row layout never produces.
     */
    inner class SettingsAdapter : RecyclerListView.SelectionAdapter() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                0 -> {
                    view = EmptyCell(context)
                    view.setHeight(AndroidUtilities.dp(15f))
                }
                1 -> {
                    view = SwitchTextCell(context)
                    view.setBackgroundColor(Theme.getColor("key_paymentSettingItem"))
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AndroidUtilities.dp(59f)
                    )
                    )
                }
            }
            return RecyclerListView.ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                1 -> {
                    val textCell = holder.itemView as SwitchTextCell
                    if (position == fingerprintRow) {
                        // The switch is drawn from fingerprintEnabled, so every change to that
                        // flag needs notifyDataSetChanged to show.
                        textCell.setTextValueChecked(
                                LocaleController.getString("fingerprintPay", R.string.fingerprintPay),
                                LocaleController.getString("verifyFingerToPay", R.string.verifyFingerToPay),
                                fingerprintEnabled,
                                true,
                                false
                        )
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return this@FingerprintPayFragment.itemCount
        }

        override fun getItemViewType(position: Int): Int {
            if (position == fingerprintRow) {
                return 1
            }
            return 0
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // A null holder gives a null position, which never equals fingerprintRow, so the row
            // is treated as disabled.
            val position = holder?.adapterPosition
            return position == fingerprintRow
        }

    }

    /**
     * Copies only the fingerpay status from the reply into the account's cached wallet pay
     * settings, so later getWalletPaySet readers, including onFragmentCreate, see the new state.
     */
    private fun updateFingerpayStatus(res: WalletPaySetRes) {
        val result = res.result
        val walletPaySet = getWalletPaySet(currentAccount)
        walletPaySet.result.status.fingerpay = result.status.fingerpay
    }

    /**
     * Sends the enable or cancel request as JSON inside a HeaderData and handles the reply on the
     * UI thread. keyId, pwd and pubkey come from requestPayKey for enabling; cancel passes 0 and
     * empty strings.
     */
    fun sendSetPayRequest(keyId: Int, pwd: String, pubkey: String, cancel: Boolean) {
        val header = ApiTypes.HeaderData()
        header.header = 23L
        if(cancel){
            header.data = FingerprintPayCancelReq(keyId, pwd, pubkey).toJson()
        }else{
            // The modify form also carries the fingerpay token from the cached wallet pay
            // settings; it is used only while tokenMode is true.
            header.data = if(tokenMode) FingerprintPayModifyReq(keyId, pwd, pubkey,
                getWalletPaySet(currentAccount).result.tokens.fingerpay).toJson() else PayRequestPlain(keyId, pwd, pubkey).toJson()
        }
        FileLog.d( "header id = " + header.header)
        getConnectionsManager().sendRequest(header) { response, error ->
            AndroidUtilities.runOnUIThread {
                // A CaptchaAnswer response carries the JSON reply in data. Any other outcome,
                // including an error with no response, goes to the final branch.
                if (response is TLRPC.CaptchaAnswer) {
                    dismissCurrentDialog()
                    FileLog.d( "header id = " + header.header)
                    val res = Gson().fromJson(response.data, WalletPaySetRes::class.java)
                    // Success needs both e == 0 and operResult == 0. The switch then follows the
                    // returned status rather than the requested action.
                    if(res.e == 0 && res.result.operResult == 0){
                        updateFingerpayStatus(res)
                        fingerprintEnabled = res.result.status.fingerpay == 1
                        AndroidUtilities.showToast(
                            if(fingerprintEnabled) LocaleController.getString("openFingerprintPaySuccess", R.string.openFingerprintPaySuccess)
                            else LocaleController.getString("closeFingerprintPaySuccess", R.string.closeFingerprintPaySuccess)
                        )
                        if(cancel){
                            // After a successful cancel the keystore key is removed, so hasAlias
                            // becomes false and the switch reads off on the next onFragmentCreate.
                            FingerprintKeyManager.getInstance().deleteKey(FingerprintKeyManager.getKeyAlias(getUserConfig().getClientUserId()))
                        }
                        FingerprintKeyManager.getInstance().logAliases()
                        // Other listeners learn of the change through fingerprintPayChanged before
                        // the list is refreshed.
                        getNotificationCenter().postNotificationName(NotificationCenter.fingerprintPayChanged)
                        adapter?.notifyDataSetChanged()
                        tokenMode = false
                    }else{
                        // A rejected cancel turns the switch back on, undoing the early clear in
                        // the confirm handler. A rejected enable deletes the key just generated in
                        // requestPayKey so no orphaned alias marks the feature as set up.
                        if(cancel){
                            fingerprintEnabled = true
                            adapter?.notifyDataSetChanged()
                        }else{
                            FingerprintKeyManager.getInstance().deleteKey(FingerprintKeyManager.getKeyAlias(getUserConfig().getClientUserId()))
                        }
                        // The parsed reply goes with fingerprintPayFailed so observers can read
                        // the error fields.
                        getNotificationCenter().postNotificationName(NotificationCenter.fingerprintPayFailed, res)
                    }
                } else {
                    dismissCurrentDialog()
                    // Without a parsed reply, cancel and enable failures are undone the same way
                    // as server rejections; only the enable case shows a toast.
                    if(cancel){
                        fingerprintEnabled = true
                    }else{
                        FingerprintKeyManager.getInstance().deleteKey(FingerprintKeyManager.getKeyAlias(getUserConfig().getClientUserId()))
                        AndroidUtilities.showToast(LocaleController.getString("openFingerprintPayFailed", R.string.openFingerprintPayFailed))
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only rebuilds the row layout and redraws; fingerprintEnabled is not recomputed from the
     * updated wallet info here.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletInfoUpdated) {
            resetRows()
            adapter?.notifyDataSetChanged()
        }
    }

}
