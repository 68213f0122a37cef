/*
 * Lets a single listener watch WebView scrolling. Each scroll change runs the normal WebView
 * handling first, then passes the new and old offsets to the registered ScrollListener, if one is
 * set.
 */
package org.welnovel.ui.components

import android.content.Context
import android.webkit.WebView

class ObservableWebView(context: Context) : WebView(context) {

    private var scrollListener: ScrollListener? = null

    interface ScrollListener {
        fun onScrollChanged2(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    fun setScrollListener(listener: ScrollListener) {
        this.scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        this.scrollListener?.onScrollChanged2(l, t, oldl, oldt)
    }
}
