/*
 * Shows a feedback web page inside a WebView fragment and lets the user share its address.
 * readArguments stores from, url and phone; createView then calls buildUrl, which replaces url
 * with the suggestion address plus locale, app and device query parameters. createView also sets
 * up the action bar, the WebView, its navigation client and its file-chooser hooks. When the page
 * asks for a file, the callback is kept in a field until onActivityResultFragment answers it. The
 * more menu reloads url from the WebView and shares it, cut at the first '?', to chats, moments or
 * the clipboard.
 */
package org.welnovel.ui.ptactivities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.BuildInfo
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.LaunchActivity
import org.welnovel.ui.ShareToFragment
import org.welnovel.ui.components.EmptyTextProgressView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.messenger.EmojiParser
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.ui.MomentsSendActivity
import org.welnovel.ui.myviews.WebShareAlertView

class FeedbackWebActivity(args: Bundle) : BaseFragment(args) {

    /**
     * Created only when userConfig.isClientActivated is true, so the share menu is absent
     * otherwise.
     */
    private var moreItem: ActionBarMenuItem? = null
    private var loadingDialog: LottieLoadingDialog? = null
    private var url = ""
    private var webView: WebView? = null
    /**
     * Defaults to -1. buildUrl treats 0 and 2 specially; every other value gets the plain feedback
     * form of the URL.
     */
    private var from: Int? = -1
    private var emptyView: EmptyTextProgressView? = null
    /**
     * Pending multi-file callback from onShowFileChooser. It is cleared once it gets a value, so a
     * later activity result cannot reach it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private var queryString: String = ""
    private val moreMenuId = -2
    private var phone: String = ""
    private var country: String = ""
    /**
     * Pending single-Uri callback from the legacy openFileChooser overloads. It is answered and
     * cleared like filePathCallback.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var messageView: View? = null

    /**
     * Overwrites url, so any url passed in arguments is replaced. Only the exact codes "zh_cn" and
     * "zh_tw" give lang=zh; any other code gives lang=en. For example, zh_cn with from 0 and
     * country US gives suggestionUrl + "?lang=zh&os=a&v=…&device=…&display=…#country=US".
     */
    private fun buildUrl() {
        //  组成该url样式的请求 <suggestionUrl>?lang=zh&v=<版本>&device=<品牌 型号>&display=<SDK 系统版本>
        var lang: String = LocaleController.getInstance().currentLocaleInfo.languageCode
        // Begins with '&' so it can follow the "?lang=xx" part that opens the query.
        val base = "&os=a&v=" + BuildInfo.getVersionName() + "&device=" + Build.BRAND + " " +
                Build.MODEL + "&display=" + Build.VERSION.SDK_INT + " " + Build.DISPLAY
        queryString = if (lang == "zh_cn" || lang == "zh_tw") "?lang=zh" + base else "?lang=en" + base
        val isContactFeedback = from == 0

        if (isContactFeedback) {
            // The country goes after '#', so it lives in the URL fragment, which the page can read
            // but which is not part of the HTTP request.
            country = parentActivity.resources.configuration.locale.country
            url = UrlConfig.getInstance().suggestionUrl + queryString + "#country=" + country
        } else {
            // For from 2 the result is suggestionUrl + query +
            // "&refer=about&entry=feedback#phone=<phone>"; other values leave out the refer
            // parameter.
            val refer = if (from == 2) "&refer=about" else ""
            url = UrlConfig.getInstance().suggestionUrl + queryString + refer + "&entry=feedback#phone=" + phone
        }

    }

