package org.welnovel.messenger.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import org.welnovel.messenger.FileLog;
import org.welnovel.ui.LaunchActivity;

/** Opens web addresses: a link into the app in the app itself, any other in a browser. */
public class BrowserUtils {

    /** The scheme of the app's own links (the one LaunchActivity answers in the manifest). */
    private static final String APP_SCHEME = "pt";

    public static void openUrl(Context context, String url) {
        openUrl(context, url, true);
    }

    /** With allowInternal false, even a link into the app goes to the browser. */
    public static void openUrl(Context context, String url, boolean allowInternal) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (allowInternal && isInternalUri(uri, null)) {
            intent.setClass(context, LaunchActivity.class);
        } else {
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileLog.e(e);
        }
    }

    /** Whether two web addresses are of one site: the same scheme, host and port. */
    public static boolean isSameOrigin(String url, String other) {
        Uri a = Uri.parse(url);
        Uri b = Uri.parse(other == null ? "" : other);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost()) && a.getPort() == b.getPort();
    }

    /**
     * Whether the address points into the app: its scheme, or a user's QR link (written without a
     * scheme, u.app.example/qr/u/...). forceBrowser is left as the caller set it.
     */
    public static boolean isInternalUri(Uri uri, boolean[] forceBrowser) {
        return uri != null && (APP_SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.getScheme() == null && uri.toString().startsWith("u.app.example"));
    }
}
