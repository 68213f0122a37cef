/*
 * Coordinates registration verification: it sends phone or email code requests, checks captcha
 * answers and downloads captcha images. Requests go through ConnectionsManager for the given
 * account. Code-request results are posted on the UI thread as NotificationCenter.sendCodeResult,
 * carrying either the response or the TL_error, while captcha checks hand the raw result to a
 * caller lambda. Images are fetched one at a time on a dedicated DispatchQueue, and the decoded
 * result returns on the UI thread through ImageDownloadCallback.
 */
package org.welnovel.ui.registeverify

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import extras.ExtraData
import okhttp3.ResponseBody
import org.welnovel.logstatistic.TimeLogEntry
import org.welnovel.logstatistic.TimeLogger
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.okhttp.HttpMethod
import org.welnovel.messenger.okhttp.OkHttpHelper
import org.welnovel.messenger.okhttp.builder.RequestBuilder2
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.tgnet.ApiTypes

/**
 * A single process-wide instance, created by the holder object on the first getInstance call.
 */
@SuppressLint("StaticFieldLeak")
class RegisterVerifyManager private constructor() {

    companion object {
        @JvmStatic
        fun getInstance(): RegisterVerifyManager = SingletonHolder.instance

        private object SingletonHolder {
            val instance = RegisterVerifyManager()
        }
    }

    /**
     * Extra payload that carries one horizontal coordinate, x.
     */
    data class UpSliderData(val x: Float) : ExtraData
    /**
     * A single worker queue, so image downloads run one after another off the UI thread and a slow
     * fetch delays the next one.
     */
    private val verifyImageLoader = DispatchQueue("loadVerifyImage")

    /**
     * Passes the result to the caller unchanged, on whatever thread ConnectionsManager delivers
     * it; nothing here switches to the UI thread.
     */
    private fun notifyCallback(
        callback: (TlObject?, TLRPC.TL_error?) -> Unit,
        response: TlObject?,
        error: TLRPC.TL_error?
    ) {
        callback(response, error)
    }

