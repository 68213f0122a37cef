/*
 * A fragment that shows a given text either as plain text or as a page in an in-app WebView, and
 * uses that page for captcha checks during login and sign-up. createView picks the mode and
 * setupWebView builds a WebAgent. Its view client sends internal and non-http links out of the
 * WebView, and its chrome client stores file-chooser callbacks that onActivityResultFragment later
 * completes. After each page loads, a bridge script is injected and JsBridge relays "ReportAnswer"
 * messages to dispatchArgs. Server replies either load a new captcha into the same page or go to
 * verifyListener, after which the fragment closes. onFragmentCreate must fill the argument fields
 * before createView reads them.
 */
package org.welnovel.ui.ptactivities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.google.gson.Gson

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.MediaController
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.VerifyData
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.LaunchActivity
import org.welnovel.ui.ShareToFragment
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.Web.WebAgent
import org.welnovel.ui.components.Web.BaseWebChromeClient
import org.welnovel.ui.components.Web.DefaultWebClient
import org.welnovel.ui.components.Web.BaseWebViewClient
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.messenger.EmojiParser
import org.welnovel.ui.moment.ui.MomentsSendActivity
import org.welnovel.ui.myviews.WebShareAlertView
import org.welnovel.ui.registeverify.RegisterVerifyManager
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TlTypes

/**
 * Between onFragmentCreate and onFragmentDestroy it also observes authCaptchaResult, so captcha
 * results posted elsewhere reach handleCaptchaSent or showRegisterError.
 */
class InnerBrowseActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    /**
     * setupWebView reports 0 after a page finishes and 1 when the request-based onReceivedError
     * fires.
     */
    interface LoadStateListener {
        fun onLoadState(state: Int)
    }

    /**
     * Set by the chrome client's openFileChooser. Every path that answers it sets it back to null,
     * so one chooser result is delivered only once.
     */
    private var singleFileCallback: ValueCallback<Uri>? = null // 单张或者文件
    /**
     * Set by onShowFileChooser. It is answered with the chosen URIs, or with null when the result
     * is not RESULT_OK, and then cleared.
     */
    private var multiFileCallback: ValueCallback<Array<Uri>>? = null // 多张文件
    private var stateListener: LoadStateListener? = null
    private var verifyListener: RegisterVerifyManager.RegisterCallback? = null
    private var moreMenuItem: ActionBarMenuItem? = null
    private var refreshMenuItem: ActionBarMenuItem? = null

    private var progressDialog: LottieLoadingDialog? = null

    private var source = 0
    /**
     * Read from assets again on every onPageFinished and run as JavaScript, because a new page
     * starts without the previous page's script state.
     */
    private var bridgeScript: String? = null
    private var showNav = true
    private var hideTitle = false
    /**
     * When set, the screen is locked to portrait, the refresh menu item is added, and
     * onFragmentDestroy unlocks the orientation.
     */
    private var googleVerify = false
    private var thirdPartSignUp = false
    private var account: String? = null
    /**
     * Starts from the arguments and is replaced whenever a new captcha arrives
     * (submitCaptchaAnswer, handleCaptchaSent). dispatchArgs passes it to onCaptchaAnswered.
     */
    private var token: String? = null
    /**
     * Picks the captcha route in dispatchArgs and in the refresh item: -1 (also the default when
     * missing) goes the phone-code way, -2 the email-code way, and any other value goes through
     * requestAuthCode.
     */
    private var loginType = -1
    private var signUpType = -1
    private var loginPwd: String? = null
    private var signin = false
    /**
     * Starts as the "url" argument. showMoreMenu overwrites it with the WebView's current address,
     * so the share actions use the page actually on screen.
     */
    private var url: String? = null
    private var title: String? = null
    private var hideMenu = false

    private var webAgent: WebAgent? = null
    private val fileChooserRequestCode = 1
    /**
     * Ids matched in setupActionBar's click listener. That listener also handles id -1, which
     * calls onCaptchaRetry and closes the fragment.
     */
    private val moreMenuId = -2
    private val refreshMenuId = 1

    /**
     * For request code fileChooserRequestCode, answers the multi-file callback: with parseClipUris
     * output when the result is OK, otherwise with null, and then clears the callback.
     */
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == fileChooserRequestCode && multiFileCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                results = parseClipUris(data, results)
            }
            multiFileCallback!!.onReceiveValue(results)
            multiFileCallback = null
        }
    }

    /**
     * For request code 21 with a pending multi-file callback, an OK result carrying a data string
     * yields a one-element array with that URI. Any other outcome delivers null. The callback is
     * then cleared.
     */
    private fun handleLegacyFileChooserResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 21 && multiFileCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        clipData.getItemAt(i)
                    }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            multiFileCallback!!.onReceiveValue(results)
            multiFileCallback = null
        }
    }

    /**
     * Sends url as plain text through the system share chooser and does nothing when url is null
     * or empty. Its result reaches onActivityResultFragment, which handles no case for code 500; a
     * non-OK result only answers any pending file callbacks with null.
     */
    private fun shareUrl() {
        if (url.isNullOrEmpty()) return
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }
        startActivityForResult(Intent.createChooser(intent, LocaleController.getString("share", R.string.share)),
            500)
    }

    private fun openFileChooser(acceptTypes: Array<String>?) {// 回调文件数组的处理
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (acceptTypes != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
            intent.type = "*/*"
        } else {
            intent.type = "image/*"
        }
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 21)
    }

    /**
     * Maps server error text to a localized dialog. Prefix matches cover variants, so
     * "FLOOD_WAIT_30" still shows FloodWait. PHONE_NUMBER_RESTRICTED must match exactly, and any
     * other text shows nothing.
     */
    private fun showRegisterError(error: TLRPC.TL_error) {
        if (error.text.startsWith("FLOOD_WAIT")) {
            showError(LocaleController.getString("FloodWait", R.string.FloodWait))
        } else if (error.text.startsWith("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
            showError(
                LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberRepeatedRegLimit)
            )
        } else if ("PHONE_NUMBER_RESTRICTED" == error.text) {
            showError(LocaleController.getString("PhoneNumberBanned", R.string.PhoneNumberBanned))
        }
    }

    /**
     * Returns at once when no chooser callback is pending. If both are set, the multi-file
     * callback wins and the single callback stays pending.
     */
    private fun handleActivityFileResult(data: Intent?, requestCode: Int, resultCode: Int) {
        if (multiFileCallback == null && singleFileCallback == null) return
        var result: Uri? = null
        if (data != null) {
            result = data.data
        }
        if (multiFileCallback != null) {
            handleFileChooserResult(requestCode, resultCode, data)
        } else if (singleFileCallback != null) {
            singleFileCallback?.onReceiveValue(result)
            singleFileCallback = null
        }
    }

    private fun lockOrientationIfNeeded() {
        if (googleVerify) {
            parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Opens the chat picker. For each chosen dialog id it sends url as a link, then shows the
     * loading dialog. A null selection sends nothing.
     */
    private fun shareToChats() = ShareToFragment().let {
        it.setArguments(Bundle())
        it.setCallback { dialogs ->
            dialogs ?: return@setCallback
            for (did in dialogs) {
                sendMessagesHelper.sendLink(url, did)
            }
            showProgressDialog()
        }
        presentFragment(it)
    }

    /**
     * Stops playing media first. The url goes under key "url" when EmojiParser.isLink accepts it
     * and under "text" otherwise, and the loading dialog appears once the upload listener reports
     * completion.
     */
    private fun shareToMoments() {
        MediaController.getInstance().stopMediaPlayback()
        val bundle = Bundle().apply {
            putBoolean("shared", true)
            putString(if (EmojiParser.isLink(url)) "url" else "text", url)
        }
        val momentsActivity = MomentsSendActivity(bundle)
        momentsActivity.setUploadListener(object : MomentsSendActivity.UploadFinishedListener {
            override fun onFinished() {
                showProgressDialog()
            }
        })
        presentFragment(momentsActivity)
    }

    private fun showProgressDialog() {
        // The dialog is stored in progressDialog while it is passed to showDialog, so the
        // following play() acts on this new instance.
        showDialog(LottieLoadingDialog(parentActivity).also { progressDialog = it })
        progressDialog?.play()
    }

    /**
     * Sends the login request with the stored account, type, password and token plus dispatchArg
     * (an empty string when the refresh item is used). Results: an empty or null list, or an
     * unexpected first item, closes the fragment and reports onCaptchaError (with the item only if
     * it is a TL_error). An authorization closes the fragment and is handed on. A new captcha
     * keeps the fragment open through handleCaptchaSent.
     */
    private fun requestAuthCode(dispatchArg: String?) {
        connectionsManager.sendLogin(account, loginType, loginPwd, token, dispatchArg) { messages ->
            when {
                messages.isNullOrEmpty() -> {
                    finishFragment(false)
                    verifyListener?.onCaptchaError(null)
                }
                messages[0] is TLRPC.TL_auth_authorization -> {
                    finishFragment(false)
                    verifyListener?.onAuthorizationReceived(messages[0] as TLRPC.TL_auth_authorization)
                }
                messages[0] is TlTypes.SentCodeWithCaptcha -> {
                    handleCaptchaSent(messages[0] as TlTypes.SentCodeWithCaptcha)
                }
                else -> {
                    finishFragment(false)
                    verifyListener?.onCaptchaError(messages[0] as? TLRPC.TL_error)
                }
            }
        }
    }

    private fun setupJsBridge(context: Context) {
        webAgent?.apply {
            getJsInterfaceHolder()?.apply {
                // The name "invokeHandler" is the object through which page scripts call
                // JsBridge.postMessage.
                addJavaObject("invokeHandler", JsBridge(webAgent!!, context))
            }
        }
    }

    private fun loadBridgeScript() {
        bridgeScript = AndroidUtilities.readAssetFile(parentActivity, "coin/init_bridge_android.txt")
        webAgent?.getJsAccessEntry()?.apply {
            // Nothing runs when the agent has no JS access entry, although the script is still
            // read.
            runJs(bridgeScript)
        }
    }

    /**
     * Checks a third-party sign-up captcha using the current token, signUpType and dispatchArg.
     * The reply is moved to the UI thread because every branch touches views or the fragment
     * stack. Only a CaptchaInfo with flood set keeps the flow going. Any other reply, including an
     * error, closes the fragment with onCaptchaCancelled.
     */
    private fun submitCaptchaAnswer(dispatchArg: String?) {
        connectionsManager.sendRequest(ApiTypes.CaptchaCheckRequest().apply {
            captcha_token = token
            check_type = signUpType
            captcha_answer = TLRPC.CaptchaAnswer().apply { data = dispatchArg }
        }, { response, error ->
            AndroidUtilities.runOnUIThread {
                when {
                    response is ApiTypes.CaptchaInfo -> {
                        when {
                            response.flood -> {
                                // Type 3 means a new captcha is shown in this same WebView. Its
                                // parameters are JSON parsed into VerifyData, and its token
                                // replaces the old one, so the next answer is checked against the
                                // new captcha.
                                if (response.captcha_type == 3) {
                                    val data = Gson().fromJson(
                                        response.captcha_para.data,
                                        VerifyData::class.java
                                    )
                                    token = response.captcha_token
                                    webAgent?.getWebCreator()?.webView?.loadUrl(data.href)
                                    // After the new href is queued, a javascript: URL forces a
                                    // reload of the page.
                                    webAgent?.getWebCreator()?.webView?.loadUrl("javascript:window.location.reload( true )")
                                } else {
                                    // Other captcha types leave this screen: the info goes to the
                                    // listener, and the fragment removes itself from the stack
                                    // without a finish animation.
                                    verifyListener?.onCaptchaInfo(response)
                                    removeSelfFromStack()
                                }
                            }
                            else -> {
                                finishFragment()
                                verifyListener?.onCaptchaCancelled()
                            }
                        }
                    }
                    else -> {
                        finishFragment()
                        verifyListener?.onCaptchaCancelled()
                    }
                }
            }
        }, 8)
    }

    /**
     * Copies url to the clipboard and shows a toast only when the copy succeeds. The share sheet
     * is dismissed in either case.
     */
    private fun handleCaptchaResult() {
        // 复制到粘贴板后关闭
        if (AndroidUtilities.addToClipboard(url)) {
            ToastUtils2.showToast("LinkCopied", R.string.LinkCopied, parentActivity, 0)
        }
        dismissCurrentDialog()
    }

    private fun showMoreMenu(context: Context) {
        // Reads the live WebView address, because the user may have navigated away from the
        // initial url. Without an address no sheet is shown.
        url = webAgent?.getWebCreator()?.webView?.url
        if (url.isNullOrEmpty()) return
        val builder = AlertDialog3.BottomSheetBuilder(context)
        val shareView = WebShareAlertView(context).apply {
            setItemListener(object : WebShareAlertView.WebShareListener {
                override fun onCancelClick() {
                    dismissCurrentDialog()
                }

                override fun onFriendClick() {
                    shareToChats()
                }

                override fun onMomentsClick() {
                    shareToMoments()
                }

                override fun onLinkClick() {
                    handleCaptchaResult()
                }

                override fun onFourthItemClick() {

                }
            })
        }
        builder.setApplyBottomPadding(false)
        builder.setApplyTopPadding(false)
        builder.setCustomView(shareView)
        val sheet = builder.create()
        sheet.setCanDismissWithSwipe(false)
        // -0x1000000 is opaque black (0xFF000000). An alpha of (255 * 0.2).toInt() = 51 turns it
        // into a dim backdrop behind the sheet.
        sheet.getSheetContainer().setBackgroundDrawable(ColorDrawable(-0x1000000).apply { alpha = (255 * 0.2f).toInt() })
        showDialog(sheet)
    }

    /**
     * Answers both pending chooser callbacks with null and clears them, so the page's file input
     * stops waiting.
     */
    private fun clearFileCallbacks() {
        if (multiFileCallback != null) {
            multiFileCallback!!.onReceiveValue(null)
            multiFileCallback = null
        }
        if (singleFileCallback != null) {
            singleFileCallback!!.onReceiveValue(null)
            singleFileCallback = null
        }
    }

    private fun parseClipUris(data: Intent?, results: Array<Uri>?): Array<Uri>? {
        var uris = results
        if (data != null) {
            val dataString = data.dataString
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    if (uris != null) {
                        uris[i] = item.uri
                    }
                }
            }
            if (dataString != null) {
                uris = arrayOf(Uri.parse(dataString))
            }
        }
        return uris
    }

    fun setStateListener(stateListener: LoadStateListener) {
        this.stateListener = stateListener
    }

    fun setVerifyListener(verifyListener: RegisterVerifyManager.RegisterCallback?) {
        this.verifyListener = verifyListener
    }

    fun getVerifyListener(): RegisterVerifyManager.RegisterCallback? = verifyListener

    /**
     * Does nothing for a null message or when the fragment is detached. The OK button has no
     * listener and only closes the dialog.
     */
    fun showError(error: String?) {
        if (error == null || parentActivity == null) return
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle("Potato")
        builder.setMessage(error)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // Restores adjust-resize input mode for this fragment's classGuid when control returns
        // from another activity.
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
        // A cancel or failure for any request code answers both chooser callbacks with null, so a
        // page awaiting a file is released.
        if (resultCode != Activity.RESULT_OK) {
            run {
                if (multiFileCallback != null) {
                    multiFileCallback!!.onReceiveValue(null)
                    multiFileCallback = null
                }
                if (singleFileCallback != null) {
                    singleFileCallback!!.onReceiveValue(null)
                    singleFileCallback = null
                }
            }
            return
        }

        when (requestCode) {
            21 -> {
                // Code 21 carries results from openFileChooser. The multi-file callback goes
                // through handleLegacyFileChooserResult, and the single one gets the intent's data
                // URI.
                if (multiFileCallback == null && singleFileCallback == null) return
                val result: Uri? = data?.data
                if (multiFileCallback != null) {
                    handleLegacyFileChooserResult(requestCode, resultCode, data)
                } else if (singleFileCallback != null) {
                    singleFileCallback?.onReceiveValue(result)
                    singleFileCallback = null
                }
            }
        }
    }


    /**
     * When the WebAgent steps back in its history it returns false without calling super.
     * Otherwise the base class decides.
     */
    override fun onBackPressed(): Boolean {
        webAgent?.apply {
            if (back()) return false
        }
        return super.onBackPressed()
    }

    override fun onFragmentCreate(): Boolean {
        // The url defaults to "" so the text-or-web check in createView gets an empty string
        // rather than null.
        arguments?.apply {
            url = getString("url", "")
            source = getInt("source", 0)
        }
        // Missing booleans read as false and "forThirdPartSignUpType" reads as 0. Swipe-back is
        // turned off for every instance.
        arguments.apply {
            showNav = getBoolean("showNav", true)
            hideTitle = getBoolean("hideTitle", false)
            swipeBackEnabled = false
            title = getString("title", "")
            googleVerify = getBoolean("isGoogleVerify")
            thirdPartSignUp = getBoolean("forThirdPartSignUp")
            account = getString("account")
            token = getString("token")
            loginType = getInt("login_type", -1)
            signUpType = getInt("forThirdPartSignUpType")
            loginPwd = getString("login_pwd")
            hideMenu = getBoolean("hideMenu")
            signin = getBoolean("signin", false)
        }
        // Paired with the removeObserver in onFragmentDestroy.
        notificationCenter.addObserver(this, NotificationCenter.authCaptchaResult)
        return true
    }

    /**
     * Destroys the WebView lifecycle. Orientation is reset only for googleVerify, the case where
     * lockOrientationIfNeeded changed it. Then the observer and the adjust-resize request are
     * released.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        webAgent?.getWebLifeCycle()?.onDestroy()
        if (googleVerify) {
            parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        notificationCenter.removeObserver(this, NotificationCenter.authCaptchaResult)
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)
    }

    override fun onPause() {
        super.onPause()
        webAgent?.getWebLifeCycle()?.onPause()
    }

    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled", "DefaultLocale", "RtlHardcoded")
    @RequiresApi(api = VERSION_CODES.M)
    override fun createView(context: Context): View? {
        // Posted before any view is built, each time the view is created.
        notificationCenter.postNotificationName(NotificationCenter.innerBrowserOpened)
        lockOrientationIfNeeded()
        setupActionBar(context)
        val messageView = FrameLayout(context).also { fragmentView = it }
        when {
            // a non-empty text without a dot, or one starting and ending with a dot, is shown as plain text
            !TextUtils.isEmpty(url) && (url!!.contains(".").not() || url!!.startsWith(".") && url!!.endsWith(".")) -> {
                // For example "hello" or ".x." is shown as text, while "a.com" or an empty url
                // goes to setupWebView.
                val textView = TextView(parentActivity)
                textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16.toFloat()
                )
                // Concatenating with "" keeps a null url from becoming a null text.
                textView.text = "" + url
                textView.setTextColor(Theme.getColor("key_walletWithdrawCoinTip"))
                messageView.addView(
                    textView,
                    LayoutHelper.createFrame(
                        LayoutHelper.MATCH_PARENT,
                        -2f,
                        Gravity.LEFT,
                        5f,
                        5f,
                        5f,
                        5f
                    )
                )
            }
            else -> {
                setupWebView(messageView, context)
            }
        }
        return messageView
    }

    override fun onResume() {
        super.onResume()
        webAgent?.getWebLifeCycle()?.onResume()
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
    }

    /**
     * With showNav false the bar is only made invisible and no click listener is set, yet the menu
     * items below are still added.
     */
    private fun setupActionBar(context: Context) {
        when {
            !showNav -> {
                actionBar.visibility = View.INVISIBLE
            }
            else -> {
                actionBar.setBackButtonImage(R.drawable.ic_ab_back)
                actionBar.setAllowOverlayTitle(true)
                actionBar.setBackButtonEnabled(true)
                when {
                    hideTitle -> {
                        actionBar.setTitle("")
                    }
                    else -> {
                        when {
                            title.isNullOrEmpty() -> {
                                actionBar.setTitle(
                                    LocaleController.getString("webpage", R.string.webpage)
                                )
                            }
                            else -> {
                                actionBar.setTitle(title)
                            }
                        }
                    }
                }
                actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                    override fun onItemClick(id: Int) {
                        when {
                            id == -1 -> {
                                // Tells the listener to retry before closing, so the caller can
                                // restart verification.
                                verifyListener?.onCaptchaRetry()
                                finishFragment()
                            }
                            id == moreMenuId -> {
                                showMoreMenu(context)
                            }
                            // Refreshing asks for a fresh captcha by the same route used for
                            // answers. For loginType -1 or -2 it needs a non-null account, and the
                            // email route sends slider data built with 0f. Other login types
                            // resend the login with an empty answer.
                            id == refreshMenuId -> {
                                when {
                                    thirdPartSignUp -> submitCaptchaAnswer("")
                                    loginType == -1 -> RegisterVerifyManager.getInstance().sendPhoneCode(
                                        currentAccount,
                                        account!!
                                    )
                                    loginType == -2 -> RegisterVerifyManager.getInstance().requestEmailCode(
                                        currentAccount,
                                        account!!, null, Gson().toJson(RegisterVerifyManager.UpSliderData(0f)), signin
                                    )
                                    else -> {
                                        requestAuthCode("")
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
        val menu = actionBar.createMenu()
        // The more item needs an activated client and hideMenu unset. The refresh item exists only
        // for googleVerify, so the refresh branch above runs only then.
        if (userConfig.isClientActivated() && !hideMenu) {
            moreMenuItem = menu.addItem(moreMenuId, R.drawable.btn_bar_nav_more)
        }
        if (googleVerify) {
            refreshMenuItem = menu.addItem(refreshMenuId, R.drawable.btn_verification_refresh)
        }
    }

    @RequiresApi(api = VERSION_CODES.M)
    private fun setupWebView(layout: FrameLayout?, context: Context) {
        val webViewClient: BaseWebViewClient = object : BaseWebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Resumes the WebView lifecycle on every finished page, then injects the bridge
                // and reports state 0.
                webAgent?.getWebLifeCycle()?.onResume()
                loadBridgeScript()
                stateListener?.onLoadState(0)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The String overload. A URI that BrowserUtils treats as internal fills the
                // progress bar and, after 300 ms, is handed to LaunchActivity as a VIEW intent.
                // Returning true stops the WebView from loading it.
                if (url != null && BrowserUtils.isInternalUri(Uri.parse(url), booleanArrayOf(false))) {
                    webAgent?.getIndicator()!!.setProgress(100)
                    run {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        AndroidUtilities.runOnUIThread({
                            (parentActivity as LaunchActivity).startLaunchIntent(intent)
                        }, 300)
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                stateListener?.onLoadState(1)
            }

            @RequiresApi(api = VERSION_CODES.LOLLIPOP)
            @SuppressLint("NewApi")
            @TargetApi(VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null) {
                    if (BrowserUtils.isInternalUri(request.url, booleanArrayOf(false))) {
                        webAgent?.getIndicator()!!.setProgress(100)
                        run {
                            val intent = Intent(Intent.ACTION_VIEW, request.url)
                            AndroidUtilities.runOnUIThread({
                                (parentActivity as LaunchActivity).startLaunchIntent(intent)
                            }, 300)
                        }
                        return true
                    }
                    // "https" also starts with "http", so both web schemes pass here. Schemes such
                    // as "mailto" or "tel" fail both checks and go to the system.
                    val isHttp = request.url.scheme?.startsWith("http") == true
                    val isHttps = request.url.scheme?.startsWith("https") == true
                    if (isHttp.not() && isHttps.not()) {
                        // The external app is started through the host activity with code 500. If
                        // no app can handle it, the exception is only printed. Returning true in
                        // either case keeps the WebView from loading the scheme itself.
                        try {
                            (Intent(Intent.ACTION_VIEW, request.url)).also {
                                (parentActivity as? LaunchActivity)?.startActivityForResult(it, 500)
                            }
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                        // This is one important point: to tell the WebView to handle no URL jump.
                        return true
                    } else {
                        val url = request.url.toString()
                        // A link ending in ".apk" is handed to an external app in a new task
                        // instead of being loaded in the WebView.
                        if (url.endsWith(".apk")) {
                            // Open the download page using a browser
                            val intent = Intent(Intent.ACTION_VIEW, request.url)
                            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            parentActivity.startActivity(intent)
                            return true
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        val webChromeClient: BaseWebChromeClient = object : BaseWebChromeClient() {

            // The single-file chooser hook. It stores the callback and opens a chooser limited to
            // that one accept type, and the result arrives under code 21.
            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
                (valueCallback as? ValueCallback<Uri>)?.apply {
                    singleFileCallback = this
                    openFileChooser(arrayOf(acceptType))
                }
            }

            override fun onCloseWindow(view: WebView?) {
                super.onCloseWindow(view)
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Confirms at once without showing any UI. Returning true tells the WebView the
                // dialog is handled, so the script continues as though OK was pressed.
                result!!.confirm()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // The same auto-confirm applies to confirm(), so page scripts always receive true.
                result!!.confirm()
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                // The prompt is confirmed with no entered value and no dialog is shown.
                result!!.confirm()
                return true
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // file  array callback
                multiFileCallback = filePathCallback!!
                // Null params give null accept types, so openFileChooser falls back to images
                // only.
                openFileChooser(fileChooserParams?.acceptTypes)
                return true
            }
        }

        // Mounts a full-size WebView in layout with the default progress indicator and the two
        // clients above. Other-page opening is set to DISALLOW, the permission interceptor returns
        // true for every request, and the initial url is loaded.
        webAgent = WebAgent.with(parentActivity).setWebParent(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            .useDefaultIndicator().setWebViewClient(webViewClient).setWebChromeClient(webChromeClient)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .setPermissionInterceptor { _, _, _ ->
                true
            }
            .createWebAgent().ready().go(url)
        // Registered right after the agent is built, so scripts can reach "invokeHandler".
        setupJsBridge(context)
        // Downloads are not handled in the WebView but passed to an external app as a browsable
        // VIEW intent. runCatching swallows failures such as no app being found.
        webAgent?.getWebCreator()?.webView?.setDownloadListener { url, _, _, _, _ ->
            runCatching {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                context.startActivity(intent)
            }
        }
        // This static switch affects every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(BuildInfo.ENABLE_CRASH_REPORTS)
    }

    /**
     * Called from requestAuthCode and from the authCaptchaResult notification. For captcha type 3
     * the fragment stays open and shows the new captcha with its token. For other types the
     * sent-code info goes to the listener and the fragment removes itself.
     */
    fun handleCaptchaSent(sentCode: TlTypes.SentCodeWithCaptcha) {
        if (sentCode.captcha_type == 3) {
            val data = Gson().fromJson(sentCode.captcha_para.data, VerifyData::class.java)
            token = sentCode.captcha_token
            webAgent?.getWebCreator()?.webView?.loadUrl(data.href)
            webAgent?.getWebCreator()?.webView?.loadUrl("javascript:window.location.reload( true )")
        } else {
            verifyListener?.onCodeSendRequested(sentCode)
            removeSelfFromStack()
        }
    }

    inner class JsBridge(val agent: WebAgent, val context: Context) {
        @JavascriptInterface
        fun postMessage(method: String, args: String, callback_id: String, jsHash: Long) {
            handler.post {
                // Only "ReportAnswer" acts. "close" and any other method name are ignored.
                when (method) {
                    "ReportAnswer" -> {
                        dispatchArgs(args)
                    }
                    "close" -> {

                    }
                }
            }
        }

        /**
         * Runs 300 ms later on the UI thread and chooses the route the same way as the refresh
         * item. The -1 and -2 login types hand the answer to the listener and need a non-null
         * token. Other login types resend the login with the answer.
         */
        private fun dispatchArgs(dispatchArg: String) {
            AndroidUtilities.runOnUIThread({
                when {
                    thirdPartSignUp -> submitCaptchaAnswer(dispatchArg)
                    loginType == -1 || loginType == -2 -> verifyListener?.onCaptchaAnswered(
                        dispatchArg,
                        token!!
                    )
                    else -> requestAuthCode(dispatchArg)
                }
            }, 300)
        }

        /**
         * Although it is declared after postMessage, it is initialized when JsBridge is
         * constructed, before any call can arrive.
         */
        private val handler = Handler(Looper.getMainLooper())
    }

    /**
     * Only the first argument is checked. A new captcha is shown, a TL_error becomes a dialog, and
     * any other type is ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.authCaptchaResult) {
            if (args[0] is TlTypes.SentCodeWithCaptcha) {
                handleCaptchaSent(args[0] as TlTypes.SentCodeWithCaptcha)
            } else if (args[0] is TLRPC.TL_error) {
                showRegisterError(args[0] as TLRPC.TL_error)
            }
        }
    }

    companion object {
        /**
         * Constant tag with the class name.
         */
        const val TAG = "InnerBrowseActivity"
    }
}
