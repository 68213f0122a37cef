package org.welnovel.ui.components;

import android.app.Activity;
import android.text.TextUtils;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;

/**
 * A link preview's page: its site, description and address in a dialog, with a button that opens
 * the page (its embedded player's address when it has one) in the browser.
 */
public class WebPagePreview {

    public static void show(Activity activity, String siteName, String description, String url, String embedUrl, int embedWidth, int embedHeight) {
        if (activity == null || TextUtils.isEmpty(url) && TextUtils.isEmpty(embedUrl)) {
            return;
        }
        final String target = !TextUtils.isEmpty(embedUrl) ? embedUrl : url;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(activity);
        builder.setTitle(!TextUtils.isEmpty(siteName) ? siteName : url);
        builder.setMessage(!TextUtils.isEmpty(description) ? description + "\n\n" + url : url);
        builder.setPositiveButton(LocaleController.getString("Open", R.string.Open), (dialog, which) -> BrowserUtils.openUrl(activity, target));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.show();
    }
}
