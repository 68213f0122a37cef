/*
 * Runs OAuth network calls off the calling thread and reports each outcome through the account's
 * NotificationCenter. The public instance methods post work onto the "oauth" DispatchQueue, or
 * start a new Thread for avatar images. Each then calls a private companion function that makes a
 * blocking OkHttp request, parses the body into a model and hops to the UI thread to post one
 * notification. The post sits in a finally block, so a notification also follows a failed request,
 * carrying a model parsed from the unchanged default body. The only state is the queue, and the
 * single instance comes from SingletonHolder through getInstance.
 */
package org.welnovel.ui.oauth

import android.graphics.BitmapFactory
import java.io.InputStream
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.okhttp.HttpMethod
import org.welnovel.messenger.okhttp.OkHttpHelper
import org.welnovel.messenger.okhttp.RequestHeaders
import org.welnovel.messenger.okhttp.RequestParams
import org.welnovel.messenger.okhttp.builder.RequestBuilder2
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.oauth.model.AuthToken
import org.welnovel.ui.oauth.model.OAuthModels

class OAuthManager private constructor() {

    /**
     * Token, authorization and client-info requests run as runnables on this queue rather than on
     * the caller's thread; it is public, so other code can post onto it as well.
     */
    val taskQueue = DispatchQueue("oauth")

    /**
     * Returns at once; the token arrives later as oauthTokenLoaded together with
     * applyAuth.clientId and upUser.
     */
    fun applyAuthAsync(account: Int, applyAuth: OAuthModels.ApplyAuth, openId: Int, upUser: Boolean) =
        taskQueue.postRunnable  { fetchAuthToken(applyAuth, openId, account, upUser) }

    /**
     * Overload that passes upUser = false.
     */
    fun authorize(account: Int, thirdPartyClient: OAuthModels.ThirdPartyClient?) = authorize(account, thirdPartyClient, false)

    /**
     * Returns at once; the result arrives as oauthApplyAuthLoaded carrying upUser unchanged.
     */
    fun authorize(account: Int, thirdPartyClient: OAuthModels.ThirdPartyClient?, upUser: Boolean) =
        taskQueue.postRunnable  { fetchAuthorization(thirdPartyClient, account, upUser) }

    fun loadBitmapAsync(account: Int, url: String?) {
        // Each call starts its own thread instead of using taskQueue, so image downloads do not
        // wait behind queued OAuth requests and several can run at the same time.
        val thread = Thread {
            downloadBitmap(url, account)
        }
        thread.start()
    }

    /**
     * Takes (account, clientId) and forwards with upUser = false; the lambda in
     * fetchThirdPartyClientAsync resolves to the three-argument companion function of the same
     * name, whose arguments come in a different order.
     */
    fun fetchThirdPartyClient(account: Int, clientId: String) = fetchThirdPartyClientAsync(account, clientId, false)

    fun fetchThirdPartyClientAsync(account: Int, clientId: String, upUser: Boolean) =
        taskQueue.postRunnable  { fetchThirdPartyClient(clientId, account, upUser) }

