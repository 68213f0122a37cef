/*
 * Points the server's URL config at a "/service" page, then opens customer service from the Me
 * page reached through the main screen's left action bar item. The loaded URL must be that page
 * followed by "&extra=", and the extra, URL-decoded and then Base64-decoded, must hold the user's
 * id as a quoted JSON string. The browser's menu opens a sheet whose "Copy link" entry must put
 * the same URL on the clipboard.
 */
package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.moment.SignedInScreen;
import org.welnovel.ui.moment.UrlConfig;

/**
 * The Me page's customer service opens the in-app browser on the address the server's URL
 * config gives, with the user's id; its menu copies the page's link.
 */
@RunWith(RobolectricTestRunner.class)
public class InnerBrowseActivityTest extends SignedInScreen {

    private String page;

    @Override
    protected void configure() {
        page = server.http().baseUrl() + "/service";
        server.http().url("customer_url", page);
    }

    @Test
    public void customerServicePageOpensAndItsLinkIsCopied() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        // The customer service row is tapped only after the config carrying this page has arrived.
        waitFor(() -> UrlConfig.getInstance().getShareUrlWithExtra().startsWith(page));
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        waitForScreen(MineFragment.class);
        touchRow("Contact customer service");
        InnerBrowseActivity browser = waitForScreen(InnerBrowseActivity.class);
        WebView web = first(browser.getFragmentView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page + "&extra="));
        String extra = new String(Base64.decode(Uri.decode(url.substring(page.length() + 7)), Base64.DEFAULT));
        assertTrue(extra, extra.contains("\"user_id\":\"" + me.id + "\""));

        // The menu item is looked up by its view tag -2.
        tap(browser.getActionBar().getMenu().findViewWithTag(-2));
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> sheet.isShowing() && AppStart.find(sheet.getWindow().getDecorView(), "Copy link") != null);
        touch(AppStart.find(sheet.getWindow().getDecorView(), "Copy link"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip());
        // The clipboard must hold the exact URL the web view loaded, extra included.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
