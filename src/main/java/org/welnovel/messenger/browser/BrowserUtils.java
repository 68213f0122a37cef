package org.welnovel.messenger.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import org.welnovel.messenger.FileLog;

/**
 * Opens links: the app's own "pt:" links go to the app (LaunchActivity handles them), others to
 * the browser.
 */
public class BrowserUtils {

    public static void openUrl(Context context, String url) {
        openUrl(context, url, true);
    }

    /** allowCustom asks for an in-app browser tab; the system browser is the only one here. */
    public static void openUrl(Context context, String url, boolean allowCustom) {
        if (context == null || url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (isInternalUri(uri, new boolean[1])) {
            intent.setPackage(context.getPackageName());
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

    /**
     * Whether the link is the app's own (scheme "pt"). forceBrowser[0] would tell an own link that
     * must still go to the browser; none of the app's links does.
     */
    public static boolean isInternalUri(Uri uri, boolean[] forceBrowser) {
        return uri != null && "pt".equalsIgnoreCase(uri.getScheme());
    }
}