    companion object {
        /**
         * These result codes are private constants, exposed read-only through the getters below.
         */
        private val CODE_NONE = 0
        private val CODE_BITMAP = 101
        private val CODE_AUTH_TOKEN = 701
        private val CODE_APPLY_AUTH = 702
        private val CODE_THIRD_PARTY = 703

        /**
         * SingletonHolder is a Kotlin object, so its instance is created once, on first access,
         * during JVM class initialization.
         */
        fun getInstance() = SingletonHolder.instance

        public val CodeNone: Int
            get() = CODE_NONE

        // bitmap结果code
        public val CodeBitmap: Int
            get() = CODE_BITMAP

        // auth token结果code
        public val authTokenCode: Int
            get() {
                return CODE_AUTH_TOKEN
            }

        // apply auth结果code
        public val applyAuthCode: Int
            get() = CODE_APPLY_AUTH

        // third party结果code
        public val thirdPartyCode: Int
            get() = CODE_THIRD_PARTY

        /**
         * Runs on taskQueue. It POSTs session_id and open_id to the token URL and posts one
         * oauthTokenLoaded whatever the outcome.
         */
        private fun fetchAuthToken(applyAuth: OAuthModels.ApplyAuth, openId: Int, account: Int, upUser: Boolean) {
            var jsonResult = ""
            try {
                val st = UrlConfig.getInstance().getTokenUrl()
                val builder1 = RequestBuilder2()
                builder1.method(HttpMethod.POST)
                builder1.url(st)
                val params = RequestParams()
                params.put("session_id", applyAuth.sessionId)
                params.put("open_id", openId)
                builder1.params(params)
                // execute() is synchronous and blocks the queue thread until the server replies or
                // the call throws.
                val rsp = OkHttpHelper.getInstance(null).getClient().newCall(OkHttpHelper.buildRequest(builder1).build()).execute()
                if (rsp.isSuccessful) {
                    try {
                        // A null body throws here, and the empty inner catch keeps jsonResult at
                        // its default without a stack trace.
                        jsonResult = rsp.body!!.string()
                    } catch (e: Exception) {
                    }
                } else rsp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs in finally, so exactly one oauthTokenLoaded is posted per call, even
                // after a network error, a non-2xx reply or an unreadable body; the parse then
                // sees the unchanged default, so listeners must cope with an unfilled AuthToken.
                val authToken = AuthToken().parse(jsonResult) as AuthToken
                AndroidUtilities.runOnUIThread(Runnable{ notifyAuthToken(account, authToken, applyAuth, upUser) })
            }
        }

        /**
         * Runs on the UI thread. Listeners receive the parsed token, the client id taken from the
         * request's ApplyAuth, and upUser.
         */
        private fun notifyAuthToken(account: Int, authToken: AuthToken, applyAuth: OAuthModels.ApplyAuth, upUser: Boolean) {
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.oauthTokenLoaded, authToken, applyAuth.clientId, upUser)
        }

        /**
         * Runs on taskQueue. It POSTs an implicit-style authorization request (response_type
         * token, client id, redirect URI, fixed state "1") and posts one oauthApplyAuthLoaded for
         * every call.
         */
        private fun fetchAuthorization(thirdPartyClient: OAuthModels.ThirdPartyClient?, account: Int, upUser: Boolean) {
            var jsonResult = ""
            try {
                val strUrl = UrlConfig.getInstance().getAuthorizeUrl()
                val builder1 = RequestBuilder2()
                builder1.method(HttpMethod.POST)
                builder1.url(strUrl)
                val params = RequestParams()
                params.put("response_type", "token")
                // A null thirdPartyClient throws here; the catch below absorbs it and the finally
                // block still posts oauthApplyAuthLoaded.
                params.put("client_id", thirdPartyClient!!.clientId)
                params.put("redirect_uri", thirdPartyClient.redirectUri)
                params.put("state", "1")
                builder1.params(params)
                val rsp = OkHttpHelper.getInstance(null).getClient().newCall(OkHttpHelper.buildRequest(builder1).build()).execute()
                // A failed status closes the response to release the connection, while string() on
                // the success path reads and closes the body itself.
                if (rsp.isSuccessful) {
                    try {
                        jsonResult = rsp.body!!.string()
                    } catch (e: Exception) {
                    }
                } else rsp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // On any failure, parse gets the unchanged default, so listeners must check the
                // returned ApplyAuth before using it.
                val applyAuth =
                    OAuthModels.ApplyAuth().parse(jsonResult) as OAuthModels.ApplyAuth
                AndroidUtilities.runOnUIThread(Runnable{ notifyAuthorization(account, applyAuth, upUser) })
            }
        }

