/*
 * Builds wallet requests for one account, sends them over the account's connection, parses the
 * JSON replies with Gson and reports each outcome as a NotificationCenter notification on the UI
 * thread. There are two request families. The first is TlSchema.PrefixedDataHolder requests with
 * large numeric headers, which go through sendPaymentRequestWithCallback and are routed by header.
 * The second is ApiTypes.HeaderData requests with small headers, whose replies
 * handleWalletResponse routes by a mark that equals the header. Some replies also fill caches that
 * other members read back: the per-user WalletUserInfo map, the recharge rule, the wallet limit
 * and the payment method list. getCurrentUserInfo, isWalletBlocked and the withdraw balance
 * deduction only see data after a header-2855361163 request, such as loadUserInfo, has succeeded.
 * openFingerPay needs its key exchange to answer before it can send the encrypted fingerprint
 * setup.
 */
package org.welnovel.messenger.wallet

import android.util.SparseArray
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import org.welnovel.messenger.AccountInstanceHolder
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApiResult
import org.welnovel.messenger.BankListRes
import org.welnovel.messenger.RechargeResult
import org.welnovel.messenger.CheckCode
import org.welnovel.messenger.CodeTypeReq
import org.welnovel.messenger.CodeTypeRes
import org.welnovel.messenger.BankListData
import org.welnovel.messenger.CurrencyMapRes
import org.welnovel.messenger.EmailSet
import org.welnovel.messenger.ErrnoRes
import org.welnovel.messenger.ExchgPubKey
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.FingerprintKeyManager
import org.welnovel.messenger.Keyid
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.ModelReq
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.OrderHistories
import org.welnovel.messenger.PaymentMethod
import org.welnovel.messenger.PaymentMethodRes
import org.welnovel.messenger.PwdRes
import org.welnovel.messenger.QrPayErrorRes
import org.welnovel.messenger.QrPayRes
import org.welnovel.messenger.RechargeArgs
import org.welnovel.messenger.RechargeRule
import org.welnovel.messenger.RechargeLimit
import org.welnovel.messenger.RecordListData
import org.welnovel.messenger.RecordListRes
import org.welnovel.messenger.ReqArgsLimit
import org.welnovel.messenger.ReqExchgPubKey
import org.welnovel.messenger.SimpleRes
import org.welnovel.messenger.SystemArgsRes
import org.welnovel.ui.wallet.WalletPasswordFragment
import org.welnovel.messenger.TokenRes
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.ReqRechargeArgs
import org.welnovel.messenger.AccountInfo
import org.welnovel.messenger.WalletUserInfo
import org.welnovel.messenger.WalletUserInfoRes
import org.welnovel.messenger.WithdrawLimit
import org.welnovel.messenger.WithdrawRequest
import org.welnovel.messenger.WithdrawRes
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.RequestDelegate
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.ui.ActionBar.TipsHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.wallet.model.BaseReq
import org.welnovel.ui.wallet.model.CancelOrderReq
import org.welnovel.ui.wallet.model.CheckTransactionReqData
import org.welnovel.ui.wallet.model.CheckTransactionRespData
import org.welnovel.ui.wallet.model.CurrencyIconReq
import org.welnovel.ui.wallet.model.CurrencyIconRes
import org.welnovel.ui.wallet.model.ErrorInfoRes
import org.welnovel.ui.wallet.model.CardReq
import org.welnovel.ui.wallet.model.FingerprintPayModifyReq
import org.welnovel.ui.wallet.model.GetPayWaySetReq
import org.welnovel.ui.wallet.model.ModifyNosecretTokenRes
import org.welnovel.ui.wallet.model.NoSecretTokenReq
import org.welnovel.ui.wallet.model.OrderDetailRes
import org.welnovel.ui.wallet.model.OrderReq
import org.welnovel.ui.wallet.model.PayConfigRes
import org.welnovel.ui.wallet.model.PayOrderReq
import org.welnovel.ui.wallet.model.PayOrderRequest
import org.welnovel.ui.wallet.model.PayRes
import org.welnovel.ui.wallet.model.PaySetReq
import org.welnovel.ui.wallet.model.PaySetRes
import org.welnovel.ui.wallet.model.PaySetupReq
import org.welnovel.ui.wallet.model.PayTransReq
import org.welnovel.ui.wallet.model.PayTransRes
import org.welnovel.tgnet.Payment
import org.welnovel.ui.wallet.model.QrCodeTransferReq
import org.welnovel.ui.wallet.model.RateReq
import org.welnovel.ui.wallet.model.TransactionDetailReqData
import org.welnovel.ui.wallet.model.TransactionHandlingReqData
import org.welnovel.ui.wallet.model.TransactionHandlingResData
import org.welnovel.ui.wallet.model.TransactionResData
import org.welnovel.ui.wallet.model.TransferInfoReq
import org.welnovel.ui.wallet.model.TransferInfoRes
import org.welnovel.ui.wallet.model.TransferReq
import org.welnovel.ui.wallet.model.TransferConfigRes
import org.welnovel.ui.wallet.model.CancelTransacationReqData
import org.welnovel.ui.redpacket.jsondata.RpmNotificationInfo
import org.welnovel.ui.wallet.model.WalletPaySetRes
import org.welnovel.ui.wallet.model.WalletSettingRes
import org.welnovel.ui.wallet.model.WithdrawReqData
import org.welnovel.ui.wallet.model.currentWalletInfo
import org.welnovel.ui.wallet.model.fetchMainInfo
import org.welnovel.ui.wallet.model.LangRequest
import org.welnovel.ui.wallet.model.FingerprintPayCancelReq
import org.welnovel.ui.wallet.model.PayRequestPlain
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import pinyin.CharacterParser
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TlSchema

/**
 * Created only through getInstance, one per account index; the index goes to
 * AccountInstanceHolder. connectionsManager, notificationCenter, userConfig and currentAccount are
 * used here but not declared in this class. Most cache writes happen inside runOnUIThread blocks;
 * updatePayFlag(…, 0) in sendPaymentRequestWithCallback runs on the caller's thread.
 */
class WalletRequestManager private constructor(num: Int) : AccountInstanceHolder(num) {

    /**
     * Limit data kept from sendLimitQuery's last successful reply. getCachedWallet returns it and
     * clearWalletLimit empties it. A failed query keeps the previous object and only sets its
     * loadState to 1; if nothing was cached, nothing changes.
     */
    private var walletLimit: RechargeRule? = null
    /**
     * Holds the data of loadRechargeRule's last successful reply and is read through accountInfo.
     * It is null until the first success and keeps its previous value when a later load fails.
     */
    private var rechargeRule: AccountInfo? = null
    /**
     * Replaced on each successful header-3116000524 reply, as loadPaymentMethods requests. It is
     * exposed by paymentMethodList and left untouched by a refusal or a transport error.
     */
    private var paymentMethods: MutableList<PaymentMethod>? = null
    /**
     * Given each non-null RecordListData from a header-1660474302 reply, whatever that reply's
     * code is, before the UI-thread notification is posted.
     */
    private var recordListener: RecordListener? = null
    /**
     * Shared parser for most replies; handleWalletResponse and several request callbacks create a
     * fresh Gson for each parse instead.
     */
    private val gson = Gson()
    /**
     * Success marker compared against the errno of headers 1611069616, 1250532699 and 3904923758.
     * Other errno checks compare against the same text written as a literal.
     */
    private val successErrno = "ERR_OK"
    /**
     * Error code handed to WalletUtils.getErrorMsg by loadRechargeRule when neither a parsed model
     * nor a transport error supplies one; sendLimitQuery and sendFlagQuery write the same -20 as a
     * literal.
     */
    private val defaultErrorCode = -20
    /**
     * Cached WalletUserInfo keyed by userConfig.clientUserId. It is filled by a successful
     * header-2855361163 reply, read by getCurrentUserInfo, and one entry is removed by
     * clearWalletInfo.
     */
    private var walletsByAccount = SparseArray<WalletUserInfo>()
    /**
     * Only updatePayFlag writes this, and only for header 2855361163. It starts at -2, is 0 while
     * such a request is in flight, 1 after success, and -1 after a refusal or a transport error.
     */
    private var payFlag = -2

