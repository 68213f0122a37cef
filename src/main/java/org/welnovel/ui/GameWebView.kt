/*
 * Hosts an HTML5 game page in a WebView inside a fragment and lets the page ask the app for native
 * actions: sharing, QR scanning, payment, orientation changes, OAuth, a version query and closing.
 * The page calls postMessage on the object registered as invokeHandler. That call is posted to the
 * WebView's thread and dispatched by method name to GameBridge, which answers later by evaluating
 * a javascript: call built by wrapJsCall with the page's callback id. Pending callback ids, scan
 * and share arguments, the orientation letter and share metadata live in fragment fields, so they
 * must be stored before the asynchronous step (permission result, OAuth notification) finishes.
 * createView must run before bridge calls reach the WebView, and onFragmentDestroy tears down the
 * view, the observer and the heartbeat.
 */
package org.welnovel.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.gson.Gson

import model.ExtraData

import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.net.URLDecoder
import java.net.URLEncoder

import org.appspot.apprtc.LogUtil
import org.welnovel.messenger.ArgsOrientation
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.ArgsAppid
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.MomentsProtoController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.ApiResponse
import org.welnovel.messenger.OrientationState
import org.welnovel.messenger.ShareInfo
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.config.AppConfig3
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ByteStream
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.ThemeDescription
import org.welnovel.ui.Adapters.DialogsListAdapter
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.RadialProgressView2
import org.welnovel.ui.components.ShareAlert
import org.welnovel.ui.components.Web.websocket.WebSocketFactory
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.oauth.OAuthManager
import org.welnovel.ui.oauth.OauthFragment
import org.welnovel.ui.ptactivities.QrScanActivity

