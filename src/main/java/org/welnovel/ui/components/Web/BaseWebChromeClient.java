package org.welnovel.ui.components.Web;

import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The chrome client a WebAgent's pages use: it moves the agent's progress indicator and asks the
 * agent's permission interceptor before a page gets a permission it requests.
 */
public class BaseWebChromeClient extends WebChromeClient {

    ProgressBar indicator;
    WebAgent.PermissionInterceptor permissionInterceptor;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (indicator != null) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    /** The file chooser of older web views (before onShowFileChooser). */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        String url = request.getOrigin() == null ? null : request.getOrigin().toString();
        if (permissionInterceptor == null || permissionInterceptor.intercept(url, request.getResources(), "onPermissionRequest")) {
            request.deny();
        } else {
            request.grant(request.getResources());
        }
    }
}