        private fun notifyAuthorization(account: Int, applyAuth: OAuthModels.ApplyAuth, upUser: Boolean) =
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.oauthApplyAuthLoaded, applyAuth, upUser)

        /**
         * bitmap stays null unless the download and decode both succeed, so a null in
         * oauthAvatarLoaded signals any failure.
         */
        private fun downloadBitmap(url: String?, account: Int) {
            var bitmap: Any? = null
            try {
                val builder1 = RequestBuilder2()
                builder1.method(HttpMethod.GET)
                builder1.url(url)
                val rsp = OkHttpHelper.getInstance(null).getClient().newCall(OkHttpHelper.buildGetRequest(builder1).build()).execute()
                if (rsp.isSuccessful) {
                    var inputStream: InputStream? = null
                    try {
                        inputStream = rsp.body!!.byteStream()
                        // decodeStream returns null for data it cannot decode; the !! on the next
                        // line then throws, the empty catch swallows it, and bitmap stays null.
                        val decoded: Any? = BitmapFactory.decodeStream(inputStream)
                        bitmap = decoded!!
                    } catch (e: Exception) {
                    } finally {
                        // Closing the byte stream also closes the response body on the success
                        // path.
                        inputStream?.close()
                    }
                } else rsp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Posted in finally, so exactly one oauthAvatarLoaded follows each loadBitmapAsync
                // call.
                AndroidUtilities.runOnUIThread(Runnable{ notifyBitmap(account, bitmap) })
            }
        }

        private fun notifyBitmap(account: Int, bitmap: Any?) =
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.oauthAvatarLoaded, bitmap)

        /**
         * Runs on taskQueue. It GETs client details localized to the current language and posts
         * one oauthClientInfoLoaded per call.
         */
        private fun fetchThirdPartyClient(clientId: String, account: Int, upUser: Boolean) {
            var jsonResult = ""
            val langInfo = LocaleController.getInstance().getCurrentLocaleInfo()
            // With no current locale info the language is empty, so the URL ends in "?lang=" with
            // no value.
            val language: String = if (langInfo != null) LocaleController.getInstance().getCurrentLocaleInfo().shortName else ""
            try {
                val builder1 = RequestBuilder2()
                builder1.method(HttpMethod.GET)
                // clientId is joined without encoding: client "abc" with language "en" gives
                // getClientInfoUrl() + "abc?lang=en".
                builder1.url(
                    UrlConfig.getInstance().getClientInfoUrl() + clientId + "?lang=" + language
                )
                builder1.headers(RequestHeaders())
                val rsp = OkHttpHelper.getInstance(null).getClient().newCall(OkHttpHelper.buildGetRequest(builder1).build()).execute()
                if (rsp.isSuccessful) {
                    try {
                        jsonResult = rsp.body!!.string()
                    } catch (e: Exception) {
                    }
                } else rsp.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Parsed in finally, so a failed request still yields a ThirdPartyClient, built
                // from the default body.
                val thirdPartyClient =
                    OAuthModels.ThirdPartyClient().parse(jsonResult) as OAuthModels.ThirdPartyClient
                AndroidUtilities.runOnUIThread(Runnable{ notifyThirdPartyClient(account, thirdPartyClient, clientId, upUser) })
            }
        }

        /**
         * The requested clientId is sent beside the parsed model, so listeners can match a reply
         * to its request even when parsing gave an empty model.
         */
        private fun notifyThirdPartyClient(account: Int, thirdPartyClient: OAuthModels.ThirdPartyClient, clientId: String, upUser: Boolean) =
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.oauthClientInfoLoaded, thirdPartyClient, clientId, upUser)
    }

    /**
     * Holds the instance that getInstance returns; the private constructor leaves this as the only
     * place an OAuthManager is created.
     */
    private object SingletonHolder {
        val instance = OAuthManager()
    }

    /**
     * Same as applyAuthAsync with upUser = false; the result arrives via oauthTokenLoaded.
     */
    fun applyAuth(account: Int, applyAuth: OAuthModels.ApplyAuth, openId: Int) {
        applyAuthAsync(account,applyAuth, openId, upUser = false)
    }
}
