package org.welnovel.ui.web3

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import org.json.JSONObject
import org.welnovel.ui.ptactivities.MainActivity_V2

/**
 * The wallet page's web3 mode: the web3 wallet page (the server's URL config, web3_url) in a web
 * view. Events reach the page as a DOM event of the given name carrying the data as its detail.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class Web3View(activity: MainActivity_V2) : FrameLayout(activity.parentActivity) {

    private val webView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val url = activity.messagesController.configUrl("web3_url")
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }

    fun sendEvent(name: String, data: String?) {
        val script = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(name) + ", {detail: " + JSONObject.quote(data ?: "") + "}));"
        webView.evaluateJavascript(script, null)
    }

    fun refresh() {
        webView.reload()
    }
}