    /**
     * Sends the answer for the captcha identified by token, with check_type passed through as
     * given. The callback receives the response and the error, either of which may be null.
     */
    fun checkCaptcha(
        currentAccount: Int, token: String, check_type: Int, answer: String,
        callback: (TlObject?, TLRPC.TL_error?) -> Unit
    ) {
        val req = ApiTypes.CaptchaCheckRequest()
        req.captcha_token = token
        req.check_type = check_type
        req.captcha_answer = TLRPC.CaptchaAnswer()
        req.captcha_answer.data = answer
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, { response, error ->
            notifyCallback(callback, response, error)
        }, 8)
    }

    /**
     * Returns at once; later the callback gets exactly one onSuccess or onFailure, always on the
     * UI thread.
     */
    fun loadVerifyImage(url: String?, downLoadDelegate: ImageDownloadCallback) {
        verifyImageLoader.postRunnable {
            downloadImage(url, downLoadDelegate)
        }

    }

    private fun downloadImage(url: String?, downLoadDelegate: ImageDownloadCallback) {
        try {
            val builder = RequestBuilder2()
            builder.method(HttpMethod.GET)
            builder.url(url)
            val request = OkHttpHelper.createRequest(builder).build()
            // The blocking execute runs on verifyImageLoader's thread, not the UI thread. A null
            // body leads to null bytes, which deliverImage reports as failure.
            val response: ResponseBody? = OkHttpHelper.getInstance(null).getOkHttpClient().newCall(request).execute().body
            // The body is read fully on the worker thread, so only the byte array crosses to the
            // UI thread.
            val imageBytes = response?.bytes()
            AndroidUtilities.runOnUIThread {
                deliverImage(imageBytes, downLoadDelegate)
            }

        } catch (e: Exception) {
            AndroidUtilities.runOnUIThread {
                deliverImageError(downLoadDelegate)
            }
        }
    }

    /**
     * Decoding happens here on the UI thread. Both null bytes and data that BitmapFactory cannot
     * decode lead to onFailure.
     */
    private fun deliverImage(imageBytes: ByteArray?, downLoadDelegate: ImageDownloadCallback) {
        if (imageBytes != null) {
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            if (bitmap != null) {
                downLoadDelegate.onSuccess(bitmap)
            } else {
                downLoadDelegate.onFailure()
            }
        } else {
            downLoadDelegate.onFailure()
        }


    }
    private fun deliverImageError(downLoadDelegate: ImageDownloadCallback) {
        downLoadDelegate.onFailure()
    }


    /**
     * provide phone number to server and request a verification code.
     */
    fun sendPhoneCode(account: Int, phone: String) {
        requestPhoneCode(account, phone, null, null)
    }

    /**
     * Always starts with for_sign_in false; handleEmailResponse may reissue the request with true.
     */
    fun sendEmailCode(account: Int, email: String, captcha_token: String?, captcha_answer: String?) {
        requestEmailCode(account, email, captcha_token, captcha_answer, false)
    }

    fun requestEmailCode(
        account: Int, email: String, captcha_token: String?, data: String?,
        for_sign_in: Boolean
    ) {
        // The account's connection state is cleaned up before each new email code request is
        // built.
        ConnectionsManager.getInstance(account).cleanup()
        val req = TlTypes.SendEmailCodeRequest()
        req.email = email
        req.api_hash = BuildInfo.CHECKSUM_A
        req.api_id = BuildInfo.LEGACY_BUILD_CODE
        req.for_sign_in = for_sign_in
        // Captcha fields are attached only when the token is non-empty, and in that case data is
        // copied even if it is null.
        if (!TextUtils.isEmpty(captcha_token)) {
            req.captcha_token = captcha_token
            req.captcha_answer = TLRPC.CaptchaAnswer()
            req.captcha_answer.data = data
        }


        // Passes this manager along so the handler can reissue the request with a corrected
        // for_sign_in.
        ConnectionsManager.getInstance(account).sendRequest(req, { response, error ->
            handleEmailResponse(for_sign_in, this, account, email, captcha_token, data, response, error)

        }, 11)
    }

    /**
     * provide phone number to server and request a verify code.
     */
    fun requestPhoneCode(
        account: Int, phone: String, captcha_token: String?, data: String?
    ) {
        // As with email, cleanup runs before the phone code request is built.
        ConnectionsManager.getInstance(account).cleanup()
        val req = TlTypes.SendCodeRequest()
        req.api_hash = BuildInfo.CHECKSUM_A
        req.api_id = BuildInfo.LEGACY_BUILD_CODE
        req.phone_number = phone
        req.allow_flashcall = false

        // Same rule as email: captcha fields are attached only when the token is non-empty.
        if (!TextUtils.isEmpty(captcha_token)) {
            req.captcha_token = captcha_token
            req.captcha_answer = TLRPC.CaptchaAnswer()
            req.captcha_answer.data = data
        }

        ConnectionsManager.getInstance(account).sendRequest(req, { response, error ->
            handlePhoneResponse(account, response, error)

        }, 11)
    }

    /**
     * Runs on the UI thread. An EmptyVariant response carries phone_registered, and if that
     * differs from for_sign_in the request is resent with that value and nothing is posted. For
     * example, sendEmailCode sends false and the server answers true, so a second request with
     * true follows; if that answer also reports true, the flags match and nothing further happens.
     * Any other response is posted as sendCodeResult, or the error is posted instead.
     */
    private fun handleEmailResponse(
        for_sign_in: Boolean, callback: RegisterVerifyManager, account: Int, email: String,
        captchaToken: String?, captchaAnswer: String?, response: TlObject?, error: TLRPC.TL_error?
    ) {
        AndroidUtilities.runOnUIThread {
            if (response is TlTypes.EmptyVariant) {
                val result = response.phone_registered
                if (result != for_sign_in) {
                    // repeat request
                    callback.requestEmailCode(account, email, captchaToken, captchaAnswer, result)
                }

            } else {
                if (error == null) {
                    NotificationCenter.getInstance(account)
                        .postNotificationName(NotificationCenter.sendCodeResult, response)
                } else {
                    // Errors are logged, with the request's constructor id and the error text,
                    // only on the registration path.
                    if (!for_sign_in) {
                        TimeLogger.log(
                            TimeLogEntry(
                                ConnectionsManager.getInstance(account).getCurrentTime(),
                                "${TlTypes.SendEmailCodeRequest.constructorId} ${error.text}"
                            )
                        )
                    }
                    NotificationCenter.getInstance(account)
                        .postNotificationName(NotificationCenter.sendCodeResult, error)
                }
            }
        }


    }


    /**
     * Phone results are never retried: they always produce one sendCodeResult notification on the
     * UI thread, carrying either the response or the error.
     */
    private fun handlePhoneResponse(
        account: Int,
        response: TlObject?,
        error: TLRPC.TL_error?
    ) {
        AndroidUtilities.runOnUIThread {
            if (error == null) {
                NotificationCenter.getInstance(account).postNotificationName(
                    NotificationCenter.sendCodeResult, response
                )
            } else {
                NotificationCenter.getInstance(account).postNotificationName(
                    NotificationCenter.sendCodeResult, error
                )
            }
        }

    }
    
    /**
     * Events of the verification flow, from code requests through captcha handling to
     * authorization.
     */
    interface RegisterCallback {

        /**
         * got "go next verify" from server
         */
        fun onCodeSendRequested(sendcode: TlTypes.SentCodeWithCaptcha)

        /**
         * got verify code type(sms, captcha or others) from server
         */
        fun onCodeSent(sentCode: TlTypes.EmptyVariant, account: String, token: String, answer: String)

        fun onAuthorizationReceived(authorization: TLRPC.AuthResult)

        /**
         * wrong verify code, failed to sign in
         */
        fun onAuthorizationError(authorization: TLRPC.AuthResult)


        /**
         *  got captcha verify data from server(base64), and client have no data about it
         */
        fun onCaptchaInfo(captchaInfo: ApiTypes.CaptchaInfo)

        /**
         * captcha answer error, client can check captcha again with server or not retry
         */
        fun onCaptchaError(error: TLRPC.TL_error?)

        /**
         * captcha verify always fail in 1 or 3 times, server send a new captcha, it depends on server rule
          */
        fun onCaptchaRetry()

        /**
         * Reports a captcha answer together with the token of the captcha it belongs to.
         */
        fun onCaptchaAnswered(answer: String, token: String)

        fun onCaptchaCancelled()
    }

    /**
     * RegisterCallback dummy class
     */

    open class EmptyRegisterCallback : RegisterCallback {
        /**
         * Every method in this class is a no-op, so a subclass overrides only the events it
         * handles.
         */
        override fun onCaptchaCancelled() {
        }

        override fun onCodeSendRequested(sendcode: TlTypes.SentCodeWithCaptcha) {

        }

        override fun onCodeSent(sentCode: TlTypes.EmptyVariant, account: String, token: String, answer: String) {

        }

        override fun onAuthorizationReceived(authorization: TLRPC.AuthResult) {

        }

        override fun onAuthorizationError(authorization: TLRPC.AuthResult) {

        }

        override fun onCaptchaInfo(captchaInfo: ApiTypes.CaptchaInfo) {

        }

        override fun onCaptchaError(error: TLRPC.TL_error?) {

        }

        override fun onCaptchaRetry() {

        }

        override fun onCaptchaAnswered(answer: String, token: String) {

        }

    }

    /**
     * Receives the outcome of loadVerifyImage on the UI thread; onSuccess is given only a
     * successfully decoded, non-null bitmap.
     */
    interface ImageDownloadCallback {

        fun onSuccess(bitmap: Bitmap )

        fun onFailure()
    }
}