    /**
     * Shared reply handler for the HeaderData requests. mark is the header the caller sent, and
     * each branch parses the matching response model and posts a success or failure notification.
     * A mark with no branch, such as 20003 from cancelOrder or 30 from getWalletSetting, posts
     * nothing.
     */
    private fun handleWalletResponse(response: TlObject?, error: TLRPC.TL_error?, mark: Int) {
        // Parsing and posting both happen inside this UI-thread block, so observers get the
        // notification on the UI thread without hopping threads themselves.
        AndroidUtilities.runOnUIThread {
            // The error argument is never read. A null response from a transport failure, or a
            // reply of any other type, posts nothing, so screens waiting on these marks get no
            // failure notification in that case.
            if (response is TLRPC.CaptchaAnswer) {
                when (mark) {
                    // Transfers by password or fingerprint (header 7) and qrCodeTransfer (header
                    // 32) share this branch. Failure carries the message and the status as two
                    // arguments.
                    7, 32 -> {
                        val res = Gson().fromJson(response.data, PaySetRes::class.java)
                        if (res.status == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferSuccess, res)
                        } else {
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferFailed, res.message, res.status)
                        }
                    }
                    // Only success is reported; a nonzero status from getWalletConfig posts
                    // nothing.
                    17 -> {
                        val payment = Gson().fromJson(response.data, Payment::class.java)
                        if (payment.status == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.walletConfigLoaded, payment)
                        }
                    }
                    // 27 parses ErrorInfoRes; 28 and 29 parse TransferInfoRes and share
                    // walletTransferInfoLoaded on success and walletTransferError on failure.
                    27 -> {

                        val resp = Gson().fromJson(response.data, ErrorInfoRes::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferCompleted)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferError, resp.message)
                        }
                    }

                    28-> {

                        val resp = Gson().fromJson(response.data, TransferInfoRes::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferInfoLoaded,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferError, resp.message)
                        }
                    }
                    29-> {
                        val resp = Gson().fromJson(response.data, TransferInfoRes::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferInfoLoaded,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferError, resp.message)
                        }
                    }
                    // Answers checkTransaction (PAY_INFO_HEADER); failure carries message and
                    // status.
                    38-> {
                        val resp = Gson().fromJson(response.data, CheckTransactionRespData::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.checkOrderLoaded,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.checkOrderFailed, resp.message,resp.status)
                        }
                    }
                    // Answers requestTransactionDetail (TX_DETAIL_HEADER).
                    39-> {
                        val resp = Gson().fromJson(response.data, TransactionResData::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.transactionDetailLoaded,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.transactionDetailFailed, resp.message,resp.status)
                        }
                    }

                    // Answers requestWithdraw. withdrawFailed is also posted by the
                    // header-1731575203 branch with (WithdrawRes, code) instead of (message,
                    // status), so observers of that name must handle both shapes.
                    40-> {
                        val resp = Gson().fromJson(response.data, TransactionResData::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.withdrawSucceeded,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.withdrawFailed, resp.message,resp.status)
                        }
                    }


                    // Answers requestPayConfig and getPayConfig (header 22). walletRequestFailed
                    // here carries only the message, while the transport-error path of
                    // sendPaymentRequestWithCallback posts it with four arguments.
                    22 -> {
                        val resp = Gson().fromJson(response.data, PayConfigRes::class.java)
                        if (resp.status == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.payConfigLoaded, resp)
                        } else {
                            notificationCenter.postNotificationName(NotificationCenter.walletRequestFailed, resp.message)
                        }
                    }

                    // Answers cancelFingerprintPay and getPayWaySet, both sent with header 23.
                    23 -> {
                        val resp = Gson().fromJson(response.data, WalletPaySetRes::class.java)
                        if (resp.status == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.paySettingUpdated, resp)
                        } else {
                            notificationCenter.postNotificationName(NotificationCenter.walletRequestFailed, resp.message)
                        }
                    }


                    // Order replies report success in code rather than status, unlike the branches
                    // above.
                    20001 -> {
                        val resp = Gson().fromJson(response.data, OrderDetailRes::class.java)
                        if (resp.code == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.orderDetailLoaded, resp)
                        } else {
                            notificationCenter.postNotificationName(NotificationCenter.walletRequestFailed, resp.message)
                        }
                    }
                    // Both payOrder and payOrderBySign land here. Success posts orderPayResult
                    // with the code alone, and failure posts it with code, message and the whole
                    // PayRes. Observers therefore tell the outcome apart by the code value or the
                    // argument count.
                    20002 -> {
                        val resp = Gson().fromJson(response.data, PayRes::class.java)
                        if (resp.code == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.orderPayResult, resp.code)
                        } else {
                            notificationCenter.postNotificationName(NotificationCenter.orderPayResult, resp.code, resp.message, resp)
                        }
                    }
                    // Answers getCurrencyIcon; a refusal posts nothing.
                    24 -> {
                        val resp = Gson().fromJson(response.data, CurrencyIconRes::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.currencyIconLoaded,resp)
                        }
                    }
                    // Answers getTransferInfo; a refusal posts nothing, unlike marks 28 and 29.
                    26 -> {
                        val resp = Gson().fromJson(response.data, TransferInfoRes::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.walletTransferInfoLoaded,resp)
                        }
                    }
                    // Answers requestTransactionConfig; failure is reported as ordersRequestFailed
                    // with message and status.
                    35 -> {
                        val resp = Gson().fromJson(response.data, PayTransRes::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.transactionConfigLoaded,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.ordersRequestFailed, resp.message,resp.status)
                        }
                    }
                    // Answers payTransaction (EXCHANGE_HEADER).
                    36 -> {
                        val resp = Gson().fromJson(response.data, TransactionResData::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.transactionPayConfirmed,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.exchangeConfirmFailed, resp.message,resp.status)
                        }
                    }
                    // Answers handleTransaction (ORDER_RECORD_HEADER).
                    44 -> {
                        val resp = Gson().fromJson(response.data, TransactionHandlingResData::class.java)
                        if(resp.status == 0){
                            notificationCenter.postNotificationName(NotificationCenter.transactionHandled,resp)
                        }else{
                            notificationCenter.postNotificationName(NotificationCenter.transactionHandleFailed, resp.message,resp.status)
                        }
                    }

                }
            }
        }
    }

    /**
     * Always sends the header below, whatever type is passed. callback runs on the network thread
     * with the parsed EmailSet (errno, remaining tries, freeze time, e-mail), or null if parsing throws. It is not called on an empty body or on
     * a transport error; a transport error shows a tip instead.
     */
    fun sendJsonRequest(type: Int, json: String, callback: NotificationCallback) {
        // The holder is built directly here rather than through WalletRequestFactory. The reply
        // goes only to callback, never through the header switch of
        // sendPaymentRequestWithCallback, even though that switch has a branch for this header.
        val req = TlSchema.PrefixedDataHolder()
        req.header = 1250532699L
        val data = TLRPC.CaptchaAnswer()
        data.data = json
        req.data = data
        connectionsManager.sendRequest(req) { response, error ->
            if (error == null && response != null) {
                val res = response as TlSchema.PrefixedDataHolder
                FileLog.d(currentAccount, "result:" + res.data.data)
                if (res.data.data.isNullOrEmpty()) {
                    FileLog.d(currentAccount, "json is null")
                    return@sendRequest
                }
                // runCatching turns a parse failure into a null result for the callback instead of
                // letting the exception escape on the reply thread.
                val result = runCatching { gson.fromJson(res.data.data, EmailSet::class.java) }
                callback.onResult(result.getOrNull())
            } else if (error != null) {
                // Maps the server's error text to a message through WalletUtils.getErrorMsgByText
                // before showing it as a tip.
                TipsHelper().show(WalletUtils.getErrorMsgByText(error.text))
            }
        }
    }

    /**
     * Encrypts the fingerprint public key PEM for modifyFingerprintPay with AES under the shared
     * key from openFingerPay's key exchange, and returns the ciphertext as hex.
     */
    private fun encryptPubKey(rsaPubkey: String, shareKey: ByteArray?): String {
        val key = ByteArray(16)
        val iv = ByteArray(16)
        if (shareKey != null) {
            // The key is the first 16 bytes of shareKey and the IV the last 16. For a 32-byte
            // shared key these are bytes 0–15 and 16–31; for exactly 16 bytes, key and IV are the
            // same bytes. Fewer than 16 bytes would throw, which is why openFingerPay checks the
            // size first.
            System.arraycopy(shareKey, 0, key, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, iv, 0, 16)
        }
        val bytes = rsaPubkey.toByteArray(Charsets.UTF_8)
        val pwBytes = Utilities.aesEncrypt(bytes, key, iv)
        // The hex string is twice as long as the ciphertext, two characters per byte.
        return Utilities.bytesToHex(pwBytes)
    }

    /**
     * Derives the pay password value sent for fingerprint pay. The password is hashed with
     * Utilities.hashBytes, that result is hashed again with SHA-256 together with a fixed suffix,
     * and the 32-byte digest is AES-encrypted and hex-encoded the same way encryptPubKey does it.
     */
    private fun encryptPwd(pwd: String, shareKey: ByteArray?): String {
        var pwdBytes = Utilities.hashBytes(pwd.toByteArray(Charsets.UTF_8))
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(pwdBytes)
            // update followed by digest(bytes) hashes the concatenation: SHA-256(hashBytes(pwd)
            // followed by the UTF-8 bytes of the literal).
            pwdBytes = digest.digest("PCPAY".toByteArray(Charsets.UTF_8))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        val key = ByteArray(16)
        val iv = ByteArray(16)
        if (shareKey != null) {
            System.arraycopy(shareKey, 0, key, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, iv, 0, 16)
        }
        val pwBytes = Utilities.aesEncrypt(pwdBytes, key, iv)
        return Utilities.bytesToHex(pwBytes)
    }

    /**
     * Wraps the recharge arguments as JSON in a holder whose header WalletRequestFactory.create
     * sets; loadRechargeRule sends it.
     */
    private fun createRechargeRequest(reqRechargeArgs: ReqRechargeArgs): TlSchema.PrefixedDataHolder {
        val req = WalletRequestFactory.create(3821257512L)
        val data = TLRPC.CaptchaAnswer()
        data.data = gson.toJson(reqRechargeArgs)
        req.data = data
        FileLog.d(currentAccount, "req: json:" + data.data + ",head:" + req.header)
        return req
    }

    /**
     * Shared by sendLimitQuery and sendFlagQuery, which differ only in the second ReqArgsLimit
     * argument and in the model they parse the reply into.
     */
    private fun createLimitRequest(reqArgsLimit: ReqArgsLimit): TlSchema.PrefixedDataHolder {
        val req = WalletRequestFactory.create(3992975556L)
        val data = TLRPC.CaptchaAnswer()
        data.data = gson.toJson(reqArgsLimit)
        req.data = data
        FileLog.d(currentAccount, "req: json:" + data.data + ",head:" + req.header)
        return req
    }

    // Only a withdraw request carries an amount to deduct from the local balance
    private fun parseWithdrawRequest(inputPayment: TlSchema.PrefixedDataHolder, json: String): WithdrawRequest? {
        // Parses the request JSON that was sent, not the reply, to learn the withdrawn amount. Any
        // other header returns null, so no local deduction happens.
        if (1731575203L == inputPayment.header) {
            return gson.fromJson(json, WithdrawRequest::class.java)
        }
        return null
    }

    /**
     * Success for RechargeArgs replies means code 0; errno is not consulted.
     */
    private fun isSuccess(model: ApiResult): Boolean {
        return model.code == 0
    }

    /**
     * Headers other than 2855361163 leave payFlag unchanged, so other payment requests never
     * disturb the user-info state.
     */
    private fun updatePayFlag(inputPayment: TlSchema.PrefixedDataHolder, flag: Int) {
        if (2855361163L == inputPayment.header) {
            payFlag = flag
        }
    }

    /**
     * Sends the encrypted fingerprint-pay setup under header 23 with a delegate that ignores both
     * reply and error, so no notification follows this step.
     */
    private fun modifyFingerprintPay(pubkeyId: Int, pwd: String, rsaPubkey: String, token: String) {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        req.data = FingerprintPayModifyReq(pubkeyId, pwd, rsaPubkey, token).toJson()
        connectionsManager.sendRequest(req) { _, _ -> }
    }

    fun refreshNosecretToken(type: Int, token: String?) {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        // A null token is sent as an empty string.
        val reqData: BaseReq = NoSecretTokenReq(type, token ?: "")
        req.data = reqData.toJson()
        FileLog.log("header id = 23  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                AndroidUtilities.runOnUIThread {
                    if (response is TLRPC.CaptchaAnswer) {
                        FileLog.log("header id = 23  " + response.data)
                        val res = Gson().fromJson(response.data, ModifyNosecretTokenRes::class.java)
                        if (res.status == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.nosecretTokenRefreshed, res)
                        }
                    } else {
                        notificationCenter.postNotificationName(NotificationCenter.noSecretTokenModifyFailed)
                    }
                }
            }
        })
    }

    /**
     * The reply reaches handleWalletResponse with mark 20003, which has no branch, so cancelling
     * posts no notification.
     */
    fun cancelOrder(orderId: String) {
        val req = ApiTypes.HeaderData()
        req.header = 20003L
        req.data = CancelOrderReq(orderId).toJson()
        FileLog.log("header id = 20003  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 20003)
            }
        })
    }

    /**
     * Pays an order with explicit fields; the result arrives as orderPayResult through mark 20002.
     */
    fun payOrder(orderId: String, payType: String, value: Long, type: Int, token: String) {
        val req = ApiTypes.HeaderData()
        req.header = 20002L
        req.data = PayOrderReq(orderId, payType, value, type, token).toJson()
        FileLog.log("header id = 20002  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 20002)
            }
        })
    }

    /**
     * The constant doubles as the mark, so the reply is parsed as TransactionResData by branch 39.
     */
    fun requestTransactionDetail(data: TransactionDetailReqData) {
        val req = ApiTypes.HeaderData()
        req.header = TX_DETAIL_HEADER
        req.data = data.toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, TX_DETAIL_HEADER.toInt())
            }
        })
    }

    /**
     * Same header and reply handling as payOrder, but the caller supplies the whole signed request
     * body.
     */
    fun payOrderBySign(reqData: PayOrderRequest) {
        val req = ApiTypes.HeaderData()
        req.header = 20002L
        req.data = reqData.toJson()
        FileLog.log("header id = 20002  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 20002)
            }
        })
    }

    /**
     * Cancels each request by the int token sendRequest returned, as sendPaymentRequest and
     * loadUserInfo hand back. An empty list does nothing.
     */
    fun cancelRequests(reqTokens: List<Int>) {
        for (token in reqTokens) {
            connectionsManager.cancelRequest(token, true)
        }
    }

    /**
     * The reply is read as CheckTransactionRespData and posted as checkOrderLoaded or
     * checkOrderFailed.
     */
    fun checkTransaction(data: CheckTransactionReqData) {
        val req = ApiTypes.HeaderData()
        req.header = PAY_INFO_HEADER
        req.data = data.toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, PAY_INFO_HEADER.toInt())
            }
        })
    }

    /**
     * Returns the request token so a caller can cancel it. callBack receives whether the wallet is
     * blocked, not whether the load succeeded.
     */
    fun loadUserInfo(callBack: (Boolean) -> Unit): Int {
        val req = TlSchema.PrefixedDataHolder()
        req.header = 2855361163L
        val json = Gson().toJson(ModelReq.InfoReq(connectionsManager.authKeyId))
        // The lambda ignores the success flag and reads isWalletBlocked after the switch has run.
        // On success the new info is already in walletsByAccount; on a refusal the previous cached
        // info, or false if none, decides. On a transport error or an empty body the lambda is
        // never called.
        return sendPaymentRequestWithCallback(req, json, 0) { callBack(isWalletBlocked()) }
    }

    /**
     * Shares mark handling with header 7, so success is walletTransferSuccess with the PaySetRes.
     */
    fun qrCodeTransfer(qrCodeTransferReq: QrCodeTransferReq) {
        val req = ApiTypes.HeaderData()
        req.header = 32L
        req.data = qrCodeTransferReq.toJson()
        FileLog.log("header id = 32  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 32)
            }
        })
    }

    /**
     * Forces the next getCachedWallet to return null until sendLimitQuery succeeds again.
     */
    fun clearWalletLimit() {
        walletLimit = null
    }

    /**
     * A null message id is sent as an empty string; the reply is branch 27's ErrorInfoRes.
     */
    fun receiveTransfer(msgId: String?, transId: String) {
        val req = ApiTypes.HeaderData()
        req.header = 27L
        req.data = TransferInfoReq(msgId ?: "", transId).toJson()
        FileLog.log("header id = 27  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 27)
            }
        })
    }

    /**
     * Sends a PaySetReq with type 0, empty password and key, and the action "cancel"; success
     * appears as paySettingUpdated through mark 23.
     */
    fun cancelFingerprintPay() {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        req.data = PaySetReq(0, "", "", "cancel").toJson()
        FileLog.log("header id = 23  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 23)
            }
        })
    }

    /**
     * Same body as receiveTransfer and returnTransfer, told apart by header 29.
     */
    fun refundTransfer(msgId: String?, transId: String) {
        val req = ApiTypes.HeaderData()
        req.header = 29L
        req.data = TransferInfoReq(msgId ?: "", transId).toJson()
        FileLog.log("header id = 29  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 29)
            }
        })
    }

    /**
     * The reply goes to branch 40, whose failure shape differs from the header-1731575203 withdraw
     * path.
     */
    fun requestWithdraw(data: WithdrawReqData) {
        val req = ApiTypes.HeaderData()
        req.header = WITHDRAW_HEADER
        req.data = data.toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, WITHDRAW_HEADER.toInt())
            }
        })
    }

    /**
     * Fire-and-forget variant: replies are reported only through notifications. flags is passed
     * back in most notifications so the requesting screen can recognise its own reply.
     */
    fun sendPaymentRequest(inputPayment: TlSchema.PrefixedDataHolder, json: String, flags: Int = 0): Int {
        return sendPaymentRequestWithCallback(inputPayment, json, flags) {}
    }

    /** Pays the guaranteed trade a chat message offers (header 36). */
    fun payTransaction(data: CardReq) {
        val req = ApiTypes.HeaderData()
        req.header = EXCHANGE_HEADER
        req.data = data.toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, EXCHANGE_HEADER.toInt())
            }
        })
    }

    /**
     * Attaches json to the caller's holder, sends it and dispatches the reply on
     * inputPayment.header. Parsing happens on the reply thread and posting on the UI thread.
     * callBack is invoked only for header 2855361163; for every other header it is never called.
     * The returned int is the request token.
     */
    fun sendPaymentRequestWithCallback(
        inputPayment: TlSchema.PrefixedDataHolder,
        json: String,
        flags: Int = 0,
        callBack: (Boolean) -> Unit
    ): Int {
        // Logs the connection's current time multiplied by 1000.
        FileLog.d(currentAccount, "time:" + connectionsManager.currentTime.toLong() * 1000)
        val data = TLRPC.CaptchaAnswer()
        data.data = json
        // Modifies the holder the caller passed in; reusing that holder for another send replaces
        // its data.
        inputPayment.data = data
        FileLog.d(currentAccount, "req: json:" + json + ",head:" + inputPayment.header)
        // Marks a user-info request as in flight before sending; other headers pass through
        // untouched.
        updatePayFlag(inputPayment, 0)
        // The client user id is read before sending, so a user-info reply is filed under the id
        // that was current when the request left.
        val userId = userConfig.clientUserId
        return connectionsManager.sendRequest(inputPayment) { response, error ->
            if (error == null && response != null) {
                val res = response as TlSchema.PrefixedDataHolder
                // An empty body posts walletInternalError with the localized text and the flags;
                // callBack is not called.
                if (res.data.data.isNullOrEmpty()) {
                    FileLog.d(currentAccount, "json is null")
                    AndroidUtilities.runOnUIThread {
                        notificationCenter.postNotificationName(
                            NotificationCenter.walletInternalError,
                            LocaleController.getString("InternalError", R.string.InternalError),
                            flags
                        )
                    }
                    return@sendRequest
                }
                // A header with no branch here parses nothing and posts nothing.
                when (inputPayment.header) {
                    2855361163L -> {
                        FileLog.d(currentAccount, "UserInfo json: " + res.data.data)
                        val userInfoRes = gson.fromJson(res.data.data, WalletUserInfoRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (userInfoRes.code == 0) {
                                updatePayFlag(inputPayment, 1)
                                // Stored before the notification and callBack so that their
                                // handlers, and isWalletBlocked, already see the new info.
                                walletsByAccount.put(userId, userInfoRes.data)
                                notificationCenter.postNotificationName(NotificationCenter.walletUserInfoLoaded, userInfoRes.data, flags)
                                callBack(true)
                            } else {
                                updatePayFlag(inputPayment, -1)
                                notificationCenter.postNotificationName(NotificationCenter.walletUserInfoFailed, userInfoRes.message)
                                callBack(false)
                            }
                        }
                    }
                    359555602L -> {
                        FileLog.d(currentAccount, "PayByQrCode result: " + res.data.data)
                        // The reply is parsed twice: as QrPayRes for the code, and on failure
                        // again as QrPayErrorRes for the error data.
                        val payRes = gson.fromJson(res.data.data, QrPayRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (payRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.payConfirmSuccess)
                            } else {
                                val errorRes = gson.fromJson(res.data.data, QrPayErrorRes::class.java)
                                notificationCenter.postNotificationName(NotificationCenter.payConfirmFailed, payRes.code, errorRes.data)
                            }
                        }
                    }
                    1248181452L -> {
                        val bankRes = gson.fromJson(res.data.data, BankListRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (bankRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.walletMonthSumLoaded, bankRes.data, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletMonthSumFailed, bankRes.message, flags, bankRes.code)
                            }
                        }
                    }
                    3401796361L -> {
                        val historyRes = gson.fromJson(res.data.data, OrderHistories::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (historyRes.code == 0) {
                                // A successful but empty page posts walletOrderListFinished
                                // instead of an empty walletOrderListLoaded.
                                if (historyRes.data.size > 0) {
                                    notificationCenter.postNotificationName(NotificationCenter.walletOrderListLoaded, historyRes.data, flags)
                                } else {
                                    notificationCenter.postNotificationName(NotificationCenter.walletOrderListFinished, flags)
                                }
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletOrderListFailed, historyRes.message, flags, historyRes.code)
                            }
                        }
                    }
                    1660474302L -> {
                        val recordRes = gson.fromJson(res.data.data, RecordListRes::class.java)
                        // Runs on the reply thread, before and outside the UI-thread post, and for
                        // any code as long as data is present.
                        recordRes.data?.let { recordListener?.onData(it) }
                        AndroidUtilities.runOnUIThread {
                            if (recordRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.didGetOrderDetail, recordRes.data, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.didGetOrderDetailFailed, recordRes.message, flags)
                            }
                        }
                    }
                    974328517L -> {
                        val codeTypeRes = gson.fromJson(res.data.data, CodeTypeRes::class.java)
                        // Re-parses the sent request so the success notification can carry its
                        // clientflag.
                        val codeTypeReq = gson.fromJson(json, CodeTypeReq::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (codeTypeRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.walletBindAccountSucceeded, codeTypeRes, flags, codeTypeReq.clientflag)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletBindAccountFailed, codeTypeRes, flags, codeTypeRes.code)
                            }
                        }
                    }
                    3116000524L -> {
                        val methodRes = gson.fromJson(res.data.data, PaymentMethodRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (methodRes.code == 0) {
                                // Cached before posting, so a handler of paymentMethodsLoaded can
                                // read paymentMethodList and get the same list.
                                paymentMethods = methodRes.data
                                notificationCenter.postNotificationName(NotificationCenter.paymentMethodsLoaded, methodRes.data, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.paymentMethodsFailed, methodRes.message, flags, methodRes.code)
                            }
                        }
                    }
                    14902525L -> {
                        FileLog.d(currentAccount, "SystemArgsData json: " + res.data.data)
                        val argsRes = gson.fromJson(res.data.data, SystemArgsRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (argsRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.systemLimitsLoaded, argsRes.data, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.systemArgsFailed, argsRes.message, flags, argsRes.code)
                            }
                        }
                    }
                    // Turns the currency map into a list sorted by initial letter, plus the
                    // distinct letters, for an index-style list.
                    950719628L -> {
                        val currencyRes = gson.fromJson(res.data.data, CurrencyMapRes::class.java)
                        var alphabet = ArrayList<String>()
                        if (currencyRes.code == 0) {
                            val sortList = ArrayList<BankListData>()
                            for ((key, value) in currencyRes.data) {
                                // CharacterParser's result for the Name becomes shortName, its
                                // first character uppercased in the default locale becomes flag,
                                // and the map key is kept as dyKey.
                                value.shortName = CharacterParser.getInstance().getSelling(value.Name)
                                value.flag = value.shortName.substring(0, 1).uppercase(Locale.getDefault())
                                value.dyKey = key
                                sortList.add(value)
                            }
                            // Orders only by flag. ArrayList sorting is stable, so entries with
                            // the same letter keep the map's iteration order.
                            sortList.sortWith(Comparator { first, second ->
                                if (first.flag.compareTo(second.flag) > 0) 1
                                else if (first.flag.compareTo(second.flag) < 0) -1
                                else 0
                            })
                            // Mark the first entry of each initial letter as a group header
                            var lastFlag = ""
                            for (info in sortList) {
                                // With sorted flags B, B, C, the first B and the C become group
                                // headers and alphabet becomes [B, C]. The case-insensitive
                                // compare matches the uppercased flags either way.
                                if (!lastFlag.equals(info.flag, ignoreCase = true)) {
                                    info.isGroup = true
                                    alphabet.add(info.flag)
                                }
                                lastFlag = info.flag
                            }
                            AndroidUtilities.runOnUIThread {
                                // Sorting and grouping run on the reply thread; only the post is
                                // moved to the UI thread.
                                notificationCenter.postNotificationName(NotificationCenter.bankListLoaded, sortList, flags, alphabet)
                            }
                        } else {
                            AndroidUtilities.runOnUIThread {
                                notificationCenter.postNotificationName(NotificationCenter.bankListLoadFailed, currencyRes.message, flags, currencyRes.code)
                            }
                        }
                    }
                    1731575203L -> {
                        val withdrawRes = gson.fromJson(res.data.data, WithdrawRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (withdrawRes.code == 0) {
                                // Deducts the withdrawn amount from the cached balance only when
                                // the sent request parses and user info is cached.
                                // walletUserInfoLoaded is then posted with null data to tell
                                // screens to re-read getCurrentUserInfo.
                                val request = parseWithdrawRequest(inputPayment, json)
                                if (request != null && getCurrentUserInfo() != null) {
                                    // For example, a cached money of 100 and a request money of 30
                                    // leave 70, with no server round trip.
                                    getCurrentUserInfo()!!.money = getCurrentUserInfo()!!.money - request.money
                                    notificationCenter.postNotificationName(NotificationCenter.walletUserInfoLoaded, null, flags)
                                }
                                // withdrawSuccess is posted after any balance update, so its
                                // handlers see the reduced amount.
                                notificationCenter.postNotificationName(NotificationCenter.withdrawSuccess, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.withdrawFailed, withdrawRes, withdrawRes.code)
                            }
                        }
                    }
                    2966542353L -> {
                        val checkRes = gson.fromJson(res.data.data, RechargeResult::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (checkRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.rechargeDidSucceed, checkRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.rechargeDidFail, checkRes, flags)
                            }
                        }
                    }
                    2755849856L -> {
                        val simpleRes = gson.fromJson(res.data.data, SimpleRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (simpleRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.walletActionSucceeded, "", flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletActionFailed, simpleRes.code, flags)
                            }
                        }
                    }
                    3685500194L -> {
                        val tokenRes = gson.fromJson(res.data.data, TokenRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (tokenRes.code == 0) {
                                notificationCenter.postNotificationName(NotificationCenter.tokenLoaded, tokenRes.data.token, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.tokenLoadFailed, tokenRes.code, flags)
                            }
                        }
                    }
                    886373698L -> {
                        // The data is read with safe calls and the errno is compared through a
                        // nullable result, so a missing body or a null parse ends in
                        // walletVerifyPasswordFailed, posted with a null payload.
                        val checkPwdRes = gson.fromJson(res.data?.data, CheckCode::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (checkPwdRes?.errno == "ERR_OK") {
                                FileLog.d(currentAccount, "wallet--checkOldPwdSuccess")
                                notificationCenter.postNotificationName(NotificationCenter.walletVerifyPasswordSuccess, checkPwdRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletVerifyPasswordFailed, checkPwdRes, flags)
                            }
                        }
                    }
                    2204888006L -> {
                        val changeRes = gson.fromJson(res.data.data, PwdRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (changeRes?.errno == "ERR_OK") {
                                FileLog.d(currentAccount, "wallet--changePwdSuccess")
                                notificationCenter.postNotificationName(NotificationCenter.walletChangePasswordSuccess, changeRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletChangePasswordFailed, changeRes.errno, flags)
                            }
                        }
                    }
                    3177503579L -> {
                        val setRes = gson.fromJson(res.data.data, PwdRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (setRes.errno == "ERR_OK") {
                                FileLog.d(currentAccount, "wallet--setPwdSuccess")
                                // Updates the shared currentWalletInfo so code reading it sees the
                                // password as set without loading the main info again.
                                currentWalletInfo.password_state = 1
                                notificationCenter.postNotificationName(NotificationCenter.walletSetPasswordSuccess, setRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletSetPasswordFailed, setRes.errno, flags)
                            }
                        }
                    }
                    1611069616L -> {
                        val pwdRes = gson.fromJson(res.data.data, PwdRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (pwdRes.errno == successErrno) {
                                notificationCenter.postNotificationName(NotificationCenter.walletResetPasswordSuccess, pwdRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletResetPasswordFailed, pwdRes.errno, flags)
                            }
                        }
                    }
                    // The same header sendJsonRequest sends. This branch only runs when that
                    // header comes through sendPaymentRequest, and it reports by notification.
                    1250532699L -> {
                        val errnoRes = gson.fromJson(res.data.data, ErrnoRes::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (errnoRes.errno == successErrno) {
                                notificationCenter.postNotificationName(NotificationCenter.walletVerifySucceeded, errnoRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.walletVerifyFailed, errnoRes.errno, flags)
                            }
                        }
                    }
                    // Also posts tokenLoaded, but with the whole reply where 3685500194 sends
                    // the token string; a refusal carries the tries left (EmailSet's remain).
                    3904923758L -> {
                        val errnoRes = gson.fromJson(res.data.data, EmailSet::class.java)
                        AndroidUtilities.runOnUIThread {
                            if (errnoRes.errno == successErrno) {
                                notificationCenter.postNotificationName(NotificationCenter.tokenLoaded, errnoRes, flags)
                            } else {
                                notificationCenter.postNotificationName(NotificationCenter.tokenLoadFailed, errnoRes, flags)
                            }
                        }
                    }
                }
            } else {
                // Handles a transport error, or a reply with no error and no response, for every
                // header.
                AndroidUtilities.runOnUIThread {
                    try {
                        // Runs first, so a user-info request is marked failed even if posting then
                        // throws.
                        updatePayFlag(inputPayment, -1)
                        notificationCenter.postNotificationName(
                            NotificationCenter.walletRequestError,
                            error!!.text,
                            flags,
                            error.code,
                            inputPayment.header
                        )
                        // The pay screens read the same failure as walletRequestFailed.
                        notificationCenter.postNotificationName(NotificationCenter.walletRequestFailed, error.text, flags, error.code, inputPayment.header)
                        FileLog.e(currentAccount, "error: " + error.code + ":" + error.text)
                    } catch (e: Exception) {
                        FileLog.e(currentAccount, "wallet request error:" + e.message)
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * A coin's balance as another screen learned it (a red packet paid from it); with notify, the
     * wallet screens are told to reload their state.
     */
    fun updateBalance(notify: Boolean, currency: String, balance: String) {
        // currency and balance are only logged; nothing is stored, and without notify nothing else
        // happens.
        FileLog.d("wallet balance $currency $balance")
        if (notify) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletStatusChanged)
        }
    }

    /**
     * Sends this device's public key with the account's auth key id under header 357696137.
     * callback receives the parsed ExchgPubKey on the reply thread. An empty body or a transport
     * error calls nothing, so the caller never hears back in those cases.
     */
    fun exchangePublicKey(publicKey: String, callback: NotificationCallback) {
        val req = TlSchema.PrefixedDataHolder()
        req.header = 357696137L
        val data = TLRPC.CaptchaAnswer()
        data.data = Gson().toJson(ReqExchgPubKey(connectionsManager.authKeyId, publicKey), ReqExchgPubKey::class.java)
        req.data = data
        connectionsManager.sendRequest(req) { response, error ->
            if (error == null && response != null) {
                val res = response as TlSchema.PrefixedDataHolder
                FileLog.d(currentAccount, "result:" + res.data.data)
                if (res.data.data.isNullOrEmpty()) {
                    FileLog.d(currentAccount, "json is null")
                    return@sendRequest
                }
                // A parse error here throws on the reply thread rather than reaching callback.
                callback.onResult(gson.fromJson(res.data.data, ExchgPubKey::class.java))
            }
        }
    }

    /** Loads the wallet's main info again; observers of walletInfoUpdated get it. */
    fun refreshWalletInfo() {
        // fetchMainInfo is given a success lambda that posts the info, an error lambda that logs
        // it, and two empty lambdas.
        fetchMainInfo(currentAccount, { notificationCenter.postNotificationName(NotificationCenter.walletInfoUpdated, it) },
            { FileLog.e(it) }, {}, {})
    }

    /**
     * Same result as getCurrentUserInfo.
     */
    fun getWalletUserInfo(): WalletUserInfo? {
        return getCurrentUserInfo()
    }

    /**
     * Null until the first successful payment-method load.
     */
    val paymentMethodList: MutableList<PaymentMethod>?
        get() = paymentMethods

    /**
     * The symbol is wrapped in CurrencyIconReq; only a successful reply produces
     * currencyIconLoaded.
     */
    fun getCurrencyIcon(symbol: String) {
        val req = ApiTypes.HeaderData()
        req.header = 24L
        req.data = CurrencyIconReq(symbol).toJson()
        FileLog.log("header id = 24  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 24)
            }
        })
    }

    /**
     * Null before a successful user-info load for the current client user and after
     * clearWalletInfo.
     */
    fun getCurrentUserInfo(): WalletUserInfo? {
        return walletsByAccount.get(userConfig.clientUserId)
    }

    /**
     * Replies come back through branch 44 as transactionHandled or transactionHandleFailed.
     */
    fun handleTransaction(data: TransactionHandlingReqData) {
        val req = ApiTypes.HeaderData()
        req.header = ORDER_RECORD_HEADER
        req.data = data.toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, ORDER_RECORD_HEADER.toInt())
            }
        })
    }

    fun getOrderDetail(orderId: String) {
        val req = ApiTypes.HeaderData()
        // The plain int literal is taken as the header's value, the same 20001 used as the mark.
        req.header = 20001
        req.data = OrderReq(orderId).toJson()
        FileLog.log(req.header.toString() + "-------" + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 20001)
            }
        })
    }

    /**
     * The caller names the origin; getPayConfig sends the same header with one of two fixed
     * origins.
     */
    fun requestPayConfig(origin: String, currency: String, amount: String) {
        val req = ApiTypes.HeaderData()
        req.header = 22L
        req.data = RateReq(origin, currency, amount).toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 22)
            }
        })
    }

    fun getPayConfig(fromSmallApp: Boolean, currency: String, amount: String) {
        val req = ApiTypes.HeaderData()
        req.header = 22L
        // fromSmallApp picks between the two origin values; the reply goes to branch 22 either
        // way.
        val reqData: BaseReq = RateReq(if (fromSmallApp) "smallapp" else "origin", currency, amount)
        req.data = reqData.toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 22)
            }
        })
    }

    /**
     * Header 23 is also used by setFingerprintPay and others, so this handler posts
     * paySettingLoaded only for a successful reply whose action is "get". Anything else, including
     * a transport failure, posts nothing.
     */
    fun getPaySetting() {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        req.data = PaySetupReq().toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                AndroidUtilities.runOnUIThread {
                    if (response is TLRPC.CaptchaAnswer) {
                        val res = Gson().fromJson(response.data, WalletPaySetRes::class.java)
                        if (res.status == 0 && res.action == "get") {
                            notificationCenter.postNotificationName(NotificationCenter.paySettingLoaded, res)
                        }
                    }
                }
            }
        })
    }

    /**
     * Mark 30 has no branch in handleWalletResponse, so that call posts nothing and the setting
     * reaches only callback.
     */
    fun getWalletSetting(callback: NotificationCallback?) {
        val req = ApiTypes.HeaderData()
        req.header = 30L
        req.data = BaseReq().toJson()
        FileLog.log("header id = 30  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 30)
                if (response is TLRPC.CaptchaAnswer) {
                    val setting = Gson().fromJson(response.data, WalletSettingRes::class.java)
                    // Called on the reply thread without the UI-thread hop, and not at all when
                    // the response is not a CaptchaAnswer.
                    callback?.onResult(setting)
                }
            }
        })
    }

    /**
     * Returns the cached recharge data stored by loadRechargeRule.
     */
    val accountInfo: AccountInfo?
        get() = rechargeRule

    fun getCachedWallet(): RechargeRule? {
        return walletLimit
    }

    /**
     * Shares header and mark 23 with cancelFingerprintPay, so its success also shows up as
     * paySettingUpdated.
     */
    fun getPayWaySet() {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        req.data = GetPayWaySetReq().toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 23)
            }
        })
    }

    fun requestTransactionConfig() {
        val req = ApiTypes.HeaderData()
        req.header = 35L
        // The current client user id is the only field sent.
        req.data = PayTransReq(userConfig.clientUserId).toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 35)
            }
        })
    }

    /**
     * Success posts walletConfigLoaded with a Payment; failures are silent.
     */
    fun getWalletConfig() {
        val req = ApiTypes.HeaderData()
        req.header = 17L
        req.data = BaseReq().toJson()
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 17)
            }
        })
    }

    /**
     * Unlike receiveTransfer and the others, the message id here cannot be null.
     */
    fun getTransferInfo(msgId: String, transId: String) {
        val req = ApiTypes.HeaderData()
        req.header = 26L
        req.data = TransferInfoReq(msgId, transId).toJson()
        FileLog.log("header id = 26  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 26)
            }
        })
    }

    /**
     * No cached info counts as not blocked; cached info with any status other than 0 counts as
     * blocked.
     */
    fun isWalletBlocked(): Boolean {
        var blocked = false
        if (getCurrentUserInfo() != null) {
            if (getCurrentUserInfo()?.status != 0) {
                blocked = true
            }
        }
        return blocked
    }

    /**
     * Builds the hint shown for a blocked wallet, with the unblock time when one is known. Every
     * occurrence of the literal "un1" is then replaced with the support text.
     */
    fun getBlockedHintText(): CharSequence {
        val limitTime = getCurrentUserInfo()?.limitTime
        // Only an all-digit limitTime counts. "12345" gives 12345.0 and a timed hint; "0", an
        // empty or null value, or text such as "12a" give the plain hint.
        val limit = if (!limitTime.isNullOrEmpty() && Regex("\\d+").matches(limitTime)) limitTime.toDouble() else -1.0
        val text: String = if (limit <= 0.0) {
            LocaleController.getString("WalletBlockedHint", R.string.WalletBlockedHint)
        } else {
            // The original string, not the parsed double, is handed to AndroidUtilities.formatTime
            // together with the localized time format.
            val time = AndroidUtilities.formatTime(limitTime, LocaleController.getString("TimeFormat", R.string.TimeFormat))
            val format = LocaleController.getString("WalletBlockedHintWithTime", R.string.WalletBlockedHintWithTime)
            String.format(format, time)
        }
        val supportText: String = LocaleController.getString("supportText", R.string.supportBotText)
        return text.replace("un1", supportText)
    }

    /**
     * A reply of another type posts bankInfoLoadFailed with no arguments. A transport error posts
     * it with the error code.
     */
    fun getBankInfo(bankCode: String) {
        // Requests a bank's icon record by bank code as a dedicated TL object rather than JSON.
        val req = TlSchema.BankIconTag()
        req.bankcode = bankCode
        connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response != null && error == null) {
                    // Success posts the BankIcon response object itself.
                    if ((response as? TlSchema.BankIcon) != null) {
                        notificationCenter.postNotificationName(NotificationCenter.bankInfoLoaded, response)
                    } else {
                        notificationCenter.postNotificationName(NotificationCenter.bankInfoLoadFailed)
                    }
                } else {
                    notificationCenter.postNotificationName(NotificationCenter.bankInfoLoadFailed, error!!.code)
                    FileLog.d(currentAccount, "error:" + error.code + ":" + error.text)
                }
            }
        }
    }

    /**
     * Turns password-free payments on with the pay password (encrypted, with its key exchange's
     * id) (header 23). Done: closeVerify and paySettingLoaded with the new settings; refused (a
     * wrong password): paySetupResult and walletRequestEnded; no reply: paySetFailed.
     */
    fun sendPaySetup(pubkeyId: Int, pwd: String, pubkey: String) {
        sendPaySet(PayRequestPlain(pubkeyId, pwd, pubkey, payType = "nosecrectpay"))
    }

    /** Turns password-free payments off (header 23), answered as sendPaySetup is. */
    fun sendCancel() {
        sendPaySet(FingerprintPayCancelReq(payType = "nosecrectpay"))
    }

    /**
     * Shared by sendPaySetup and sendCancel. Success is judged by e == 0 together with
     * result.operResult == 0, not by status as the other header-23 handlers do.
     */
    private fun sendPaySet(body: LangRequest) {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        req.data = body.toJson()
        connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response is TLRPC.CaptchaAnswer) {
                    val res = gson.fromJson(response.data, WalletPaySetRes::class.java)
                    if (res.e == 0 && res.result.operResult == 0) {
                        notificationCenter.postNotificationName(NotificationCenter.closeVerify)
                        notificationCenter.postNotificationName(NotificationCenter.paySettingLoaded, res)
                    } else {
                        notificationCenter.postNotificationName(NotificationCenter.paySetupResult, res)
                        notificationCenter.postNotificationName(NotificationCenter.walletRequestEnded)
                    }
                } else {
                    // Also reached for a reply of another type with no error, in which case the
                    // posted text is null.
                    notificationCenter.postNotificationName(NotificationCenter.paySetFailed, error?.text)
                }
            }
        }
    }

    /**
     * Passing null stops record delivery to the previous listener.
     */
    fun setOnRecordListener(listener: RecordListener?) {
        recordListener = listener
    }

    /**
     * Changes the fingerprint-pay setting under header 23. Success posts paySettingUpdated and
     * then fingerprintPaySet with the same result; a refusal posts fingerprintPaySetFailed; a
     * non-CaptchaAnswer reply posts nothing.
     */
    fun setFingerprintPay(type: Int, pwd: String, pubkey: String) {
        val req = ApiTypes.HeaderData()
        req.header = 23L
        req.data = PaySetReq(type, pwd, pubkey).toJson()
        FileLog.log("header id = 23")
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                AndroidUtilities.runOnUIThread {
                    if (response is TLRPC.CaptchaAnswer) {
                        val res = Gson().fromJson(response.data, WalletPaySetRes::class.java)
                        if (res.status == 0) {
                            notificationCenter.postNotificationName(NotificationCenter.paySettingUpdated, res)
                            notificationCenter.postNotificationName(NotificationCenter.fingerprintPaySet, res)
                        } else {
                            notificationCenter.postNotificationName(NotificationCenter.fingerprintPaySetFailed, res)
                        }
                    }
                }
            }
        })
    }

    /**
     * The reply is routed through sendPaymentRequestWithCallback's header-3116000524 branch, which
     * caches the list.
     */
    fun loadPaymentMethods() {
        val req = WalletRequestFactory.create(3116000524L)
        val json = Gson().toJson(Keyid(connectionsManager.authKeyId))
        // The flag 1 comes back in paymentMethodsLoaded and paymentMethodsFailed.
        sendPaymentRequest(req, json, 1)
    }

    /**
     * The password mode is read from WalletPasswordFragment.pwdPayMode at call time; the reply is
     * handled as mark 7.
     */
    fun transferWithPassword(coinType: String, transferToken: String, amount: String, to: Int, pwd: String, pubkeyid: Int) {
        val req = ApiTypes.HeaderData()
        req.header = 7L
        req.data = TransferReq(coinType, transferToken, amount, WalletPasswordFragment.pwdPayMode, to, pwd, pubkeyid = pubkeyid).toJson()
        FileLog.log("header id = 7")
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 7)
            }
        })
    }

    /**
     * The notification is posted before rechargeRule is stored. A listener that calls
     * accountInfo from its handler still sees the previous value.
     */
    fun loadRechargeRule() {
        // Sends the client user id and the auth key id; the reply is read as RechargeArgs.
        val args = ReqRechargeArgs(userConfig.clientUserId, connectionsManager.authKeyId)
        connectionsManager.sendRequest(createRechargeRequest(args)) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response != null && error == null) {
                    val res = response as TlSchema.PrefixedDataHolder
                    // A null body makes Gson return null, which falls to the failure branch with
                    // code -20.
                    val model = gson.fromJson(res.data?.data, RechargeArgs::class.java)
                    if (model != null && isSuccess(model)) {
                        notificationCenter.postNotificationName(NotificationCenter.walletInfoDidLoad, model.data)
                        rechargeRule = model.data
                    } else {
                        // A refusal maps the server code, or -20 when parsing gave nothing, to a
                        // message through WalletUtils.getErrorMsg.
                        notificationCenter.postNotificationName(NotificationCenter.rechargeInfoFailed, WalletUtils.getErrorMsg(model?.code ?: defaultErrorCode))
                    }
                    FileLog.d(currentAccount, "result:" + res.data.data)
                } else {
                    notificationCenter.postNotificationName(
                        NotificationCenter.rechargeInfoFailed,
                        WalletUtils.getErrorMsg(error?.code ?: defaultErrorCode)
                    )
                    FileLog.e(currentAccount, "error: " + error?.code + ':' + error?.text)
                }
            }
        }
    }

    /**
     * The caller builds the whole TransferReq, so this path does not read
     * WalletPasswordFragment.pwdPayMode.
     */
    fun transferWithFingerprint(data: TransferReq) {
        val req = ApiTypes.HeaderData()
        req.header = 7L
        req.data = data.toJson()
        FileLog.log("header id = 7")
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 7)
            }
        })
    }

    /**
     * Same body as receiveTransfer; header 28 selects the return branch.
     */
    fun returnTransfer(msgId: String?, transId: String) {
        val req = ApiTypes.HeaderData()
        req.header = 28L
        req.data = TransferInfoReq(msgId ?: "", transId).toJson()
        FileLog.log("header id = 28  " + req.data.data)
        connectionsManager.sendRequest(req, object : RequestDelegate {
            override fun run(response: TlObject?, error: TLRPC.TL_error?) {
                handleWalletResponse(response, error, 28)
            }
        })
    }

    /**
     * Shares walletInfoDidLoad and rechargeInfoFailed with loadRechargeRule, so receivers must
     * tell RechargeRule from WalletLimit by payload type.
     */
    fun sendLimitQuery() {
        // The second argument selects what the limit query returns; sendFlagQuery sends 16 instead
        // and parses a WithdrawLimit.
        val args = ReqArgsLimit(connectionsManager.authKeyId, 68719476736L)
        connectionsManager.sendRequest(createLimitRequest(args)) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response != null && error == null) {
                    val res = response as TlSchema.PrefixedDataHolder
                    val limitRes = gson.fromJson(res.data?.data, RechargeLimit::class.java)
                    // A null body parses to null, and limitRes?.code is then null, not 0, so the
                    // failure branch runs with code -20.
                    if (limitRes?.code == 0) {
                        notificationCenter.postNotificationName(NotificationCenter.walletInfoDidLoad, limitRes.data)
                        walletLimit = limitRes.data
                        // loadState 0 marks the cached limit as freshly loaded.
                        walletLimit?.loadState = 0
                    } else if (limitRes?.code != 0) {
                        notificationCenter.postNotificationName(
                            NotificationCenter.rechargeInfoFailed,
                            WalletUtils.getErrorMsg(limitRes?.code ?: -20)
                        )
                        // Marks any earlier cached limit as failed without clearing it, so
                        // getCachedWallet still returns stale data with loadState 1.
                        walletLimit?.loadState = 1
                    }
                    FileLog.d(currentAccount, "result:" + res.data.data)
                } else {
                    notificationCenter.postNotificationName(
                        NotificationCenter.rechargeInfoFailed,
                        WalletUtils.getErrorMsg(error?.code ?: -20)
                    )
                    walletLimit?.loadState = 1
                    FileLog.e(currentAccount, "error: " + error?.code + ':' + error?.text)
                }
            }
        }
    }

    /**
     * Uses keystore features from API 23; callers must check the SDK level before calling.
     */
    @RequiresApi(23)
    fun openFingerPay(pwd: String, token: String) {
        var keyPair: KeyPair? = null
        try {
            // Generates a fresh key pair for this exchange; a null pair or an exception ends the
            // setup silently.
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val key = keyPair?.public as BCECPublicKey
        // The public key is sent as the compressed encoding of its elliptic-curve point, in hex.
        val publicKey = Utilities.bytesToHex(key.q.getEncoded(true))
        // Creates the fingerprint key under the current user's alias, then reads its public key as
        // PEM. That PEM is what gets encrypted and sent.
        FingerprintKeyManager.getInstance().generateKey(FingerprintKeyManager.getKeyAlias(userConfig.clientUserId))
        val rsaPubkey = FingerprintKeyManager.getInstance().getPublicKeyPem(FingerprintKeyManager.getKeyAlias(userConfig.clientUserId))
        // The callback runs on the reply thread, hence the UI-thread hop. No reply means no
        // callback and the setup stops silently.
        exchangePublicKey(publicKey, object : NotificationCallback {
            override fun onResult(vararg args: Any?) {
                AndroidUtilities.runOnUIThread {
                    if (args.isNotEmpty()) {
                        val exchgPubKey = args[0] as ExchgPubKey
                        if (exchgPubKey.errno == "ERR_OK") {
                            // Combines the local private key with the server's public key; the
                            // pubkeyid identifies this exchange in the follow-up request.
                            val shareKey = Utilities.computeSharedKey(keyPair!!.private, exchgPubKey.data.publickey)
                            val pubkeyid = exchgPubKey.data.pubkeyid
                            // The 16-byte minimum matches the key and IV slices in encryptPwd and
                            // encryptPubKey; a shorter or null key ends the setup silently.
                            if (shareKey != null && shareKey.size >= 16) {
                                val encryptedPwd = encryptPwd(pwd, shareKey)
                                // The token passed to openFingerPay is forwarded unchanged; the
                                // reply to this last step is ignored.
                                modifyFingerprintPay(pubkeyid, encryptedPwd, encryptPubKey(rsaPubkey, shareKey), token)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Loads the withdraw flags with the shared limit request. Nothing is cached; observers get
     * withdrawFlagsLoaded or withdrawFlagsLoadFailed.
     */
    fun sendFlagQuery() {
        val args = ReqArgsLimit(connectionsManager.authKeyId, 16L)
        connectionsManager.sendRequest(createLimitRequest(args)) { response, error ->
            AndroidUtilities.runOnUIThread {
                if (response != null && error == null) {
                    // Both the safe cast and the safe calls let an unexpected reply type reach
                    // Gson as null. The parse result is then null, and failure is reported with
                    // code -20.
                    val res = response as? TlSchema.PrefixedDataHolder
                    val limitRes = gson.fromJson(res?.data?.data, WithdrawLimit::class.java)
                    if (limitRes?.code == 0) {
                        notificationCenter.postNotificationName(NotificationCenter.withdrawFlagsLoaded, limitRes.data)
                    } else if (limitRes?.code != 0) {
                        notificationCenter.postNotificationName(
                            NotificationCenter.withdrawFlagsLoadFailed,
                            WalletUtils.getErrorMsg(limitRes?.code ?: -20)
                        )
                    }
                    FileLog.d(currentAccount, "result:" + res?.data?.data)
                } else {
                    notificationCenter.postNotificationName(
                        NotificationCenter.withdrawFlagsLoadFailed,
                        WalletUtils.getErrorMsg(error?.code ?: -20)
                    )
                    FileLog.e(currentAccount, "error: " + error?.code + ':' + error?.text)
                }
            }
        }
    }

    /**
     * Whether the wallet can be used: posts walletStateChecked with (ready, updating), ready when
     * the account's wallet is activated (its pay password set); no update is ever under way here.
     */
    fun checkWalletState() {
        notificationCenter.postNotificationName(NotificationCenter.walletStateChecked, userConfig.isWalletActivated(), false)
    }

    /**
     * Loads the receive-money QR code info (header 19): the wallet's guid, user name, the coins it
     * takes and the ledger address. The callback gets a QrCodeInfoRes; a failed request gives one
     * with e -1 and the error text as its message.
     */
    fun getCollectQrCodeInfo(callback: NotificationCallback) {
        val req = ApiTypes.HeaderData()
        req.header = 19L
        // The request carries only LangRequest's own fields.
        req.data = org.welnovel.ui.wallet.model.LangRequest().toJson()
        connectionsManager.sendRequest(req) { response, error ->
            val res = if (error == null && response is TLRPC.CaptchaAnswer) {
                gson.fromJson(response.data, org.welnovel.ui.wallet.model.QrCodeInfoRes::class.java)
            } else {
                org.welnovel.ui.wallet.model.QrCodeInfoRes().also {
                    it.e = -1
                    it.message = error?.text ?: ""
                }
            }
            // Called on the reply thread for success and failure alike, without a UI-thread hop.
            callback.onResult(res)
        }
    }

    // ---- Wallet home, chat transfers and guaranteed trades: members their screens call ----

    /** Forgets the user-info cached for the current user (the wallet home drops it when it closes). */
    fun clearWalletInfo() {
        walletsByAccount.remove(userConfig.clientUserId)
    }

    /**
     * Loads what a transfer to a chat user may use (header 25): the coins with their balance and
     * limits, the transfer token the transfer sends back, whether the pay password is set.
     * walletTransferConfigLoaded carries the TransferConfigRes, walletRequestFailed the message of a
     * refusal or a failed request.
     */
    fun getTransferConfig() {
        val req = ApiTypes.HeaderData()
        req.header = TRANSFER_CONFIG_HEADER
        req.data = BaseReq().toJson()
        connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                // A reply of another type, or no reply, leaves res null. The failure message then
                // falls back to the error text and finally to an empty string.
                val res = (response as? TLRPC.CaptchaAnswer)?.let { gson.fromJson(it.data, TransferConfigRes::class.java) }
                if (res != null && res.status == 0) {
                    notificationCenter.postNotificationName(NotificationCenter.walletTransferConfigLoaded, res)
                } else {
                    notificationCenter.postNotificationName(NotificationCenter.walletRequestFailed, res?.message ?: error?.text ?: "")
                }
            }
        }
    }

    /**
     * Cancels a guaranteed trade its starter made (header 37): cancelTransactionSuccess, or
     * cancelTransactionFailed with the message.
     */
    fun cancelTransaction(data: CancelTransacationReqData) {
        val req = ApiTypes.HeaderData()
        req.header = CANCEL_TRANSACTION_HEADER
        req.data = data.toJson()
        connectionsManager.sendRequest(req) { response, error ->
            AndroidUtilities.runOnUIThread {
                // The reply parses as ErrorInfoRes, the same model branch 27 uses, but is handled
                // here instead of in handleWalletResponse.
                val res = (response as? TLRPC.CaptchaAnswer)?.let { gson.fromJson(it.data, ErrorInfoRes::class.java) }
                if (res != null && res.status == 0) {
                    notificationCenter.postNotificationName(NotificationCenter.cancelTransactionSuccess, res)
                } else {
                    notificationCenter.postNotificationName(NotificationCenter.cancelTransactionFailed, res?.message ?: error?.text ?: "")
                }
            }
        }
    }

    /**
     * Whether the pay password and the pay e-mail are set, from the wallet's main info (header 6):
     * the callback gets a RpmNotificationInfo.GetRpmResultJsonData_v2, or no argument when the info
     * can't be loaded.
     */
    fun requestRpmResult(callback: NotificationCallback) {
        // The callback receives true for each flag when password_state is 1 and when email_state
        // is non-empty; the two trailing lambdas are empty.
        fetchMainInfo(currentAccount, { info ->
            callback.onResult(RpmNotificationInfo.GetRpmResultJsonData_v2(info.password_state == 1, info.email_state.isNotEmpty()))
        }, { callback.onResult() }, {}, {})
    }

    // ---- end of the wallet home's members ----

    interface RecordListener {
        /**
         * Called on the reply thread from the header-1660474302 branch, before the matching
         * notification is posted.
         */
        fun onData(data: RecordListData)
    }

    /**
     * Each header constant is sent as a request header and also passed as the handleWalletResponse
     * mark that selects the reply branch.
     */
    companion object {
        /**
         * Same value as the header requestPayConfig and getPayConfig send as a literal.
         */
        const val  RATE_HEADER = 22L
        const val EXCHANGE_HEADER = 36L
        const val PAY_INFO_HEADER = 38L
        const val TX_DETAIL_HEADER = 39L
        const val WITHDRAW_HEADER = 40L
        const val ORDER_RECORD_HEADER = 44L
        const val TRANSFER_CONFIG_HEADER = 25L
        const val CANCEL_TRANSACTION_HEADER = 37L

        /**
         * Holds one manager per account index; only indexes 0 to 4 fit, and any other index throws
         * on access.
         */
        private val instances: Array<WalletRequestManager?> = arrayOfNulls<WalletRequestManager>(5)
        /**
         * Double-checked creation: the unsynchronized read handles the common case, and the second
         * read under the lock stops two threads from creating separate managers for one index.
         */
        fun getInstance(num: Int): WalletRequestManager {
            var localInstance: WalletRequestManager? = instances[num]
            if (localInstance == null) {
                synchronized(this) {
                    localInstance = instances[num]
                    if (localInstance == null) {
                        localInstance = WalletRequestManager(num)
                        instances[num] = localInstance
                    }
                }
            }
            // After the block localInstance always holds either the existing or the newly stored
            // manager, so the !! cannot fail here.
            return localInstance!!

        }
    }
}
