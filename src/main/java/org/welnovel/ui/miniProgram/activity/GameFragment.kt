/*
 * Hosts a mini-program game page in a WebView that fills a FrameLayout, and lets the page's
 * full-screen video sit over it. The program's id must be set before the view is made, because
 * onCreateView looks up the program's registered address at that point. The host screen routes
 * back presses and orientation requests through the public methods.
 */
package org.welnovel.ui.miniProgram.activity

import android.annotation.SuppressLint
import android.app.Fragment
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import org.welnovel.ui.miniProgram.MiniProgramUtils

/**
 * Runs one mini program (a game) inside a screen: its page in a web view, with the video the page
 * puts full screen on top of it.
 */
class GameFragment : Fragment() {

    private var appId: String? = null
    private var closeButtonHidden = false
    private var onBackPressedListener: (() -> Unit)? = null
    private var webView: WebView? = null
    private var container: FrameLayout? = null
    private var videoView: View? = null
    private var videoCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Read only in onCreateView: an id set after the view exists loads nothing new.
     */
    fun setAppID(id: String?) {
        appId = id
    }

    fun setCloseButtonHidden(hidden: Boolean) {
        closeButtonHidden = hidden
    }

    fun setOnBackPressedListener(listener: () -> Unit) {
        onBackPressedListener = listener
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = FrameLayout(inflater.context)
        val web = WebView(inflater.context)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            // The full-screen view is added last to the same FrameLayout, so it draws over the web
            // view; the callback is kept so full screen can be left later.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                videoView = view
                videoCallback = callback
                layout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }

            override fun onHideCustomView() {
                // Only the view shown last is removed; both fields are cleared so
                // showingVideoViewInWeb turns false.
                videoView?.let { layout.removeView(it) }
                videoView = null
                videoCallback = null
            }
        }
        layout.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView = web
        container = layout
        // Nothing loads when the id is null, unregistered, or registered without an address; the
        // page then stays blank.
        MiniProgramUtils.findProgram(appId)?.url?.let { web.loadUrl(it) }
        return layout
    }

    /** Whether the page shows a video full screen now. */
    fun showingVideoViewInWeb(): Boolean = videoView != null

    /** Leaves the full-screen video so it plays in the page again. */
    fun floatingVideoView() {
        videoCallback?.onCustomViewHidden()
    }

    fun screenOrientationChange(landscape: Boolean) {
        // When the fragment is not attached, activity is null and the request is dropped.
        activity?.requestedOrientation = if (landscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /** Back goes back in the game's pages first, then leaves the game. */
    fun onBackPressed() {
        val web = webView
        if (web != null && web.canGoBack()) {
            web.goBack()
        } else {
            onBackPressedListener?.invoke()
        }
    }

    override fun onDestroyView() {
        // After this, onBackPressed goes straight to the listener, since webView is null.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