    /**
     * Copies getBaseUrl() and shows a toast, then closes the share sheet. Any exception is only
     * logged, and the sheet then stays open.
     */
    private fun copyLinkToClipboard() {
        try {
            val clipboard = ApplicationLoader.appContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", getBaseUrl())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(parentActivity, LocaleController.getString("LinkCopied", R.string.LinkCopied), Toast.LENGTH_SHORT).show()

            dismissCurrentDialog()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Replaces the url field with the WebView's current address, so a later getBaseUrl() shares
     * the page the user reached. No sheet appears when the WebView has no address.
     */
    private fun showMoreMenu(context: Context) {
        url = webView?.url ?: ""
        if (url.isNullOrEmpty()) {
            return
        }
        val builder = AlertDialog3.BottomSheetBuilder(context)
        val shareAlertView = WebShareAlertView(context)
        shareAlertView.setItemListener(object : WebShareAlertView.WebShareListener {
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
                copyLinkToClipboard()
            }

            override fun onFourthItemClick() {
            }

        })
        builder.setApplyTopPadding(false)
        builder.setApplyBottomPadding(false)
        builder.setCustomView(shareAlertView)
        val bottomSheet = builder.create()

        // With swipe turned off, the sheet closes only through the cancel item or
        // dismissCurrentDialog.
        bottomSheet.setCanDismissWithSwipe(false)
        val drawable = ColorDrawable(Color.BLACK)
        // Gives the backdrop 20% black, which is alpha 51 (255 × 0.2 = 51.0).
        drawable.alpha = (255 * 0.2).toInt()
        bottomSheet.sheetContainer.setBackgroundDrawable(drawable)
        showDialog(bottomSheet)
    }

    /**
     * Runs only for request code 21 with a pending filePathCallback. The result holds at most one
     * Uri, built from dataString. It is null when the result is not OK or no dataString came back.
     */
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 21 || filePathCallback == null) {
            return
        }
        var result: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK && data != null) {
            val dataString = data.dataString
            val clipData = data.clipData
            if (clipData != null) {
                val itemCount = clipData.itemCount
                for (i in 0 until itemCount) {
                    val item = clipData.getItemAt(i)
                }
            }
            if (dataString != null) {
                result = arrayOf(Uri.parse(dataString))
            }
        }
        // Always delivers a value, null included, before clearing. This way the WebView is never
        // left waiting on this callback.
        filePathCallback!!.onReceiveValue(result)
        filePathCallback = null
    }

    /**
     * Limits the picker to images. Request code 21 is the one that onActivityResultFragment and
     * handleFileChooserResult accept.
     */
    private fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 21)
    }

    /**
     * ShareToFragment hands back the chosen dialog ids, which are cast to ArrayList<Long>. The
     * base URL goes as a text message to each id, and then the loading dialog shows. A null list
     * sends nothing.
     */
    private fun shareToChats() {
        val dialogsActivity = ShareToFragment()
        val args = Bundle()
        dialogsActivity.setArguments(args)
        dialogsActivity.setCallback { list ->
            if (list != null) {
                for (dialogId in list as ArrayList<Long>) {
                    sendMessagesHelper.sendMessage(getBaseUrl(), dialogId)
                }
                showLoadingDialog()
            }
        }
        presentFragment(dialogsActivity)
    }

    private fun shareToMoments() {
        // Resets the moments state before the composer opens.
        momentsController.reset()

        val args = Bundle()
        args.putBoolean("shared", true)
        // Uses the key "url" when EmojiParser.isUrl accepts the base URL and "text" otherwise, so
        // the composer gets the same string under one of two keys.
        args.putString(if (EmojiParser.isUrl(getBaseUrl())) "url" else "text", getBaseUrl())
        val fragment = MomentsSendActivity(args)
        fragment.setUploadListener {
            showLoadingDialog()
        }
        presentFragment(fragment)
    }

    /**
     * Does nothing when the fragment has no host activity.
     */
    private fun showPageNotFound(root: FrameLayout) {
        if (parentActivity == null) {
            return
        }
        val tv = TextView(parentActivity)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tv.text = LocaleController.getString("WebPageNotFound", R.string.WebPageNotFound)
        root.addView(tv, LayoutHelper.createFrame(AndroidUtilities.dp(25f), AndroidUtilities.dp(25f), Gravity.CENTER))
    }

    /**
     * Any result that is not OK answers both pending callbacks with null and clears them, whatever
     * the request code. OK results are handled only for code 21. The multi-file callback takes
     * priority; otherwise the legacy callback gets data.data, which may be null.
     */
    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }
        if (requestCode == 21) {
            if (null == filePathCallback && null == uploadMessage) {
                return
            }
            val result = if (null == data) null else data.data
            if (null != filePathCallback) {
                handleFileChooserResult(requestCode, resultCode, data)
            } else if (null != uploadMessage) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
            return
        }
    }

    /**
     * Always returns true. Without arguments, from stays -1 and url and phone stay empty.
     */
    override fun readArguments(): Boolean {
        if (arguments != null) {
            from = arguments.getInt("from", -1)
            url = arguments.getString("url", "") ?: ""
            phone = arguments.getString("phone", "")
            return true
        } else {
            return true
        }
    }

    /**
     * Requests adjust-resize under this fragment's classGuid while it is visible. onPause removes
     * it with the same key.
     */
    override fun onResume() {
        super.onResume()
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
    }

    override fun onPause() {
        super.onPause()
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)
    }

    private fun getBaseUrl(): String {
        var pos = url.indexOf("?")
        if (pos >= 0) {
            return url.substring(0, pos)
        } else {
            return url
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.btn_bar_nav_cancel)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setCastShadows(true)
        val title = LocaleController.getString("Suggestion", R.string.Suggestion)
        // Must run before the scheme check below, because that check reads the url that buildUrl
        // writes.
        buildUrl()
        actionBar.setTitle(title)
        val menu = actionBar.createMenu()
        if (userConfig.isClientActivated) {
            moreItem = menu.addItem(moreMenuId, R.drawable.btn_bar_nav_more)
        }
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // -1 is the back button's id, so it closes the fragment.
                if (id == -1) {
                    finishFragment()
                } else if (id == moreMenuId) {
                    showMoreMenu(context)
                }
            }
        })

        messageView = FrameLayout(context)
        emptyView = EmptyTextProgressView(parentActivity).also { it.setShowAtCenter(true) }
        emptyView?.setText(LocaleController.getString("NoData", R.string.NoData))
        emptyView?.showTextView()

        webView = WebView(context)

        val pathLower = url.lowercase()
        if (!TextUtils.isEmpty(pathLower) && !pathLower.startsWith("http")) {
            showPageNotFound(messageView!! as FrameLayout)
            return messageView as FrameLayout
        }

        (messageView!! as FrameLayout).addView(webView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        // Shared by the WebView client and the download listener, which show it on page start and
        // hide it on finish, error or download.
        val progressBar = ProgressBar(parentActivity)
        (messageView!! as FrameLayout).addView(progressBar, LayoutHelper.createFrame(AndroidUtilities.dp(25f), AndroidUtilities.dp(25f), Gravity.CENTER))
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.blockNetworkImage = false
        webView!!.settings.loadsImagesAutomatically = true
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.settings.allowFileAccess = true
        webView!!.settings.domStorageEnabled = true
        ApplicationLoader.appContext.getDir("cache", Context.MODE_PRIVATE).path
        webView!!.settings.displayZoomControls = false
        webView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // 设置为加载进来的页面自适应手机屏幕
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.defaultTextEncodingName = "UTF-8"
        webView!!.settings.useWideViewPort = true  //将图片调整到适合webview的大小
        webView!!.webViewClient = FeedbackWebViewClient(progressBar, this)
        // Three openFileChooser overloads fill the legacy single-Uri callback. onShowFileChooser
        // fills the array callback. All of them open the same image picker.
        webView!!.setWebChromeClient(object : WebChromeClient() {
            // Legacy file chooser callbacks with a single result
            fun openFileChooser(valueCallback: ValueCallback<Uri>) {
                uploadMessage = valueCallback
                this@FeedbackWebActivity.openFileChooser()
            }

            fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String) {
                uploadMessage = valueCallback
                this@FeedbackWebActivity.openFileChooser()
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
                uploadMessage = valueCallback
                this@FeedbackWebActivity.openFileChooser()
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                this@FeedbackWebActivity.filePathCallback = filePathCallback!!
                this@FeedbackWebActivity.openFileChooser()
                // Returning true tells the WebView that this fragment will answer
                // filePathCallback.
                return true
            }
        })
        webView!!.setDownloadListener(FeedbackDownloadListener(progressBar))
        if (webView != null) {
            webView!!.loadUrl(url)
            FileLog.d("Go to the feedback page from the login page with url \"" + url + "\"")
        }
        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // Lets this WebView store and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        return messageView
    }

    /**
     * Shows the progress bar while a page loads and hides it on finish, on any resource error and
     * on any HTTP error. It also chooses whether each navigation stays in the WebView.
     */
    class FeedbackWebViewClient(internal val progressBar: ProgressBar, private val activity: FeedbackWebActivity) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        @SuppressLint("NewApi")
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            progressBar.visibility = View.GONE
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @SuppressLint("NewApi")
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            Log.d("innerweb", "httperror=" + errorResponse!!.statusCode)
            if (!request!!.isForMainFrame) {
                val path = request.url.path
                if (path != null && path.endsWith("/favicon.ico")) {
                    progressBar.visibility = View.GONE
                    return
                }
            }
            progressBar.visibility = View.GONE
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request != null && request.url != null) {
                val isHttp = BrowserUtils.isInternalUri(request.url, BooleanArray(1))
                if (isHttp) {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    // Posts the intent to the UI thread after 300 ms and consumes the navigation.
                    // The host activity must be a LaunchActivity, or the cast fails.
                    AndroidUtilities.runOnUIThread({
                        (activity.parentActivity as LaunchActivity).handleIntent(intent)
                    }, 300L)
                    return true
                }
                if (request.url.scheme != null
                    && request.url.scheme.startsWith("http")
                    || request.url.scheme != null
                    && request.url.scheme.startsWith("https")) {
                    val url = request.url.toString()
                    if (url.endsWith(".apk")) {
                        val installIntent = Intent(Intent.ACTION_VIEW, request.url)
                        installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        activity.parentActivity.startActivity(installIntent)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, request.url)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector makes Android resolve the intent from its
                    // URI and the BROWSABLE category alone.
                    intent.component = null
                    intent.selector = null
                    try {
                        (activity.parentActivity as LaunchActivity).startActivityForResult(intent, 500)
                        return true
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        return true
                    }

                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Creates a new dialog on every call and replaces the stored reference.
     */
    private fun showLoadingDialog() {
        loadingDialog = LottieLoadingDialog(parentActivity)
        showDialog(loadingDialog)
        loadingDialog?.play()
    }

    /**
     * Only hides the progress bar when the WebView reports a download. No download is started
     * here.
     */
    class FeedbackDownloadListener(internal val progressBar: ProgressBar) : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            progressBar.visibility = View.GONE
        }
    }
}
