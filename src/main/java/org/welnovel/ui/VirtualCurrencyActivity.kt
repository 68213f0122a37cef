/*
 * Hosts a web page in a fragment and gives it a JavaScript bridge. The page calls postMessage on
 * the object registered as invokeHandler. The call moves to the UI thread and is routed by method
 * name to JsHandlerBridge. Most handlers reply by running a javascript: URL that calls the page's
 * bridge function with the callback id and a JSON string. createView must run before any handler:
 * it reads the arguments, builds the action bar, creates the WebView through WebAgent, injects an
 * asset script after each page load, and wires the passcode view, whose outcomes reach the page
 * through sendAuthResult. Observed notifications push scan results and notify events into the
 * page, and file chooser requests go through a photo picker or a system picker under request code
 * 11.
 */
package org.welnovel.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.content.FileProvider

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.concurrent.Executor

import org.appspot.apprtc.LogUtil
import org.json.JSONObject
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.MediaController
import org.welnovel.messenger.ClipboardPayload
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.ShareInfo
import org.welnovel.messenger.MiniAppInfo
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.AuthConfig
import org.welnovel.messenger.UserBasicInfo
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.OpenViewParam
import org.welnovel.messenger.OpenUrlInfo
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.camera.CameraController
import org.welnovel.messenger.fingerprint.FingerprintHelper
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.PasscodeVirtualView
import org.welnovel.ui.components.Web.BaseWebChromeClient
import org.welnovel.ui.components.Web.BaseWebViewClient
import org.welnovel.ui.components.Web.DefaultWebClient
import org.welnovel.ui.components.Web.WebAgent
import org.welnovel.ui.miniProgram.MiniProgramApi
import org.welnovel.ui.miniProgram.MiniProgramUtils
import org.welnovel.ui.ptactivities.QrScanActivity
import org.welnovel.ui.wallet.ConfirmPaymentFragment
import org.welnovel.ui.wallet.BuyCoinFragment2
import org.welnovel.ui.wallet.model.BuyCoinInfo
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.ui.PhotoAlbumPickerFragment
import org.welnovel.tgnet.ApiTypes

/**
 * The arguments Bundle is read in createView (flags, title, url) and by handlers (from,
 * callbackId, user_id). openUrl pushes nested instances of this same class, passing title, url,
 * showNav and swipeBackEnabled so the new instance's createView picks them up.
 */
class VirtualCurrencyActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    /**
     * Taken from the "url" argument. shouldOverrideUrlLoading uses it as the origin for its
     * same-origin check and falls back to the wallet URL when it is null.
     */
    var initialUrl: String? = null
    /**
     * Holds the last URL seen by shouldOverrideUrlLoading, or the starting URL. The action bar
     * back handler checks its prefix, and onBackPressed compares it plus "#/home" with the current
     * history entry.
     */
    var currentUrl: String? = null
    var isKeepAlive: Boolean = false
    var isNoCapture: Boolean = false

    /**
     * Bit flags. getSupportBAMode resets the value to 0 and then sets bit 1 when fingerprint
     * hardware is detected, so a bit 2 set earlier by the wallpaper notification is cleared at
     * that point. For example, with hardware present the page receives "1".
     */
    var authMode: Int = 0

    /**
     * Callback for the array-based file chooser. Each pending callback is answered once and then
     * set to null, so a later result or resume cannot deliver to it a second time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Callback for the older single-Uri chooser path (openFileChooser). It follows the same
     * answer-once-then-null rule.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * These five flags are filled from arguments at the start of createView. Until then they keep
     * these defaults.
     */
    private var isOtc = false
    private var thirdParty = false
    private var fromMiniProgram = false
    private var fromBuyCoin = false
    private var multiSelectFile = false

    /**
     * Posts the reload 100 ms after goBack on fragmentView, so it needs createView to have run
     * first. The reload then applies to whatever page the back navigation landed on.
     */
    fun goBackInWeb() {
        webFragment?.webCreator?.webView?.goBack()
        fragmentView.postDelayed({ reloadWebView() }, 100)
    }

    private fun reloadWebView() {
        webFragment?.webCreator?.webView?.reload()
    }

    /**
     * When true, onFragmentDestroy clears the WebView cache, including disk files, before
     * destroying the web lifecycle.
     */
    var clearCacheOnExit = false
    private var statusBarView: View? = null
    /**
     * Set when a pt-scheme link is handed to LaunchActivity, and reset on every onResume.
     */
    private var launchedFromPt = false

    private var webFragment: WebAgent? = null

    /**
     * Assigned in createView. biometricAuthentication and onBackPressed touch it, so calling
     * either before createView throws UninitializedPropertyAccessException.
     */
    private lateinit var passcodeView: PasscodeVirtualView

    /**
     * Read from an asset in createView and run again on every onPageFinished, so each newly loaded
     * page gets the bridge script.
     */
    private var initScript: String? = null

    private val jsPrefix = "javascript:"
    /**
     * buildCallbackJs places this function name after jsPrefix and before the argument list, so
     * the page must define it for any reply to arrive.
     */
    private val jsBridgeFunction = "window.PotatoJSBridge._handleMessageFromPotato"
    /**
     * jsInterface is registered with the WebAgent interface holder under this name in createView.
     */
    private val jsHandlerName = "invokeHandler"
    private val jsHandler = JsHandlerBridge()
    private val jsInterface = JsInterfaceBridge()

    /**
     * biometricAuthentication sets this to "1", and sendAuthResult echoes it as "mode". It is
     * empty until the first authentication request.
     */
    private var lockMode = ""
    /**
     * Both are saved by the ScanQR route. scanJson is forwarded to QrScanActivity, and
     * scanCallbackId receives the result when didReceivedNewMessages arrives.
     */
    private var scanJson = ""
    private var scanCallbackId = ""
    private var appContext: android.content.Context? = null
    /**
     * shareToThirdParty saves its arguments and callback id here so that a grant for request code
     * 21 can replay the same share.
     */
    private var scanArgs = ""
    private var callbackId = ""
    /**
     * Suppresses repeats. A didReceivedDeletions message is forwarded only when it differs from
     * the previous one, ignoring case.
     */
    private var lastPasscodeResult = ""

    private var title = ""
    private var showNav = true
    private var miniProgramAppId = ""
    /**
     * Starts true, becomes false on onReceivedError and true again on onPageFinished. openUrl
     * reads the child instance's value one second after pushing it.
     */
    private var pageLoaded = true

    private var tag = "WebView"

    @Keep
    class JsBean {
        var NoCapture = false
        var slideable = false
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later replacements are not
     * doubled again. For example, the input a"b followed by a newline becomes a\"b\n, with a
     * literal backslash and n.
     */
    private fun escapeJs(data: String): String {
        return data.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
    }

    /**
     * Wraps both values in quotes so the page receives the data as a string. For example, id 7 and
     * data {"r":1} give ("7","{\"r\":1}");.
     */
    private fun buildCallbackArgs(callbackId: String, data: String): String {
        return String.format("(\"%s\",\"%s\");", escapeJs(callbackId), escapeJs(data))
    }

    // Builds a javascript: call of the page's bridge handler with the escaped callback id and data.
    private fun buildCallbackJs(callbackId: String, data: String): String {
        return String.format("%s%s%s", jsPrefix, jsBridgeFunction, buildCallbackArgs(callbackId, data))
    }

    /**
     * Posted from onFragmentDestroy only when the fromBuyCoin argument was true.
     */
    private fun notifyBuyCoinClosed() {
        globalNotificationCenter.postNotificationName(NotificationCenter.buyCoinWebClosed)
    }

    /**
     * Posts the closed event with the mini program id first and then the finished event. closeView
     * and onBackPressed call it when fromMiniProgram is set.
     */
    private fun notifyMiniProgramClosed() {
        globalNotificationCenter.postNotificationName(NotificationCenter.miniProgramWebClosed, miniProgramAppId)
        globalNotificationCenter.postNotificationName(NotificationCenter.miniProgramWebFinished)
    }

    /**
     * The returned Executor ignores every Runnable passed to it.
     */
    private fun createExecutor(): Executor {
        return Executor { }
    }

    @SuppressLint("CheckResult")
    fun updateWebView(v: WebView) {
    }

    /**
     * Handlers run on the UI thread, called from JsInterfaceBridge.postMessage. Each one builds
     * its reply with buildCallbackJs, and the page matches a reply to its request by the callback
     * id.
     */
    inner class JsHandlerBridge {
        /**
         * Set by biometricAuthentication. sendAuthResult always replies to this id, so a new
         * request made before a result arrives redirects the result to the newest id.
         */
        var pendingCallbackId: String = ""
        private var authConfig: AuthConfig? = null
        var gson: Gson = Gson()

        fun getVersion(callbackId: String) {
            // The reply has the form {"result":"<version name>"}.
            val result = "{\"result\":\"${BuildInfo.getVersionName()}\"}"
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, result)) {v->
                LogUtil.log("result:", v)
            }
        }

        fun getUserPhoneNumber(id: String) {
            // The phone number is sent only when the current user passes the visibility check.
            // Otherwise an empty string goes back as phoneNumber.
            val phone = if (UserObjectUtils.isUserVisible(currentAccount, userConfig.currentUser))
                userConfig.currentUser?.phone
            else
                ""
            val js = "{\"phoneNumber\":\"$phone\"}"
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(id, js)) {v->
                LogUtil.log("getUserPhoneNumber", v)
            }
        }

        fun getNetworkStatus(id: String) {
            // Before createView stores appContext, the method returns without replying. Otherwise
            // the page gets the string "true" or "false".
            appContext ?: return
            val result = "{\"result\":\"${AndroidUtilities.isNetworkConnected(appContext)}\"}"
            FileLog.debug("netWorkConnected result:" + AndroidUtilities.isNetworkConnected(appContext))
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(id, result)) {v->
                LogUtil.log("netWorkConnected:", v)
            }
        }

        fun getImConfig(callbackId: String) {
            var language = ""
            // If reading the locale throws, language stays empty and the reply is still sent.
            try {
                language = LocaleController.getInstance().currentLocaleInfo.shortName
            } catch (e: Exception) {
                language = ""
            }

            val result =
                "{\"language\":\"$language\",\"isDark\":\"${Theme.isDark()}\",\"deviceId\":\"${AndroidUtilities.getDeviceId()}\"}"
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, result)) {v->
                LogUtil.log("getConfig result:", v)
            }
        }

        private fun onOpenUrlCheck(callbackId: String) {
            // Replies errno 1 when the current page reported a load error, and 0 otherwise.
            val result = if (!pageLoaded) "{\"errno\":\"1\"}" else "{\"errno\":\"0\"}"
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, result)) {v->
                LogUtil.log("openURL result:", v)
            }
        }

        /**
         * A target of "app" in any letter case treats href as a package name and goes to openApp.
         * Any other target opens href in a new instance of this fragment. If parsing or presenting
         * throws, the exception is logged and no reply is sent.
         */
        fun openUrl(callbackId: String, argsJson: String) {
            try {
                val info = Gson().fromJson(argsJson, OpenUrlInfo::class.java)
                val type = info.getTarget()
                val url = info.getHref()
                if (type?.lowercase() == "app") {
                    openApp(callbackId, url)
                    return
                }

                val title = info.getTitle()
                // Any non-zero value enables the option, and 0 disables it.
                val showNav = info.getShowNav() != 0
                val gestureClosure = info.getEnableGestureClosure() != 0
                val args = Bundle().apply {
                    putString("title", title)
                    putString("url", url)
                    putBoolean("showNav", showNav)
                    putBoolean("swipeBackEnabled", gestureClosure)
                }
                val page = VirtualCurrencyActivity(args)
                this@VirtualCurrencyActivity.presentFragment(page)
                // The reply waits 1000 ms and then reads the child's pageLoaded. Because the flag
                // starts true, a child that has not failed within that second reports errno 0.
                ApplicationLoader.appHandler.postDelayed({
                    val result = if (!page.pageLoaded) "{\"errno\":\"1\"}" else "{\"errno\":\"0\"}"
                    webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, result)) {v->
                        LogUtil.log("openURL result:", v)
                    }
                }, 1000)
            } catch (e: Exception) {
                FileLog.error(e)
            }
        }

        fun openView(callbackId: String, argsJson: String) {
            val info = Gson().fromJson(argsJson, OpenViewParam::class.java)
            // Only one exact target string is handled. Other targets return without replying.
            if ("POTATO" != info.target) return
            val uri = Uri.parse(info.href)
            // Only the /buyCoin path opens anything. A missing or empty orderID query opens the
            // coin purchase screen with coinType, while a present orderID opens payment
            // confirmation for that order number.
            if ("/buyCoin" == uri.path) {
                val orderId = uri.getQueryParameter("orderID")
                if (orderId.isNullOrEmpty()) {
                    val fragment: BaseFragment = BuyCoinFragment2()
                    val args = Bundle().apply {
                        putString("coinType", uri.getQueryParameter("coinType"))
                    }
                    fragment.arguments = args
                    this@VirtualCurrencyActivity.presentFragment(fragment)
                } else {
                    val buyInfo = BuyCoinInfo()
                    buyInfo.orderNo = orderId
                    val args = Bundle().apply {
                        putSerializable("buyInfo", buyInfo)
                    }
                    this@VirtualCurrencyActivity.presentFragment(ConfirmPaymentFragment().apply { arguments = args })
                }
                // An empty reply is sent only for the /buyCoin path. Other paths get no answer.
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, "")) {v-> LogUtil.log("openURL result:", v) }
            }
        }

        fun closeView(callbackId: String) {
            // The close work runs in the callback passed to callJs, after the empty reply has been
            // handed over. It posts the game event when the "from" argument is game, posts the
            // mini program events if flagged, and then finishes the fragment.
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, "")) {
                if (arguments.getString("from") == "game") {
                    globalNotificationCenter.postNotificationName(NotificationCenter.gameWebClosed, arguments.getString("callbackId"))
                }
                if (fromMiniProgram) {
                    notifyMiniProgramClosed()
                }
                finishFragment()
            }
        }

        fun requestToken(callbackId: String, json: String) {
            // The page's JSON travels as the request's TL data payload, and the header is a fixed
            // value.
            val request = ApiTypes.GetPaymentReceiptRequest()
            request.header = 1073545517L
            request.data = TLRPC.TL_dataJSON().apply { data = json }
            connectionsManager.sendRequest(request) { response, error ->
                AndroidUtilities.runOnUIThread {
                    if (response != null && error == null) {
                        try {
                            // A result that arrives after another fragment has come to the top is
                            // dropped. An exception from this check is swallowed, and delivery
                            // continues.
                            if (parentLayout != null && parentLayout.lastFragment != this@VirtualCurrencyActivity) {
                                return@runOnUIThread
                            }
                        } catch (e: Exception) {
                        }
                        // The receipt's inner data string is passed back to the page unchanged as
                        // the callback data.
                        val paymentReceipt = response as ApiTypes.PaymentReceipt
                        webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, paymentReceipt.data.data)) { }
                    } else {
                        FileLog.debug("requestToken error:${error?.code} ${error?.text}")
                        // On any error, the page receives a fixed network error JSON through
                        // runJs, and the code and text are logged.
                        webFragment?.jsAccessEntry?.runJs(buildCallbackJs(callbackId, "{\"error\":\"network error\"}"))
                    }
                }
            }
        }

        fun shareToThirdParty(callbackId: String, argsJson: String) {
            try {
                // Saved first so that a later permission grant for request code 21 can replay this
                // exact call.
                scanArgs = argsJson
                this@VirtualCurrencyActivity.callbackId = callbackId
                val intent = Intent(Intent.ACTION_SEND)
                val info = Gson().fromJson(argsJson, ShareInfo::class.java)
                var path = ""
                if ("imgData" == info?.getType()) {
                    intent.type = "image/*"
                    val content = info.getContent()
                    // Parses a data URL. For example, with data:image/png;base64,AAAA the mime
                    // type is image/png (between the first colon and the first semicolon), the
                    // encoding is base64 (between the semicolon and the comma) and the payload is
                    // AAAA (after the comma).
                    val mimeType = content.substring(content.indexOf(":") + 1, content.indexOf(";"))
                    val encoding = content.substring(content.indexOf(";") + 1, content.indexOf(","))
                    val payload = content.substring(content.indexOf(",") + 1, content.length)
                    val dir = appContext?.getExternalFilesDir(null)
                    // Only base64 is decoded. Any other encoding leaves bytes null, so no file is
                    // written and path stays empty.
                    val bytes = if ("base64".equals(encoding, ignoreCase = true)) Base64.decode(payload, Base64.DEFAULT) else null
                    if (bytes != null) {
                        val extension = mimeType.substring(mimeType.indexOf("/") + 1, mimeType.length)
                        // The extension comes from the part of the mime type after the slash, so
                        // image/png gives share.png in the app's external files directory,
                        // overwriting any earlier file of that name.
                        val file = File(dir, "share.$extension")
                        FileOutputStream(file).use { stream ->
                            stream.write(bytes)
                            stream.flush()
                        }
                        path = if (file.exists()) file.absolutePath else ""
                    }
                }
                var hasContent = false
                if (path.isNotEmpty()) {
                    val file = File(path)
                    // The read grant flag lets the receiving app open the content URI that
                    // FileProvider creates for the file under the given authority.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(parentActivity, "org.welnovel.messenger.web.provider", file)
                    )
                    hasContent = true
                }
                if (!info?.getTitle().isNullOrEmpty()) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, info?.getTitle())
                    hasContent = true
                }
                if (!info?.getDesc().isNullOrEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, info?.getDesc())
                    hasContent = true
                }
                // An image URL replaces any stream set from the decoded file, because putExtra
                // with the same key overwrites it. When there is neither an image URL nor a file,
                // the type becomes text/plain.
                if (!info?.getImgUrl().isNullOrEmpty()) {
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(info?.getImgUrl()))
                    hasContent = true
                } else if (path.isEmpty()) {
                    intent.type = "text/plain"
                }
                // Nothing is shared unless a file, title, description or image URL was found. The
                // chooser starts on the activity with request code 500, and
                // onActivityResultFragment ignores that code on success.
                if (hasContent) {
                    intent.putExtra("walletShare", true)
                    parentActivity.startActivityForResult(Intent.createChooser(intent, info?.getTitle() ?: ""), 500)
                } else {
                    Toast.makeText(
                        parentActivity,
                        LocaleController.getString("ShareInfoError", R.string.ShareInfoError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                FileLog.error(e)
                Toast.makeText(
                    parentActivity,
                    LocaleController.getString("ShareInfoError", R.string.ShareInfoError),
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // Because this is in finally, the page gets {"result":""} whether the chooser
                // started, the toast was shown or an exception was thrown.
                webFragment?.jsAccessEntry
                    ?.callJs(buildCallbackJs(callbackId, "{\"result\":\"\"}")) {
                        FileLog.debug("shareToThirdParty.")
                    }
            }
        }

        @SuppressLint("MissingPermission")
        fun setClipboardData(callbackId: String, argsJson: String) {
            try {
                val payload = Gson().fromJson(argsJson, ClipboardPayload::class.java)
                val clipboard = appContext?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // The payload type becomes the clip label and the payload data becomes the text.
                // The true reply follows whenever nothing throws.
                clipboard?.setPrimaryClip(ClipData.newPlainText(payload.getType(), payload.getData()))
                val result = "{\"result\":\"true\"}"
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, result)) { LogUtil.log("setClipboardData result:", it) }
            } catch (e: Exception) {
                FileLog.error(e)
            }
        }

        fun scanQrCode(id: String) {
            val context: Context? = parentActivity
            // Without the camera permission, it asks with request code 20 and stops.
            // onRequestPermissionsResultFragment opens the scanner once the permission is granted.
            if (!(context != null && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                parentActivity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
                return
            }
            openScanner()
        }

        fun openScanner() {
            // The scan result does not come back here. It arrives as a didReceivedNewMessages
            // notification and is sent to scanCallbackId.
            this@VirtualCurrencyActivity.presentFragment(
                QrScanActivity().apply {
                    arguments = Bundle().apply {
                        putBoolean("isBtc", true)
                        putString("scanJson", scanJson)
                    }
                }
            )
        }

        fun launchMiniProgram(callbackId: String, argsJson: String) {
            val info = Gson().fromJson(argsJson, MiniAppInfo::class.java)
            // An empty reply follows after the mini program is opened and its opening reported. A
            // null parse result gets no reply.
            if (info != null) {
                MiniProgramUtils.openMiniProgram(parentActivity, info.getAppId(), info.getAppName())
                MiniProgramApi.reportOpen(info.getAppId(), 19)
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, "")) { LogUtil.log("launchMiniProgram result:", it) }

            }
        }

        fun switchApp(argsJson: String) {
            val activity = parentActivity ?: return
            // The href value from the JSON is opened as an ACTION_VIEW intent. This handler never
            // replies, because postMessage passes it no callback id.
            val url = JSONObject(argsJson).optString("href")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // When some activity can handle the URL, this fragment finishes before that activity
            // starts. Otherwise only a toast is shown.
            if (activity.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
                this@VirtualCurrencyActivity.finishFragment()
                activity.startActivity(intent)
                return
            }
            ToastUtils2.showToast("appNotFound", R.string.appNotFound, parentActivity, 1)
        }

        fun biometricAuthentication(callbackId: String, argsJson: String) {
            try {
                // The config and callback id are stored before any checks, so every later outcome,
                // whether notset or an outcome from the passcode delegate, goes to this request's
                // id.
                authConfig = gson.fromJson(argsJson, AuthConfig::class.java)
                pendingCallbackId = callbackId
                val helper = FingerprintHelper.getInstance(ApplicationLoader.appContext)
                lockMode = "1"
                // Hardware with no enrolled fingerprints replies notset and ends the request.
                // Without hardware, the flow goes on to the passcode view.
                if (helper.isHardwareDetected()) {
                    if (!helper.hasEnrolledFingerprints()) {
                        sendAuthResult("notset")
                        return
                    }
                }
                if ("1" == lockMode) {
                    // Shows the passcode view with the page's tip text. The delegate set in
                    // createView later reports success, locked, cancel or failed.
                    passcodeView.showPasscode(authConfig!!.getAuth_tips())
                }
            } catch (e: Exception) {
                FileLog.error(e)
            }

        }

        fun sendAuthResult(result: String) {
            // For example, a successful request produces {"result":"success","mode":"1"}.
            val js = "{\"result\":\"$result\",\"mode\":\"$lockMode\"}"
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(pendingCallbackId, js)) { LogUtil.log("checkAuthentication: ", it) }

        }

        fun getSupportBAMode(callbackId: String) {
            authMode = 0
            try {
                val helper = FingerprintHelper.getInstance(ApplicationLoader.appContext)
                if (helper.isHardwareDetected()) {
                    authMode = authMode or 1
                }
                val js = "{\"result\":\"$authMode\"}"
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, js)) { }
            } catch (t: Throwable) {
                FileLog.error(t)
            }
        }

        fun setSlideable(callbackId: String, argsJson: String) {
            // The arguments are echoed back as the reply. Inside the callback they are parsed to
            // update swipe-back and the secure window flag, and a parse error disables swipe-back.
            webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, argsJson)) {
                try {
                    val bean = gson.fromJson(argsJson, JsBean::class.java)
                    swipeBackEnabled = bean.slideable
                    setSecureFlag(bean.NoCapture)
                    val webView = webFragment!!.webCreator!!.webView
                    updateWebView(webView)
                } catch (e: Exception) {
                    e.printStackTrace()
                    swipeBackEnabled = false
                }
            }
            // Runs right after the reply is queued, without waiting for the callback above.
            parentActivity?.let { activity -> AndroidUtilities.setFullscreen(activity, statusBarMode) }
        }

        fun getFriendInfo(callbackId: String) {
            // user_id defaults to 0. If no user is found, the page gets no reply.
            val userId = arguments?.getInt("user_id", 0)
            val user = getMessagesController().getUser(userId)
            if(user != null){
                val basicInfo = UserBasicInfo(user.id,user.first_name,user.last_name)
                // Sends the user's id, first name and last name, serialised with Gson.
                val data = Gson().toJson(basicInfo)
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, data)) { LogUtil.log("getFriendInfo: ", it) }
            }
        }

        private fun openApp(callbackId: String, packageName: String?) {
            // Returns without any reply when there is no context yet or no package name.
            if (appContext == null || packageName.isNullOrEmpty()) return
            val launchIntent = appContext?.packageManager?.getLaunchIntentForPackage(packageName)
            // A package with no launch intent, for example one that is not installed, replies
            // errno 1. A package that launches replies errno 0. Both replies wait 500 ms.
            if (launchIntent != null) {
                appContext?.startActivity(launchIntent)
                ApplicationLoader.appHandler.postDelayed({
                    webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, "{\"errno\":\"0\"}")) {
                        LogUtil.log("openURL result:", it)
                    }
                }, 500)
            } else {
                ApplicationLoader.appHandler.postDelayed({
                    webFragment?.jsAccessEntry?.callJs(buildCallbackJs(callbackId, "{\"errno\":\"1\"}")) {
                        LogUtil.log("openURL result:", it)
                    }
                }, 500)
            }
        }

    }

    inner class JsInterfaceBridge {
        @JavascriptInterface
        fun postMessage(methodName: String, args: String, callbackId: String, time: Long) {
            // The try covers only the logging and the posting. Exceptions thrown later inside a
            // handler on the UI thread are not caught here.
            try {
                FileLog.debug("postMessage: method:$methodName args:$args callback_id:$callbackId time:$time")
                AndroidUtilities.runOnUIThread {
                    // An unknown method name is ignored with no reply. ShareToTimeline and
                    // ShareToThirdParty share the same handler.
                    when (methodName) {
                        "ScanQR" -> {
                            // Stored before the permission check, so both the permission path and
                            // the later scan result notification find them.
                            scanJson = args
                            scanCallbackId = callbackId
                            jsHandler.scanQrCode(scanCallbackId)
                        }
                        "launchMiniProgram" -> jsHandler.launchMiniProgram(callbackId, args)
                        "BiometricAuthentication" -> jsHandler.biometricAuthentication(callbackId, args)
                        "openURL" -> jsHandler.openUrl(callbackId, args)
                        "GetFriendInfo" -> jsHandler.getFriendInfo(callbackId)
                        "ShareToThirdParty" -> jsHandler.shareToThirdParty(callbackId, args)
                        "netWorkConnected" -> jsHandler.getNetworkStatus(callbackId)
                        "openView" -> jsHandler.openView(callbackId, args)
                        "close" -> jsHandler.closeView(callbackId)
                        "getUserPhoneNumber" -> jsHandler.getUserPhoneNumber(callbackId)
                        "version" -> jsHandler.getVersion(callbackId)
                        "getImConfig" -> jsHandler.getImConfig(callbackId)
                        "setSlideable" -> jsHandler.setSlideable(callbackId, args)
                        "requestToken" -> jsHandler.requestToken(callbackId, args)
                        "setClipboardData" -> jsHandler.setClipboardData(callbackId, args)
                        "switchApp" -> jsHandler.switchApp(args)
                        "getSupportBAMode" -> jsHandler.getSupportBAMode(callbackId)
                        "ShareToTimeline" -> jsHandler.shareToThirdParty(callbackId, args)
                        else -> {
                        }
                    }
                }
            } catch (e: Exception) {
                FileLog.errorMessage("postMessage exception:" + e.message)
            }
        }

    }


    /**
     * Each observer registered here has a matching removal in onFragmentDestroy. The wallpaper
     * event uses the account-level center and the others use the global one.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.didSetNewWallpapper)
        globalNotificationCenter.addObserver(this, NotificationCenter.didReceivedNewMessages)
        globalNotificationCenter.addObserver(this, NotificationCenter.didReceivedDeletions)
        globalNotificationCenter.addObserver(this, NotificationCenter.didUpdateSource)
        globalNotificationCenter.addObserver(this, NotificationCenter.didReceiveSecureMessage)
        return true
    }

    /**
     * Destroys the web lifecycle, removes the observers and restores the status bar colour. It
     * also notifies buy-coin listeners when fromBuyCoin is set.
     */
    override fun onFragmentDestroy() {
        if(clearCacheOnExit){
            webFragment?.webCreator?.webView?.clearCache(true)
        }
        webFragment?.webLifeCycle?.onDestroy()
        // FLAG_SECURE sits on the shared activity window, so it is cleared here to keep
        // setSlideable's setting from carrying over to other screens.
        setSecureFlag(false)

        notificationCenter.removeObserver(this, NotificationCenter.didSetNewWallpapper)
        globalNotificationCenter.removeObserver(this, NotificationCenter.didReceivedNewMessages)
        globalNotificationCenter.removeObserver(this, NotificationCenter.didReceivedDeletions)
        globalNotificationCenter.removeObserver(this, NotificationCenter.didUpdateSource)
        globalNotificationCenter.removeObserver(this, NotificationCenter.didReceiveSecureMessage)

        if (parentActivity != null) {
            AndroidUtilities.setStatusBarColor(parentActivity, statusBarMode)
        }
        if(fromBuyCoin) notifyBuyCoinClosed()
    }


    @SuppressLint("JavascriptInterface")
    override fun createView(context: Context?): View {
        actionBar.reset()
        // Arguments are read first because the action bar setup below depends on showNav, title
        // and thirdParty.
        arguments?.let {
            isOtc = it.getBoolean("isOTC", false)
            showNav = it.getBoolean("showNav", true)
            thirdParty = it.getBoolean("thirdParty", false)
            fromMiniProgram = it.getBoolean("fromMiniProgram", false)
            fromBuyCoin = it.getBoolean("fromBuyCoin", false)
            miniProgramAppId = it.getString("miniProgramAppId", "")
            swipeBackEnabled = it.getBoolean("swipeBackEnabled", true)
            title = it.getString("title", "")
            multiSelectFile = it.getBoolean("enableMultilSelectFile", false)
        }
        // Menu, back icon and title are set up only when navigation is requested with a title, or
        // in thirdParty mode. thirdParty mode with no title uses the localized webpage string.
        if ((showNav && title.isNotEmpty()) || thirdParty) {
            actionBar.createMenu()
            actionBar.setBackButtonImage(R.drawable.ic_ab_back)
            actionBar.setAllowOverlayTitle(true)
            if (title.isEmpty() && thirdParty)
                this.title = LocaleController.getString("", R.string.webpage)
            actionBar.setTitle(title)

            actionBar.setActionBarMenuOnItemClick(
                object : ActionBar.ActionBarMenuListener() {
                    override fun onItemClick(id: Int) {
                        if (id == -1) {
                            // For item -1 on a URL with the alipays prefix, the WebView goes back
                            // one entry when it can and currentUrl is cleared. The next press
                            // therefore closes the fragment, unless a navigation sets currentUrl
                            // again first.
                            if (currentUrl != null && currentUrl!!.startsWith("alipays")) {
                                if (webFragment?.webCreator?.webView!!.canGoBack()) {
                                    webFragment?.webCreator?.webView?.goBack()
                                }
                                currentUrl = ""
                            } else {
                                finishFragment()
                            }
                        }
                    }
                })
        }

        // Handlers that need appContext either return early or skip their work until this
        // assignment.
        appContext = context
        val layout = View.inflate(context, R.layout.activity_virtual_currency, null) as LinearLayout
        layout.orientation = LinearLayout.VERTICAL
        fragmentView = layout
        // A status bar spacer is added only when the action bar is hidden and the status bar
        // height is known.
        if (actionBar.visibility == View.GONE && AndroidUtilities.statusBarHeight != 0) {
            statusBarView = View(context)
            statusBarView!!.setBackgroundResource(R.drawable.currency_statusbar_bg)
            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.statusBarHeight)
            layout.addView(statusBarView, lp)
        }
        initScript = AndroidUtilities.readAssetText(parentActivity, "coin/init_bridge_android.txt")
        // Remote debugging of the page is enabled only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildInfo.DEBUG_MODE)

        val webViewClient = object : BaseWebViewClient() {
            override fun onPageFinished(webView: WebView?, s: String?) {
                // Resets an earlier error state and injects the bridge script into the finished
                // page.
                pageLoaded = true
                webFragment?.jsAccessEntry?.runJs(initScript)
            }

            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                FileLog.debug("onPageStarted: jsStr " + initScript)
            }

            @SuppressLint("NewApi")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                pageLoaded = false
            }

            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                currentUrl = url
                // For http and https, a URL from another origin than initialUrl (or the wallet URL
                // when initialUrl is null) opens in the external browser. Same-origin URLs load
                // through WebAgent. Both cases return true so the WebView does not load the URL
                // itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // a link to another site opens in the browser, away from the page's bridge
                    if (!BrowserUtils.isSameOrigin(url, initialUrl ?: UrlConfig.getInstance().getWalletUrl())) {
                        BrowserUtils.openUrl(parentActivity, url, false)
                        return true
                    }
                    webFragment?.urlLoader?.loadUrl(url)
                    return true
                } else if(url.startsWith("mailto:")) {
                    val send = Intent(Intent.ACTION_SENDTO)
                    send.data = Uri.parse(url.substringBefore("?"))
                    if (url.contains("subject=",ignoreCase = true)) {
                        val param = url.split("subject=", ignoreCase = true)[1]
                        if (param.isNotEmpty()) {
                            val realParam = URLDecoder.decode(param,"UTF-8")
                            val split = realParam.split("&body=")
                            send.putExtra(Intent.EXTRA_SUBJECT,split[0])
                            if (split.size > 1) {
                                send.putExtra(Intent.EXTRA_TEXT,split[1])
                            }
                            send.putExtra(Intent.EXTRA_EMAIL, "")
                        }
                    }
                    val packageManager: PackageManager = appContext?.packageManager!!
                    // Without an email app to handle the intent, a toast is shown. Either way the
                    // method ends at the final return true.
                    val resolve = send.resolveActivity(packageManager)
                    if (resolve != null) {
                        parentActivity.startActivity(send)
                    } else {
                        ToastUtils2.showToast("NoInstallEmail", R.string.NoInstallEmail, appContext, Toast.LENGTH_LONG)
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    //pt:// 开头的处理
                    val data = Uri.parse(url)
                    // The intent goes to LaunchActivity.handleIntent. The method returns true even
                    // when that throws, for example when the host activity is not a
                    // LaunchActivity.
                    if (data != null && "pt" == data.scheme) {
                        try {
                            launchedFromPt = true
                            val intent = Intent(Intent.ACTION_VIEW, data)
                            (parentActivity as LaunchActivity).handleIntent(intent)
                        } catch (e: Exception) {
                            FileLog.error(e)
                        }

                        return true
                    }
                    var intent: Intent? = null
                    // Other schemes are offered to outside apps. After a successful start, the
                    // WebView goes back one entry unless the URL has the weixin prefix.
                    try {
                        intent = Intent(Intent.ACTION_VIEW, data)
                        (parentActivity as LaunchActivity).startActivity(intent)
                        if(!url.startsWith("weixin")){
                            val wvChild = webFragment?.webCreator?.webView
                            if (wvChild!!.canGoBack()) {
                                webFragment?.webCreator?.webView?.goBack()
                            }
                        }
                        return true
                    } catch (e: Exception) {
                        if (url.startsWith("weixin")) {
                            ToastUtils2.showToast("NoInstallWeChat", R.string.NoInstallWeChat, appContext, Toast.LENGTH_LONG)
                        }
                        return true
                    }
                } else {
                    // Only an empty URL reaches the default handling.
                    return super.shouldOverrideUrlLoading(view, request)
                }

                return true
            }
        }

        // Alerts, confirms and prompts are confirmed at once with no dialog. Returning true tells
        // the WebView the dialog was handled.
        val chromeClient = object : BaseWebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            // The older single-Uri chooser path. It is answered later through onPhotosSelected,
            // onActivityResultFragment or setPendingScanState.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                fileCallback = uploadMsg
                openPicker()
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                result!!.confirm()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result!!.confirm()
                return true
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result!!.confirm()
                return true
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
            }

            override fun onShowFileChooser(view: WebView?, fileCallback: ValueCallback<Array<Uri>>?, fcp: WebChromeClient.FileChooserParams?): Boolean {
                // Returning true commits this fragment to answering the callback. openPicker and
                // the handlers after it deliver the answer.
                filePathCallback = fileCallback!!
                openPicker()
                return true
            }
        }

        // Without a "url" argument, loading starts at the wallet URL while initialUrl stays null.
        initialUrl = arguments.getString("url")
        currentUrl = initialUrl
        if(initialUrl == null){
            this.currentUrl = UrlConfig.getInstance().getWalletUrl()
        }

        if (isOtc) {
            actionBar.setBackButtonImage(R.drawable.ic_clean)
        }
        // Loading starts at currentUrl with the custom clients attached. DISALLOW is passed for
        // opening other pages.
        webFragment = WebAgent.with(parentActivity)
            .setWebParent(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebViewClient(webViewClient)
            .setWebChromeClient(chromeClient)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .setPermissionInterceptor { _, _, _ -> false }
            .createWebAgent()
            .ready()
            .go(currentUrl)

        // Registers the bridge object under jsHandlerName and sets the download listener that
        // handles .apk links.
        webFragment?.jsInterfaceHolder?.addJavaObject(jsHandlerName, jsInterface)
        webFragment?.webCreator?.webView?.setDownloadListener(ApkDownloadListener())
        // The passcode delegate turns each outcome into a sendAuthResult string for the pending
        // biometric request. The view starts hidden.
        passcodeView = fragmentView.findViewById<View>(R.id.passcodeView) as PasscodeVirtualView
        passcodeView.setDelegate(
            object : PasscodeVirtualView.PasscodeDelegate {
                override fun onSuccess() {
                    jsHandler.sendAuthResult("success")
                }

                override fun checkPasscode(passcode: String?): Boolean {
                    return false
                }

                override fun onLocked(code: Int) {
                    jsHandler.sendAuthResult("locked")
                }

                override fun cancel() {
                    jsHandler.sendAuthResult("cancel")
                }

                override fun onFailed() {
                    jsHandler.sendAuthResult("failed")
                }
            }
        )
        passcodeView.visibility = View.GONE


        return fragmentView
    }

    /**
     * FLAG_SECURE keeps the window content out of screenshots and off non-secure displays. A null
     * activity or any other exception is printed and ignored.
     */
    private fun setSecureFlag(enabled: Boolean) {
        try {
            if (enabled) {
                val activity = parentActivity!!
                activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                val activity = parentActivity!!
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        // Each branch casts args by position, so a sender that passes a different type or fewer
        // items makes the cast throw.
        when (id) {
            // The wallpaper event only sets bit 2 of authMode when at least one camera exists.
            NotificationCenter.didSetNewWallpapper -> if (CameraController.getInstance().getCameraCount() > 0) {
                authMode = authMode or 2
            }
            NotificationCenter.didReceivedNewMessages -> {
                val qrResult = args[0] as String
                // The QR text goes through JSONObject, so it is JSON-escaped before it is sent to
                // scanCallbackId.
                val resultJson = JSONObject().put("result", qrResult).toString()
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs(scanCallbackId, resultJson)) {v->
                    LogUtil.log("btcScanResult:", v)
                }

            }
            NotificationCenter.didReceivedDeletions -> {
                val result = args[0] as String
                val message = args[1] as String
                // args[1] is compared with the last message, ignoring case. Only a new message
                // forwards args[0] to the notify callback id.
                if(!this.lastPasscodeResult.equals(message,true)){
                    this.lastPasscodeResult = message
                    webFragment?.jsAccessEntry?.callJs(buildCallbackJs("notify",result)) {v->
                        LogUtil.log("resetWalletPassword:", v)
                    }
                }
            }
            NotificationCenter.didUpdateSource -> { //截屏
                val source = args[0] as String
                // Sends a fixed screen_capture event to the notify id, and args[0] is only cast.
                val result = "{\"type\":\"screen_capture\"}"
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs("notify",result)) {v->
                    LogUtil.log("screenCapcherNotify:", v)
                }
            }
            NotificationCenter.didReceiveSecureMessage -> {//录屏
                val source = args[0] as String
                // Sends a fixed screen_recording event to the notify id in the same way.
                val result = "{\"type\":\"screen_recording\"}"
                webFragment?.jsAccessEntry?.callJs(buildCallbackJs("notify",result)) {v->
                    LogUtil.log("recordScreenNotify:", v)
                }
            }

            else -> {
            }
        }
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result answers both pending callbacks with null, whatever the request code. A
        // successful result is used only for request code 11, the code both pickers use.
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
            if (fileCallback != null) {
                fileCallback!!.onReceiveValue(null)
                fileCallback = null
            }
        } else if (requestCode == 11) {
            if (filePathCallback != null) {
                // parseResult turns the picker intent into the Uri array the array callback
                // expects. The single callback receives the intent's data Uri.
                filePathCallback!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                filePathCallback = null
            }
            if (fileCallback != null) {
                fileCallback!!.onReceiveValue(data?.data)
                fileCallback = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also locks portrait orientation and, through setPendingScanState, releases any file
        // chooser callback still pending.
        launchedFromPt = false
        webFragment?.webLifeCycle?.onResume()
        if (parentActivity != null) {
            AndroidUtilities.setFullscreen(parentActivity, statusBarMode)
        }
        AndroidUtilities.setLightStatusBar(parentActivity)
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setPendingScanState()
    }

    private fun startBiometricAuth() {
        // Built only on API 28 and above, where BiometricPrompt exists. BiometricAuthCallback maps
        // success and failed to sendAuthResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val  executor: Executor = object :Executor{
                override fun execute(command: Runnable?) {}
            }

            val prompt = BiometricPrompt.Builder(parentActivity)
                .setTitle("recog")
                .setDescription("....")
                .setNegativeButton("cancel", executor
                ) { _, _ -> }
                .build()
            val cancelSignal = CancellationSignal().apply {
                setOnCancelListener { }
            }
            val d: BiometricPrompt.AuthenticationCallback = BiometricAuthCallback()
            prompt.authenticate(cancelSignal,executor, d)
        }
    }

    // Releases a pending file chooser callback when the page becomes visible again.
    private fun setPendingScanState() {
        if (filePathCallback == null && fileCallback == null) return
        if (filePathCallback != null) {
            // With photos null, resolveFileCallbacks answers the array callback with an empty
            // array. The single callback gets null.
            resolveFileCallbacks(11, Activity.RESULT_OK, null)
        } else if (fileCallback != null) {
            fileCallback!!.onReceiveValue(null)
            fileCallback = null
        }
    }

    /**
     * Error and help events are ignored. Only success and failure reach the page.
     */
    private inner class BiometricAuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {}
        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {}
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            jsHandler.sendAuthResult("success")
        }
        override fun onAuthenticationFailed() {
            jsHandler.sendAuthResult("failed")
        }
    }

    private fun showMediaPicker() {
        openPicker()
    }

    private fun openPicker(){
        var photoPicker = PhotoAlbumPickerFragment(true, false, true,null)
        var bundle = Bundle()
        // currentSize is passed as 0 when multi-select was enabled by the arguments, and 8
        // otherwise.
        bundle.putInt("currentSize", if(multiSelectFile) 0 else 8)
        photoPicker.arguments = bundle
        photoPicker.setDelegate(
            object : PhotoAlbumPickerFragment.PhotoPickerDelegate {
                // Cancelling the album picker falls back to the system image chooser under request
                // code 11, which onActivityResultFragment handles.
                override fun onCancel() {
                    try {
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.type = "image/*"
                        val chooserIntent = Intent.createChooser(intent, null)
                        this@VirtualCurrencyActivity.startActivityForResult(
                            chooserIntent,
                            11
                        )
                    } catch (e: Exception) {
                        FileLog.error(e)
                    }
                }

                override fun onPhotosSelected(photos: ArrayList<String>?, captions: ArrayList<String>, ttls: ArrayList<Int>, list: ArrayList<MediaController.PhotoEntry>?, masks: ArrayList<ArrayList<TLRPC.DocumentTypeBase>>, webPhotos: ArrayList<MediaController.MediaEntry>, selectedPhotos:HashMap<Int, MediaController.PhotoEntry>) {
                    // An empty selection returns early and leaves the callbacks pending until
                    // setPendingScanState releases them on resume.
                    if (photos == null || photos.isEmpty()) {
                        return
                    }
                    val file = photos[0]
                    if (filePathCallback == null && fileCallback == null) {
                        return
                    }
                    // The array callback receives every selected path. The single callback
                    // receives only the first path, parsed as a Uri.
                    if (filePathCallback != null) {
                        resolveFileCallbacks(11, Activity.RESULT_OK,photos)
                    } else if (fileCallback != null) {
                        fileCallback!!.onReceiveValue(Uri.parse(file))
                        fileCallback = null
                    }
                }
            }
        )
        presentFragment(photoPicker)
    }

    private fun resolveFileCallbacks(requestCode: Int, resultCode: Int, photos: ArrayList<String>?) {
        if (requestCode != 11 || filePathCallback == null) return
        val results = ArrayList<Uri>()
        if (resultCode == Activity.RESULT_OK && photos != null) {
            for (path in photos) {
                results.add(Uri.fromFile(File(path)))
            }
        }
        filePathCallback!!.onReceiveValue(results.toTypedArray())
        filePathCallback = null
        fileCallback = null
    }

    override fun onBackPressed(): Boolean {
        // A mini program page posts its close events and finishes on the first press, skipping the
        // history checks below.
        if(fromMiniProgram){
            notifyMiniProgramClosed()
            finishFragment()
            return true
        }
        passcodeView.let {
            // A visible passcode view is hidden first and the press stops there.
            if(it.visibility == View.VISIBLE){
                it.visibility = View.GONE
                return false
            }
        }
        var url: String? = null
        webFragment?.webCreator?.webView?.apply {
            copyBackForwardList()?.currentItem?.apply {
                url = originalUrl
            }
        }
        webFragment?.let {
            // back() runs before the comparison, so the page steps back even when the current
            // entry is the home route. For example, with currentUrl U and entry U#/home the
            // WebView goes back and super.onBackPressed still runs.
            if (it.back() && (currentUrl + "#/home") != url) {
                return false
            }
        }
        return super.onBackPressed()
    }

    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        // Only the first grant result is checked. Code 20 opens the scanner, and code 21 replays
        // the share with the saved callback id and arguments.
        if (requestCode == 20) {
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsHandler.openScanner()
            }
        } else if (requestCode == 21) {
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsHandler.shareToThirdParty(callbackId, scanArgs)
            }
        }
    }

    inner class ApkDownloadListener : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
            url?.let {
                // Only URLs ending in .apk (case-sensitive) are downloaded. Other downloads are
                // ignored.
                if (!it.endsWith(".apk")) return@let
                val request = DownloadManager.Request(Uri.parse(it))
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // Saves to the public Downloads folder under a file name guessed from the URL, the
                // content disposition and the mime type. The notification stays after completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(it, contentDisposition, mimeType))
                val downloadManager = appContext!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.enqueue(request)
                ToastUtils2.showToast("Downloading", R.string.Downloading, appContext, Toast.LENGTH_LONG)
                // After queuing the download, the WebView goes back one entry when it can.
                val wvChild = webFragment?.webCreator?.webView
                if (wvChild!!.canGoBack()) {
                    webFragment?.webCreator?.webView?.goBack()
                }
            }
        }
    }

}
