/*
 * Fetches a verification image over HTTP and sends a phone sign-in code request, and reports both
 * results on the UI thread. An image load is posted to its own DispatchQueue, fetched with the
 * shared OkHttp client, then decoded and passed to a DownloadDelegate on the UI thread as one
 * onSuccess or onError. A code request is a SendCodeRequest. Its flash-call flag depends on SIM
 * state, phone type, beta build, READ_PHONE_STATE and the device's own number. It can also carry a
 * captcha token with a JSON slider answer. The result goes out as SEND_CODE_RESULT on the
 * NotificationCenter of the same account index.
 */
package org.welnovel.ui.verification

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.google.gson.Gson
import model.ExtraData
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.okhttp.HttpMethod
import org.welnovel.messenger.okhttp.OkHttpHelper
import org.welnovel.messenger.okhttp.builder.RequestBuilder2
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes

class PhoneVerifyHelper {

    companion object {

        /**
         * The holder object is initialised on first access, so the shared instance is created on
         * the first getInstance call.
         */
        private object SingletonHolder {
            val helper = PhoneVerifyHelper()
        }

        fun getInstance() = SingletonHolder.helper
    }

    interface DownloadDelegate {

        fun onSuccess(bitmap: Bitmap)

        fun onError()
    }

    /**
     * Downloads are posted here so that the blocking execute() call in downloadImage runs off the
     * calling thread.
     */
    private val imageQueue = DispatchQueue("loadVerifyImage")

    fun loadVerifyImage(url: String?, downloadDelegate: DownloadDelegate) {
        imageQueue.postRunnable {
            downloadImage(url, downloadDelegate)
        }
    }

    /**
     * The HTTP status is not checked, so any body goes on to decoding. A body that is not an image
     * ends in onError through a null bitmap.
     */
    private fun downloadImage(url: String?, downloadDelegate: DownloadDelegate) {
        try {
            val requestBuilder2 = RequestBuilder2()
            requestBuilder2.setMethod(HttpMethod.GET)
            requestBuilder2.setUrl(url)
            val build = OkHttpHelper.createRequest(requestBuilder2).build()
            val response = OkHttpHelper.getInstance(null).getOkHttpClient().newCall(build).execute()
            // The bytes are read here on the worker thread, so the UI-thread step only decodes.
            val body = response.body?.bytes()
            AndroidUtilities.runOnUIThread {
                decodeAndDeliver(body, downloadDelegate)
            }
        } catch (e: Exception) {
            AndroidUtilities.runOnUIThread {
                notifyFailure(downloadDelegate)
            }
        }

    }

    /**
     * There are three cases. A null body gives onError. Bytes that BitmapFactory cannot decode
     * return null and also give onError. Only a decoded bitmap reaches onSuccess.
     */
    private fun decodeAndDeliver(body: ByteArray?, downloadDelegate: DownloadDelegate) {
        if (body != null) {
            val bitmap = BitmapFactory.decodeByteArray(body, 0, body.size)
            if (bitmap != null) {
                downloadDelegate.onSuccess(bitmap)
            } else {
                downloadDelegate.onError()
            }
        } else {
            downloadDelegate.onError()
        }

    }

    private fun notifyFailure(downloadDelegate: DownloadDelegate) {
        downloadDelegate.onError()
    }

    /**
     * A first attempt has no captcha: a null token and 0f, so no captcha fields are set.
     */
    fun sendCode(i: Int, activity: Activity, phone: String) {
        sendPhoneCode(i, activity, phone, null, 0f)
    }
    
    /**
     * The index i picks the account for both ConnectionsManager and NotificationCenter, so the
     * reply reaches that account's observers.
     */
    fun sendPhoneCode(i: Int, activity: Activity, phone: String, captchaToken: String?, captchaAnswerX: Float) {

        val telephonyManager =
                ApplicationLoader.appContext.getSystemService(
                        Context.TELEPHONY_SERVICE) as TelephonyManager

        val simState = telephonyManager.simState
        var allowCall: Boolean
        // A flash call first needs a SIM present and a phone radio.
        allowCall = simState != TelephonyManager.SIM_STATE_ABSENT && telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE
        if (allowCall) {
            // Flash calls are then turned off for beta builds or when READ_PHONE_STATE is not
            // granted. The line1Number read below happens only after this check passes.
            allowCall = !(BuildInfo.IS_BETA || activity.checkSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        }

        ConnectionsManager.getInstance(i).cleanup()

        val req = TlTypes.SendCodeRequest()
        req.api_hash = BuildInfo.CHECKSUM_A
        req.api_id = BuildInfo.LEGACY_BUILD_CODE
        req.phone_number = phone
        req.allow_flashcall = allowCall

        if (allowCall) {
            try {
                // Flash calls are only allowed when the device's own number matches the requested phone
                val number = telephonyManager.line1Number
                if (!TextUtils.isEmpty(number)) {
                    // A match either way keeps the flash call: phone "861234" with device number
                    // "1234" is true. Device number "5678" gives false, and that turns
                    // allow_flashcall off.
                    req.current_number = phone!!.contains(number) || number.contains(phone)
                    if (!req.current_number) {
                        req.allow_flashcall = false
                    }
                } else {
                    // With no readable device number, allow_flashcall keeps its earlier value and
                    // only current_number is false.
                    req.current_number = false
                }
            } catch (e: Exception) {
                req.allow_flashcall = false
                FileLog.error(e)
            }

        }

        // Captcha fields are attached only for a non-null, non-empty token.
        if (!TextUtils.isEmpty(captchaToken)) {
            req.captcha_token = captchaToken

            val upSliderData = UpSliderData(captchaAnswerX)
            val captchaAnswer = TLRPC.CaptchaAnswer()
            // Gson writes the single field x, so captchaAnswerX 123.5 becomes {"x":123.5}.
            captchaAnswer.data = Gson().toJson(upSliderData)
            req.captcha_answer = captchaAnswer
        }

        // The reply callback is not assumed to run on the UI thread, so postSendCodeResult moves
        // it there.
        ConnectionsManager.getInstance(i).sendRequest(req, { response, error ->
            postSendCodeResult(i, response, error)
        }, 11)
    }

    private fun postSendCodeResult(i: Int, response: TlObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread { applySendCodeResult(error, i, response) }
    }

    /**
     * Success and error use the same notification name. Observers tell them apart by the argument,
     * a TlObject or a TL_error.
     */
    private fun applySendCodeResult(error: TLRPC.TL_error?, i: Int, response: TlObject?) {
        if (error == null) {
            NotificationCenter.getInstance(i)
                    .postNotificationName(NotificationCenter.SEND_CODE_RESULT, response)
        } else {
            NotificationCenter.getInstance(i)
                    .postNotificationName(NotificationCenter.SEND_CODE_RESULT, error)
        }
    }


    /**
     * This is the slider answer that sendPhoneCode serialises into CaptchaAnswer.data.
     */
    data class UpSliderData(
            val x: Float
    ) : ExtraData
}