/**
 * Fragment that owns the game WebView. url is the first page loaded and the reference origin for
 * links; botName and startParam build gameUrl; gameName is the title. messageObject, when present,
 * drives score sharing and the typing heartbeat. KitKat is required because evaluateJavascript and
 * setWebContentsDebuggingEnabled are used throughout.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class GameWebView(
    url: String,
    botName: String,
    gameName: String,
    startParam: String,
    private var messageObject: MessageObject?
) : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private var gameInfo: TLRPC.InputPeer? = null
    /**
     * Dialogs last picked in the share-to-friends flow, written by the ShareToFragment callback in
     * showShareSheet.
     */
    private var selectedDialogIds: ArrayList<Long?>? = null
    var gameState = 0
    private var webView: WebView? = null
    private var actionMenu: ActionBarMenuItem? = null
    private var progressView: RadialProgressView2? = null
    /**
     * Set in createView and again by startGame; showShareSheet force-unwraps it, so the sheet can
     * open only after one of those has run.
     */
    private var context: Context? = null
    private val tag = "GameWebView "
    /**
     * Every reply to the page is this prefix, followed by the page-side bridge function, followed
     * by the quoted argument list.
     */
    private val javascriptPrefix = "javascript:"
    private val bridgeFunctionName = "window.PotatoJSBridge._handleMessageFromPotato"
    /**
     * Global name under which the page finds ScriptMessageHandler, so page scripts call
     * invokeHandler.postMessage(...).
     */
    private val handlerName = "invokeHandler"
    private val gameBridge = GameBridge()
    private val scriptHandler = ScriptMessageHandler()
    /**
     * Kept across the camera permission prompt so onRequestPermissionsResultFragment can reopen
     * the scanner with the same request.
     */
    private var scanArgs = ""
    private var scanCallbackId = ""

    /**
     * Same role as the scan pair, for replaying a third-party share on permission request code 21.
     */
    private var shareArgs = ""
    private var shareCallbackId = ""

    /**
     * Starts as the constructor url and is overwritten in onPageStarted by each page that begins
     * loading, so onResume, back handling and score sharing see the latest page, not the first
     * one.
     */
    private var startUrl = url
    /** The game's own page, whose site alone loads in this view with the bridge. */
    private val gamePageUrl = url
    private var botName = botName
    private var gameName = gameName
    /**
     * Public link to the bot, with the game query added only when startParam is non-empty; botName
     * b and startParam g give linkPrefix/b?game=g, and an empty startParam gives linkPrefix/b.
     */
    private var gameUrl = "https://${MessagesController.linkPrefix}/${botName}${if (TextUtils.isEmpty(startParam)) {
        ""
    } else {
        "?game=${startParam}"
    }}"

    /**
     * Callback id of the pending OAuth request; didReceivedNotification replies to it, so a second
     * request made before the first result arrives replaces it.
     */
    private var callbackId = ""
    /**
     * Single letter parsed from the start URL in createView. "h" means the game wants landscape,
     * and several flows restore landscape after forcing portrait for a dialog.
     */
    private var orientation = "v"
    /**
     * Four characters parsed from the start URL; only the exact text "true" hides the action bar
     * and makes the window fullscreen.
     */
    private var options = "false"

    /**
     * Icon token and title filled in by shareToAppMessage from the parsed JSON.
     */
    private var photoToken = ""
    private var gameTitle = ""
    /**
     * Holds the raw JSON args of the last ShareToAppMessage, not a bare name; the share sheet
     * hands that JSON to sendGameShare and parseShareGameData.
     */
    private var shortName = ""

    /**
     * Also passed as the short_name argument when the moments menu item calls shareGameScore.
     */
    private var startParam = startParam
    private var shareText = ""

    companion object {
        /**
         * Builds the URL that opens the score-sharing page and stores what that page needs in
         * preferences under a hash key. If preferences already hold a string under the message id,
         * that string is the hash; otherwise 20 random letters are made. The keys hash_date
         * (seconds), hash_m (hex of the serialized message) and hash_link are written, then the
         * browser opens the game URL with the ShareScoreUrl parameter attached to its fragment.
         * Any exception is only logged.
         */
        fun shareGameScore(
            account: Int,
            urlStr: String,
            messageObject: MessageObject,
            activity: Activity?,
            short_name: String,
            username: String
        ) {
                try {
                    val preferences = AppConfig3.getInstance(account).getPreferences()
                    var key = messageObject.getId().toString()
                    var settings = preferences.getString(key, null)
                    val code = StringBuilder(settings ?: "")
                    val lang = StringBuilder()
                    // The parameter value is URL-encoded before the hash is appended, so the hash
                    // itself is added unencoded; it is letters only when generated here.
                    lang.append("ShareScoreUrl=")
                    lang.append(URLEncoder.encode("ptb://share_game_score?hash=", "UTF-8"))
                    // A new hash is generated only when nothing is stored under the message id;
                    // each letter is drawn uniformly from the 52-letter alphabet.
                    if (settings == null) {
                        val lettersArray = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
                        for (a in 0 until 20) {
                            code.append(lettersArray[Utilities.random.nextInt(lettersArray.size)])
                        }
                    }
                    lang.append(code)
                    var lastWord: String? = null
                    var finalUrl: String? = null
                    // Attaches the parameter inside the URL fragment. With no '#', a '#' is added.
                    // If the fragment already has '=' or '?', '&' joins them. A non-empty plain
                    // fragment gets '?'. An empty fragment after a trailing '#' takes the
                    // parameter directly. For example, game#level becomes
                    // game#level?ShareScoreUrl=… and game# becomes game#ShareScoreUrl=….
                    var index = urlStr.indexOf('#')
                    if (index < 0) {
                        finalUrl = urlStr + "#" + lang.toString();
                    } else {
                        lastWord = urlStr.substring(index + 1)
                        if (lastWord.indexOf('=') >= 0 || lastWord.indexOf('?') >= 0) {
                            finalUrl = urlStr + "&" + lang.toString();
                        } else {
                            if (lastWord.length > 0) {
                                finalUrl = urlStr + "?" + lang.toString();
                            } else {
                                finalUrl = urlStr + lang.toString();
                            }
                        }
                    }
                    val editor = preferences.edit()
                    // Timestamp in whole seconds, stored as an Int under the hash plus _date.
                    editor.putInt(code.toString() + "_date", (System.currentTimeMillis() / 1000).toInt())

                    // The buffer is sized by getObjectSize before serializing. The bytes are
                    // stored as a hex string because SharedPreferences holds only primitives and
                    // strings.
                    val stream = ByteStream(messageObject.messageOwner.getObjectSize())
                    messageObject.messageOwner.serializeToStream(stream)
                    editor.putString(code.toString() + "_m", Utilities.bytesToHex(stream.toByteArray()))
                    // Same link shape as gameUrl, built from username and short_name; an empty
                    // short_name leaves out the game query.
                    editor.putString(code.toString() + "_link", "https://" + MessagesController.linkPrefix + '/' + username + if (TextUtils.isEmpty(short_name)) "" else "?game=" + short_name)
                    // apply writes asynchronously, and the browser is opened right after without
                    // waiting for the write.
                    editor.apply()

                    BrowserUtils.openUrl(activity, finalUrl!!, false)
                } catch (e: Exception) {
                    FileLog.e(e)
                }
        }

        /**
         * Returns false only when both the manufacturer and the model match the pair checked here;
         * any other device returns true.
         */
        fun isNotSamsungI9500(): Boolean {
            return !("samsung" == Build.MANUFACTURER && "GT-I9500" == Build.MODEL)
        }

    }

    /**
     * Backslashes are escaped before double quotes, so the text can sit inside a double-quoted JS
     * string. Doing quotes first would double the backslashes just added. For example, a"b becomes
     * a\"b.
     */
    private fun escapeJs(data: String): String {
        return data.replace("\\", "\\\\")
            .replace("\"", "\\\"")
    }

    /**
     * Produces ("id","data"); with both parts escaped, so id 7 and data {"r":1} give
     * ("7","{\"r\":1}"); and the page receives the data as a string, not as a parsed object.
     */
    private fun formatCallbackArgs(id: String, data: String): String {
        return "(\"%s\",\"%s\");".format(escapeJs(id), escapeJs(data))
    }

    // Builds "javascript:<bridge>("id","data");" for the page's JS bridge
    private fun wrapJsCall(id: String, data: String): String {
        return "%s%s%s".format(
            javascriptPrefix,
            bridgeFunctionName,
            formatCallbackArgs(id, data)
        )
    }

    /**
     * Menu ids matched in onItemClick, where -1 is treated as the back button.
     */
    private val friendsActionId = 1
    private val momentsActionId = 2

    /**
     * Builds a bottom sheet with two equal-width targets, friends and moments, above a separate
     * cancel button. setCanDismiss(false) is set on the sheet, and each button closes it through
     * dismissCurrentDialog. The sheet's width is the shorter screen side in dp, so it fits in
     * either orientation.
     */
    private fun showShareSheet() {
        // Force-unwrapped; requires createView or startGame to have set context first.
        val parentActivity = context!!
        val builder = AlertDialog3.BottomSheetBuilder(parentActivity)
        val topLinearLayout = LinearLayout(parentActivity)
        topLinearLayout.orientation = LinearLayout.VERTICAL

        // Row with the two share targets
        val topContentViewll = LinearLayout(parentActivity).apply {
            orientation = LinearLayout.HORIZONTAL
        }

        val topsendtofriendsTv = TextView(parentActivity).apply {
            gravity = Gravity.CENTER
            setPadding(0, AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f))
            setTextColor(Theme.getColor("moment_itemContentText"))
            text = LocaleController.getString("sendtofriends", R.string.sendtofriends)
            val img = ContextCompat.getDrawable(parentActivity, R.drawable.btn_game_share_friend)!!.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            setCompoundDrawables(null, img, null, null)
            compoundDrawablePadding = AndroidUtilities.dp(10f)
            setOnClickListener {
                // Landscape games are switched to portrait before the dialog list opens. The
                // sendGameShare callback switches back to landscape.
                if (orientation == "h") {
                    getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                dismissCurrentDialog()
                val container = ShareToFragment().also { fragment ->
                    val params = Bundle().apply {
                        putInt("dialogsType", DialogsListAdapter.getShareDialogsType())
                    }
                    fragment.setArguments(params)
                }
                // Receives the chosen dialog ids, stores them and sends the game share for the
                // selected account. The response is not inspected; it only triggers the return to
                // landscape, and only while the fragment still has an activity.
                container.setCallback { selectedDialogIds ->
                    this@GameWebView.selectedDialogIds = selectedDialogIds
                    AndroidUtilities.sendGameShare(UserConfig.selectedAccount, 0,
                        shortName, selectedDialogIds) { response ->
                        if (getParentActivity() != null && orientation == "h") {
                            getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                    }
                }
                presentFragment(container)
            }
        }

        // Width 0 with weight 1 on both targets splits the row into two equal halves.
        topContentViewll.addView(topsendtofriendsTv, LayoutHelper.createLinear(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL))

        val topsendtomomentsTv = TextView(parentActivity).apply {
            gravity = Gravity.CENTER
            setPadding(0, AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f))
            setTextColor(Theme.getColor("moment_itemContentText"))
            text = LocaleController.getString("sendtomoments", R.string.sendtomoments)
            val img = ContextCompat.getDrawable(parentActivity, R.drawable.btn_game_share_moments)!!.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            setCompoundDrawables(null, img, null, null)
            compoundDrawablePadding = AndroidUtilities.dp(10f)
            setOnClickListener {
                if (orientation == "h") {
                    getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                dismissCurrentDialog()
                // shortName holds the raw JSON from the page; when parseShareGameData yields null
                // nothing is shared, and the sheet has already closed.
                val gamesConfig = AndroidUtilities.parseShareGameData(shortName)
                gamesConfig?.let {
                    MomentsProtoController.getInstance(UserConfig.selectedAccount).shareGame(gamesConfig, this@GameWebView)
                }
            }
        }
        topContentViewll.addView(topsendtomomentsTv, LayoutHelper.createLinear(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL))

        // Both targets share one rounded panel in the action bar colour; cancel gets its own
        // matching panel below.
        topContentViewll.background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(10f).toFloat()
            setColor(Theme.getColor("actionBarDefault"))
        }

        topLinearLayout.addView(
            topContentViewll,
            LayoutHelper.createLinear(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val cancelBtn = TextView(parentActivity).apply {
            gravity = Gravity.CENTER
            text = LocaleController.getString("cancel", R.string.cancel)
            setTextColor(Theme.getColor("moment_itemContentText"))
            background = GradientDrawable().also { gdBg ->
                gdBg.cornerRadius = AndroidUtilities.dp(10f).toFloat()
                gdBg.setColor(Theme.getColor("actionBarDefault"))
            }
            setOnClickListener {
                dismissCurrentDialog()
            }
        }

        // Cancel spans the width at height 50 with a top margin of 10, in LayoutHelper's units,
        // separating it from the targets panel.
        topLinearLayout.addView(
            cancelBtn,
            LayoutHelper.createLinear(
                LinearLayout.LayoutParams.MATCH_PARENT,
                50,
                0f,
                10f,
                0f,
                0f
            )
        )

        // The width is the smaller of the screen's pixel width and height, converted to dp, so the
        // sheet keeps the same width whichever way the device is held.
        builder.setCustomView(
            topLinearLayout, LayoutHelper.createFrame(
                AndroidUtilities.pxToDp(Math.min(AndroidUtilities.displayMetrics.widthPixels, AndroidUtilities.displayMetrics.heightPixels).toFloat()),
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
            )
        )
        val sheet = builder.create()
        sheet.setCanDismiss(false)
        // Clears the sheet container's own background so only the two rounded panels show.
        sheet.getContainerView().background = null
        showDialog(sheet)
    }

    /**
     * Public entry to the share sheet; shareToAppMessage calls it after storing the share
     * metadata.
     */
    fun shareGame() {
        showShareSheet()
    }

    /**
     * Entry used from outside the WebView flow. It stores the context that showShareSheet needs,
     * then treats args as a ShareToAppMessage payload with an empty callback id, which opens the
     * share sheet.
     */
    fun startGame(args : String, context: Context) {
        this.context = context
        gameBridge.shareToAppMessage("", args)
    }

    @Keep
    class JsBean {
        var order: String = ""
    }

    /**
     * Implements the bridge methods. ScriptMessageHandler calls them on the WebView's thread, and
     * the methods that answer the page use wrapJsCall with the page's callback id.
     */
    inner class GameBridge {

        var gson: Gson = Gson()

        /**
         * Sends an empty reply first and finishes the fragment only in the evaluation callback, so
         * the page's handler runs before teardown. With no WebView nothing happens.
         */
        fun closeGame(id: String) {
            if (webView != null) {
                val ret = wrapJsCall(id, "")
                webView?.evaluateJavascript(ret) {
                    FileLog.d("close$it")
                    this@GameWebView.finishFragment()
                }
            }
        }

        /**
         * With the camera granted, the scanner opens at once. Otherwise permission is requested
         * with code 20, and onRequestPermissionsResultFragment opens the scanner if the first
         * result is granted.
         */
        fun requestCameraScan(id: String) {
            val isGranted = getParentActivity()?.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            if (isGranted) {
                openScanner(id)
            } else {
                getParentActivity().requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
            }
        }

        /**
         * The scanner receives scanArgs as scanJson, so postMessage must store them before this
         * runs; the id parameter is not forwarded.
         */
        fun openScanner(id: String) {
            val fragment = QrScanActivity().also {
                val args = Bundle().apply {
                    putBoolean("isBtc", true)
                    putString("scanJson", scanArgs)
                }
                it.setArguments(args)
            }
            presentFragment(fragment)
        }

        /**
         * Parses args into JsBean and appends order to the configured payment URL, so
         * {"order":"A1"} gives the payment URL followed by A1. Empty or malformed args throw, and
         * postMessage catches and logs the exception. The callback id travels in the bundle under
         * callbackId.
         */
        fun openPayment(callback_id: String, args: String) {
            val bundle = Bundle()
            val json = gson.fromJson<JsBean>(args, JsBean::class.java)
            val paymentUrl = "${UrlConfig.getInstance().paymentUrl}${json.order}"
            bundle.putString("from", "game")
            bundle.putString("callbackId", callback_id)
            bundle.putString("url", paymentUrl)
            val fragment = VirtualCurrencyActivity(bundle)
            presentFragment(fragment)
        }

        /**
         * Replies to the callback id with a fixed JSON result string.
         */
        fun getVersion(callback_id: String) {
            webView?.evaluateJavascript(wrapJsCall(callback_id, "{\"result\":\"13763\"}")) {
                LogUtil.log("result:", it)
            }
        }

        fun shareToTimeline(id: String, args: String) {
        }

        /**
         * Lock with landscape forces landscape, lock with any other value forces portrait, unlock
         * clears the request, and other actions change nothing. The reply reports the requested
         * orientation or, when absent, the current screen orientation, plus locked, which is true
         * whenever any fixed orientation is requested. For example, {"action":"unlock"} replies
         * with the screen's orientation and locked false. The orientation letter field is not
         * changed here.
         */
        fun setOrientation(callback_id: String, args: String) {
            try {
                val ori = Gson().fromJson(args, ArgsOrientation::class.java)
                val orientationState = OrientationState()
                if (ori.action == "lock") {
                    val requestedOrientation = if (ori.orientation == "landscape") ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    getParentActivity().requestedOrientation = requestedOrientation
                } else if (ori.action == "unlock") {
                    getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
                orientationState.setOrientation(ori.orientation ?: if (AndroidUtilities.isLandscape()) "landscape" else "portrait")
                orientationState.setLocked(getParentActivity().requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                val result = Gson().toJson(orientationState)
                webView?.evaluateJavascript(wrapJsCall(callback_id, result)) { }
            } catch (e: Exception) {
                FileLog.d("js set orientation err : ${e.message}")
            }
        }

        /**
         * Keeps the raw args in shortName and the parsed icon and title in fields, then opens the
         * share sheet. The callback id is not answered.
         */
        fun shareToAppMessage(id: String, args: String) {
            shortName = args
            val shareGameData = gson.fromJson(args, ShareGameDataForJson::class.java)
            photoToken = shareGameData.icon
            gameTitle = shareGameData.title
            FileLog.d("${tag}gamePhotoFileToken:${photoToken}")
            FileLog.d("${tag}gameTitle:${gameTitle}")
            shareGame()
        }

        /**
         * Builds an ACTION_SEND chooser from a ShareInfo JSON. An imgData content is a data URI
         * whose base64 payload is decoded, written to share.<subtype> in the app's external files
         * directory and exposed through FileProvider. Title, desc and imgUrl add the subject, text
         * and stream. If none of them is present, a toast is shown instead. The chooser is started
         * for result with request code 500.
         */
        fun shareToThirdParty(id: String, args: String) {
            try {
                shareArgs = args
                shareCallbackId = id
                val intent = Intent(Intent.ACTION_SEND)
                val info = Gson().fromJson(args, ShareInfo::class.java)
                var sharePath = ""
                if ("imgData" == info?.type) {
                    intent.type = "image/*"
                    info.content?.let { imgData ->
                        val formatStart = imgData.indexOf(":") + 1
                        val formatEnd = imgData.indexOf(";")
                        val typeStart = formatEnd + 1
                        val typeEnd = imgData.indexOf(",")
                        val dataStart = typeEnd + 1
                        val dataEnd = imgData.length

                        val imageFormat = imgData.substring(formatStart, formatEnd)
                        val imageType = imgData.substring(typeStart, typeEnd)
                        val imageBase64 = imgData.substring(dataStart, dataEnd)

                        val sdcard = context?.getExternalFilesDir(null)
                        var imgByte: ByteArray? = null
                        // Only a base64 encoding is decoded; any other type leaves imgByte null,
                        // so no file is written and sharePath stays empty.
                        if ("base64".equals(imageType, true)) {
                            imgByte = Base64.decode(imageBase64, Base64.DEFAULT)
                        }
                        imgByte?.let { img ->
                            val suffixStart = imageFormat.lastIndexOf("/") + 1
                            val suffixEnd = imageFormat.length
                            val share = File(sdcard, "share.${imageFormat.substring(suffixStart, suffixEnd)}")

                            FileOutputStream(share).use { outputStream ->
                                outputStream.write(img)
                                outputStream.flush()
                            }
                            // The path is recorded only if the file exists after the write.
                            sharePath = if (share.exists()) {
                                share.absolutePath
                            } else {
                                ""
                            }
                        }
                    }
                }
                var canShare = false

                if (sharePath.isNotEmpty()) {
                    canShare = true
                    val share = File(sharePath)
                    // Grants read access so the receiving app can open the content URI.
                    // getUriForFile needs a FileProvider declared with this authority whose paths
                    // cover the external files directory.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(getParentActivity()!!, "org.welnovel.messenger.web.provider", share)
                    )
                }
                if (!info?.title.isNullOrEmpty()) {
                    canShare = true
                    intent?.putExtra(Intent.EXTRA_SUBJECT, info?.title)
                }

                if (!info?.desc.isNullOrEmpty()) {
                    canShare = true
                    intent?.putExtra(Intent.EXTRA_TEXT, info?.desc)
                }
                if (!info?.imgUrl.isNullOrEmpty()) {
                    canShare = true
                    intent?.type = "image/*"
                    intent?.putExtra(Intent.EXTRA_STREAM, Uri.parse(info?.imgUrl))
                } else if (sharePath.isEmpty()) {
                    intent?.type = "text/plain"
                }
                if (canShare) {
                    // Extra flag added to every third-party share intent.
                    intent.putExtra("walletShare", true)
                    getParentActivity().startActivityForResult(Intent.createChooser(intent, info?.title ?: ""), 500)
                } else {
                    Toast.makeText(
                        getParentActivity(),
                        LocaleController.getString("ShareInfoError", R.string.ShareInfoError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Any exception in parsing, decoding or writing ends in the same ShareInfoError
                // message as the nothing-to-share case.
                FileLog.e(e)
                ToastUtils2.showToast(
                    "ShareInfoError",
                    R.string.ShareInfoError, getParentActivity(), Toast.LENGTH_SHORT
                )
            }
        }

        /**
         * Stores the callback id for the later oauthResult notification and opens OauthFragment
         * for the parsed appid. Parse errors are only logged, and the page gets no reply.
         */
        fun requestOAuth(callback_id: String, args: String) {
            try {
                val data = Gson().fromJson(args, ArgsAppid::class.java)
                this@GameWebView.callbackId = callback_id
                val oauthFragment = OauthFragment(data.appid)
                presentFragment(oauthFragment)

            } catch (e: Exception) {
                FileLog.d("Oauthtoken" + e.message)
            }
        }

    }

    inner class ScriptMessageHandler {

        /**
         * time is only logged. If webView is null, the post is skipped and the message is dropped.
         * Each layer catches and logs its own exceptions, so a failing bridge call never reaches
         * the page.
         */
        @JavascriptInterface
        fun postMessage(method: String, args: String, callback_id: String, time: Long) {
            try {
                FileLog.d("postMessage: method:$method args:$args callback_id:$callback_id time:$time")
                webView?.post {
                    try {
                        when (method) {
                            "ShareToAppMessage" -> gameBridge.shareToAppMessage(callback_id, args)
                            "ScanQR" -> {
                                // ScanQR saves args and id before the permission check so the
                                // permission-result path can reuse them.
                                scanArgs = args
                                scanCallbackId = callback_id
                                gameBridge.requestCameraScan(scanCallbackId)
                            }
                            "orientation" -> gameBridge.setOrientation(callback_id, args)
                            "payment" -> gameBridge.openPayment(callback_id, args)
                            "ShareToThirdParty" -> gameBridge.shareToThirdParty(callback_id, args)
                            "close" -> gameBridge.closeGame(callback_id)
                            "version" -> gameBridge.getVersion(callback_id)
                            "RequestOAuth" -> gameBridge.requestOAuth(callback_id, args)
                            "ShareToTimeline" -> gameBridge.shareToTimeline(callback_id, args)
                        }
                    } catch (e: Exception) {
                        FileLog.error("postMessage exception:" + e.message)
                    }
                }
            } catch (e: Exception) {
                FileLog.error("postMessage exception:" + e.message)
            }
        }
    }

    /**
     * If the page has history, this goes back inside the WebView and returns false instead of the
     * base result; landscape games request landscape again. Otherwise it defers to the base class.
     * webView is force-unwrapped, so createView must have run.
     */
    override fun onBackPressed(): Boolean {
            if (webView!!.canGoBack()) {
                webView?.goBack()
                if (orientation == "h") {
                    getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                return false
            }
        return super.onBackPressed()
    }

    /**
     * Registers for oauthResult so replies to requestOAuth arrive in didReceivedNotification;
     * onFragmentDestroy removes the registration.
     */
    override fun onFragmentCreate(): Boolean {
        getNotificationCenter().addObserver(this, NotificationCenter.oauthResult)
        return true
    }

    override fun onFragmentDestroy() {
        // Releases the orientation request and clears the fullscreen flag that createView sets
        // when options is "true".
        getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        getParentActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        getNotificationCenter().removeObserver(this, NotificationCenter.oauthResult)
        try {
            // The WebView is detached from its FrameLayout before it is stopped, blanked and
            // destroyed; the cast matches createView, which adds the view to a FrameLayout.
            val parent = webView?.parent
            if (parent != null) {
                (parent as FrameLayout).removeView(webView)
            }
            webView?.stopLoading()
            webView?.loadUrl("about:blank")
            webView?.destroy()
            webView = null
        } catch (e: Exception) {
            FileLog.e(e)
        }
        // Cancels any scheduled heartbeat and nulls the task, so a later onResume runs nothing.
        AndroidUtilities.cancelRunOnUIThread(heartbeatTask)
        heartbeatTask = null
        // Pairs with the requestAdjustResize call in createView, keyed by the same classGuid.
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid)
    }

    /**
     * Builds the action bar with a share item whose icon is replaced by a spinner until the page
     * finishes. It then creates a full-size WebView with JavaScript, DOM storage, file access and
     * mixed content enabled and two JS interfaces attached. The start URL load is handed to
     * runOnUIThread, and the URL is scanned for orientation and options values that pick the
     * screen orientation and fullscreen mode.
     */
    @SuppressLint("JavascriptInterface")
    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(gameName)

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 finishes the fragment. The friends item needs a message; it clears
                // with_my_score and then shows the share alert with gameUrl.
                if (id == -1) {
                    this@GameWebView.finishFragment()
                } else if (id == friendsActionId) {
                    if (messageObject == null) {
                        return
                    }
                    messageObject?.messageOwner?.with_my_score = false
                    showDialog(ShareAlert.createShareAlert(currentAccount, getParentActivity(), messageObject, null, false, gameUrl, false))
                } else if (id == momentsActionId) {
                    // The moments path force-unwraps messageObject and shares using the current
                    // startUrl.
                    shareGameScore(currentAccount, startUrl, messageObject!!, getParentActivity(), startParam, botName)
                }
            }
        })


        val menu = actionBar.createMenu()
        // The share item shows a spinner in place of its icon; onPageFinished reveals the icon.
        actionMenu = menu.addItemWithWidth(friendsActionId, R.drawable.share, AndroidUtilities.dp(54f))
        progressView = RadialProgressView2(context, 1)
        actionMenu!!.addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        actionMenu!!.getIconView().visibility = View.INVISIBLE

        this.context = context
        fragmentView = FrameLayout(context)
        val frameLayout = fragmentView as FrameLayout

        this.webView = WebView(context)
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.setDomStorageEnabled(true)
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.loadsImagesAutomatically = true
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.settings.allowFileAccess = true
        webView!!.settings.allowFileAccessFromFileURLs = true
        webView!!.settings.databaseEnabled = true

        // Remote debugging of the page follows the crash-reporting build flag.
        WebView.setWebContentsDebuggingEnabled(BuildInfo.ENABLE_CRASH_REPORTS)

        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        // Pages reach scriptHandler as invokeHandler and call invokeHandler.postMessage(method,
        // args, callbackId, time).
        webView!!.addJavascriptInterface(scriptHandler, handlerName)
        // The WebSocketFactory gets a Handler bound to the thread running createView.
        webView!!.addJavascriptInterface(
            WebSocketFactory(
                Handler(),
                webView
            ), "WebSocketFactory"
        )

        webView!!.setWebViewClient(object : WebViewClient() {

            // The bridge script is read from assets once, when the client is created, and injected
            // after every page finishes, so each page defines the bridge function that replies
            // call.
            val bridgeScript =
                AndroidUtilities.readAssetText(getParentActivity(), "coin/init_bridge_android.txt")

            // Each finished page re-enables and reveals the share icon, hides the spinner and
            // clears loading.
            override fun onPageFinished(view: WebView?, url: String?) {
                actionMenu!!.getIconView().visibility = View.VISIBLE
                webView?.evaluateJavascript(bridgeScript) {
                    LogUtil.log("onPageFinished:", it)
                }
                actionMenu!!.setEnabled(true)
                loading = false
                progressView!!.setVisibility(View.INVISIBLE)
                webView?.visibility = View.VISIBLE
                LogUtil.log("onPageFinished: ", url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtil.log("onPageStarted url = ", url)
                // Tracks the latest page URL so later checks and sharing use the current address.
                if (url != null) {
                    startUrl = url
                }
            }

            @SuppressLint("NewApi")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Only makes the view visible and logs the error; WebView's own error handling is
                // left to run.
                super.onReceivedError(view, errorCode, description, failingUrl)
                webView?.visibility = View.VISIBLE
                LogUtil.log(StringBuilder("errorCode:").append(errorCode).append(" des:").append(description).append(" url:"), failingUrl)
            }

            // Returns true for http, https and mailto, meaning the app handled them. Same-origin
            // web links are reloaded in this view by hand, and other schemes fall through to the
            // default behaviour.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                return when {
                    url.startsWith("http:") || url.startsWith("https:") -> {
                        // a link to another site opens in the browser, away from the game's bridge
                        if (BrowserUtils.isSameOrigin(url, gamePageUrl)) {
                            webView!!.loadUrl(url)
                        } else {
                            BrowserUtils.openUrl(getParentActivity(), url, false)
                        }
                        true
                    }
                    // Only the text after the first subject= is read. It is URL-decoded and split
                    // on &body=, so mailto:x?subject=Hi%20there&body=Yo gives subject "Hi there"
                    // and text "Yo". The data is set to a bare mailto:.
                    url.startsWith("mailto:") -> {
                        val intent = Intent(Intent.ACTION_SENDTO)
                        if (url.contains("subject=", ignoreCase = true)) {
                            val ar = url.split("subject=")[1]
                            if (ar.isNotEmpty()) {
                                val decoded = URLDecoder.decode(ar, "UTF-8")
                                val parsedURL = decoded.split("&body=")
                                intent.data = Uri.parse("mailto:")
                                intent.putExtra(Intent.EXTRA_SUBJECT, parsedURL[0])
                                if (parsedURL.size > 1) {
                                    intent.putExtra(Intent.EXTRA_TEXT, parsedURL[1])
                                }
                                intent.putExtra(Intent.EXTRA_EMAIL, "")
                            }
                        }
                        // A handling activity is looked up first; with no mail app, a toast is
                        // shown instead.
                        if (intent.resolveActivity(context.packageManager) != null) {
                            getParentActivity().startActivity(intent)
                        } else {
                            ToastUtils2.showToast(
                                "NoInstallEmail",
                                R.string.NoInstallEmail, this@GameWebView.context, Toast.LENGTH_LONG
                            )
                        }
                        return true
                    }
                    else -> super.shouldOverrideUrlLoading(view, url)
                }
            }
        })
        AndroidUtilities.runOnUIThread { webView?.loadUrl(startUrl) }
        frameLayout.addView(webView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        // Takes the character 12 positions after the start of "orientation", just past
        // "orientation=", so …orientation=h… gives "h". Any other letter leads to portrait.
        var index = startUrl.indexOf("orientation")
        if (index != -1) {
            orientation = startUrl.drop(index + 12).take(1)
        }

        getParentActivity().requestedOrientation =
            if (orientation == "h") ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // "options" plus '=' is 8 characters, so the next four are taken: options=true gives
        // "true", while options=false gives "fals" and keeps the action bar.
        index = startUrl.indexOf("options")
        if (index != -1) {
            options = startUrl.drop(index + 8).take(4)
        }

        // Fullscreen mode hides the action bar. Otherwise the window resizes for the keyboard, and
        // onFragmentDestroy undoes that.
        if (options == "true") {
            actionBar.setVisibility(View.GONE)
            getParentActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid)
        }

        return fragmentView as FrameLayout
    }

    /**
     * Code 20 from requestCameraScan reopens the scanner with the saved scan args, and code 21
     * replays the saved third-party share. Only the first result is checked.
     */
    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        if (requestCode == 20 && grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gameBridge.openScanner(scanCallbackId)
        }
        else if (requestCode == 21 && grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gameBridge.shareToThirdParty(shareCallbackId, shareArgs)
        }
    }

    /**
     * Cancels any pending heartbeat and then runs it at once, which restarts the 25-second cycle
     * without scheduling it twice. Landscape is reapplied only if the current page URL still
     * contains orientation=h.
     */
    override fun onResume() {
        super.onResume()
        AndroidUtilities.cancelRunOnUIThread(heartbeatTask)
        heartbeatTask?.run()
        if (orientation == "h" && startUrl.indexOf("orientation=h") != -1) {
            getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    // Repeats the "playing game" status every 25 seconds while the game is open
    var heartbeatTask: Runnable? = object : Runnable {
        // Stops without rescheduling when there is no message or no activity. Otherwise it sends
        // typing action code 6 to the message's dialog and schedules itself again after 25000 ms.
        override fun run() {
            val message = messageObject ?: return
            getParentActivity() ?: return
            val connection = getMessagesController()
            connection.sendTyping(message.getDialogId(), 6, 0)
            AndroidUtilities.runOnUIThreadDelayed(this, 25000)
        }
    }


    /**
     * Expects args[0] to be an ApiResponse and args[2] a Boolean, and ignores a result flagged as
     * deleted. The auth-token code closes the fragment after 500 ms. Any other response is
     * serialized with Gson and sent to the page under the stored OAuth callbackId.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.oauthResult) {
            val response: ApiResponse = args[0] as ApiResponse
            val isDeleted = args[2] as Boolean
            if (isDeleted) {
                return
            }
            FileLog.d("oauthresult ${response.code}")
            if (response.code == OAuthManager.authTokenCode) {
                ApplicationLoader.appHandler.postDelayed({
                    finishFragment()
                }, 500)
            } else {
                val gson = Gson()
                val data = gson.toJson(response)
                val func = wrapJsCall(callbackId, data)
                LogUtil.log("Oauthtoken ", func)
                webView!!.evaluateJavascript(func) { vl -> LogUtil.log("Oauthtoken to js ", vl) }
            }

        }
    }

    /**
     * Set to false in onPageFinished.
     */
    private var loading = false

    /**
     * Colour keys reapplied on theme change: the window background, the parts of the action bar
     * and the two progress colours of the share spinner.
     */
    override fun getThemeDescriptions(): Array<ThemeDescription> {
        return arrayOf(

            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                "windowBackgroundWhite"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_BACKGROUND, null, null,
                null, null, "actionBarDefault"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_ICON_COLOR, null, null,
                null, null, "actionBarDefaultIcon"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_TITLE_COLOR, null, null,
                null, null, "actionBarDefaultTitle"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_SELECTOR_COLOR, null, null,
                null, null, "actionBarDefaultSelector"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_SUBMENU_BACKGROUND, null, null,
                null, null, "actionBarDefaultSubmenuBackground"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_SUBMENU_ITEM, null, null,
                null, null, "actionBarDefaultSubmenuItem"
            ),
            ThemeDescription(
                progressView,
                0,
                null,
                null,
                null,
                null,
                "contextProgressInner2"
            ),
            ThemeDescription(
                progressView,
                0,
                null,
                null,
                null,
                null,
                "contextProgressOuter2"
            )

        )
    }

    /**
     * Gson target for ShareToAppMessage args. Because every parameter has a default, Kotlin
     * provides a no-arg constructor, so absent keys stay empty strings. shareToAppMessage reads
     * icon and title.
     */
    data class ShareGameDataForJson(var type: String = "", var title: String = "", var desc: String = "", var link: String = "", var icon: String = "", var logo: String = "", var friendicon: String = ""): ExtraData
}
