/*
 * Builds a web view through a fluent builder and wraps it in small handles for screens. The
 * builder collects the parent, the clients, the link policy and the permission interceptor.
 * createWebAgent makes the view, places it with an optional progress bar in a frame, passes the
 * policy and interceptor only to clients of the base types, and creates the agent; go then loads
 * the first address. Every handle the agent returns works on that same web view.
 */
package org.welnovel.ui.components.Web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A web view put into a parent view with its settings, clients, a progress indicator and the
 * objects it offers a page's JavaScript, and the handles the screens use: its view (webCreator),
 * running JavaScript in it (jsAccessEntry), adding a bridge object (jsInterfaceHolder), loading
 * (urlLoader), its life cycle and going back.
 *
 * <pre>WebAgent.with(activity).setWebParent(parent, params).useDefaultIndicator()
 *     .setWebViewClient(client).setWebChromeClient(chrome).createWebAgent().ready().go(url)</pre>
 */
public class WebAgent {

    /** Asked before a page gets a permission; true keeps it from the page. */
    public interface PermissionInterceptor {
        /**
         * Gets the page origin or null, the requested resources, and the name of the asking
         * callback, such as onPermissionRequest.
         */
        boolean intercept(String url, String[] permissions, String action);
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface JsAccessEntry {
        void callJs(String js, ValueCallback<String> callback);

        void runJs(String js);
    }

    public interface JsInterfaceHolder {
        void addJavaObject(String name, Object object);
    }

    public interface UrlLoader {
        void loadUrl(String url);
    }

    public interface WebLifeCycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    private final WebView webView;
    /** The page's loading bar (useDefaultIndicator), or null. */
    private ProgressBar indicator;

    /**
     * Only the builder creates an agent.
     */
    private WebAgent(WebView webView) {
        this.webView = webView;
    }

    /**
     * Null unless useDefaultIndicator was set and the chrome client is a BaseWebChromeClient.
     */
    public ProgressBar getIndicator() {
        return indicator;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Each call returns a new handle over the same web view.
     */
    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public JsAccessEntry getJsAccessEntry() {
        return new JsAccessEntry() {
            @Override
            public void callJs(String js, ValueCallback<String> callback) {
                if (js == null) {
                    return;
                }
                // evaluateJavascript takes bare script, so a leading javascript: prefix is cut
                // off; javascript:alert(1) runs as alert(1). The callback, which is null when
                // called from runJs, receives the script's result.
                String script = js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
                webView.evaluateJavascript(script, callback);
            }

            @Override
            public void runJs(String js) {
                callJs(js, null);
            }
        };
    }

    @SuppressLint("JavascriptInterface")
    public JsInterfaceHolder getJsInterfaceHolder() {
        // The page reaches the object under name, while addJavascriptInterface takes the object
        // first.
        return (name, object) -> webView.addJavascriptInterface(object, name);
    }

    public UrlLoader getUrlLoader() {
        return webView::loadUrl;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
                // resumeTimers and pauseTimers act on every web view in the process, not only this
                // one, so pausing here also pauses the scripts of other web views.
                webView.resumeTimers();
            }

            @Override
            public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                // The view is taken out of its frame before destroy, since destroy expects a view
                // that is no longer attached.
                webView.stopLoading();
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        };
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean back() {
        // On false nothing changes, and the caller handles back itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class Builder {

        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        /**
         * ASK unless setOpenOtherPageWays chooses otherwise.
         */
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private PermissionInterceptor permissionInterceptor;
        private WebAgent agent;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public Builder setPermissionInterceptor(PermissionInterceptor interceptor) {
            permissionInterceptor = interceptor;
            return this;
        }

        /** Makes the web view with its settings and clients and puts it into the parent. */
        @SuppressLint("SetJavaScriptEnabled")
        public Builder createWebAgent() {
            // JavaScript and DOM storage are on for every page; wide viewport with overview mode
            // fits wide pages to the screen width.
            WebView webView = new WebView(activity);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // A custom client that does not extend BaseWebViewClient keeps its own link handling
            // and ignores the policy.
            WebViewClient client = webViewClient != null ? webViewClient : new BaseWebViewClient();
            if (client instanceof BaseWebViewClient) {
                ((BaseWebViewClient) client).openOtherPageWays = openOtherPageWays;
            }
            webView.setWebViewClient(client);
            WebChromeClient chrome = webChromeClient != null ? webChromeClient : new BaseWebChromeClient();
            FrameLayout frame = new FrameLayout(activity);
            // The web view fills a frame, and it is the frame, not the web view, that goes into
            // the parent.
            frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (chrome instanceof BaseWebChromeClient) {
                BaseWebChromeClient base = (BaseWebChromeClient) chrome;
                base.permissionInterceptor = permissionInterceptor;
                if (indicator) {
                    // The bar is added after the web view, so it lies over the page's top edge, 2
                    // dp high, hidden until loading reports progress below 100.
                    ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    bar.setMax(100);
                    bar.setVisibility(View.GONE);
                    frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(2)));
                    base.indicator = bar;
                }
            }
            webView.setWebChromeClient(chrome);
            // Without a parent, the frame stays unattached.
            if (parent != null) {
                if (layoutParams != null) {
                    parent.addView(frame, layoutParams);
                } else {
                    parent.addView(frame);
                }
            }
            // Until this runs, agent is null, so go must come after createWebAgent.
            agent = new WebAgent(webView);
            if (chrome instanceof BaseWebChromeClient) {
                // Copied so that getIndicator works without the chrome client; it stays null when
                // no bar was made.
                agent.indicator = ((BaseWebChromeClient) chrome).indicator;
            }
            return this;
        }

        /**
         * Has no effect and returns the same builder.
         */
        public Builder ready() {
            return this;
        }

        public WebAgent go(String url) {
            // A null address returns the agent with nothing loaded.
            if (url != null) {
                agent.webView.loadUrl(url);
            }
            return agent;
        }
    }
}
