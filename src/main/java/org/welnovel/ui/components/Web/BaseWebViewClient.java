/*
 * Decides for each navigation whether the web view loads it. http and https links load in place,
 * while any other scheme becomes a view intent that is refused, confirmed in a dialog or started
 * at once, according to openOtherPageWays.
 */
package org.welnovel.ui.components.Web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;

/**
 * The web view client a WebAgent's pages use: web links load in the view; a link to another app
 * is opened, asked for or refused as the agent's OpenOtherPageWays says.
 */
public class BaseWebViewClient extends WebViewClient {

    DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;

    /**
     * A null request is left to the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return request != null && handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    private boolean handleUrl(WebView view, String url) {
        // Returning false lets the web view load the address itself; a null address is also left
        // to it.
        if (url == null || url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        // Returning true keeps the web view from loading a scheme it cannot handle.
        if (openOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW || view == null) {
            return true;
        }
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app for the address, the link is dropped without notice.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return true;
        }
        if (openOtherPageWays == DefaultWebClient.OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(context)
                    .setMessage(LocaleController.getString("OpenUrlAlert", R.string.OpenUrlAlert))
                    .setPositiveButton(LocaleController.getString("Open", R.string.Open), (d, w) -> startActivity(context, intent))
                    .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                    .show();
        } else {
            startActivity(context, intent);
        }
        return true;
    }

    /**
     * Starting the app can still throw; the error is logged and nothing else happens.
     */
    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
