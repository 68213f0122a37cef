/*
 * Exercises the About settings screen against SignedInScreen's test server, which serves both the
 * app's connection and HTTP pages. Each test presents the fragment, taps a row by its text and
 * waits until current() is the expected next screen with its view built. It then inspects that
 * screen's private state, its WebView's last loaded URL or a dialog. Several tests first wait for
 * the web URL config to arrive, because the rows open addresses taken from it. The addresses are
 * fetched with a plain HTTP request to check that the server really serves those pages, and store
 * changes are made under the store lock before the tap that makes the app ask for them.
 */
package org.welnovel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.ui.moment.UrlConfig;
import org.welnovel.ui.ptactivities.FeedbackWebActivity;
import org.welnovel.ui.ptactivities.InnerBrowseActivity;

import stubs.server.Store;

/**
 * The About page; its Suggestion row opens the feedback web page for the user's phone, its
 * customer service row the chat of the support bot, found on the server by its username; the
 * agreement and the download QR show the pages the URL config names; "Check for updates" shows the
 * server's answer, a new version with its download.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsFragmentTest extends SignedInScreen {

    @Test
    public void suggestionOpensTheFeedbackPage() throws Exception {
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        tapRow(about, "Suggestion");
        waitFor(() -> current() instanceof FeedbackWebActivity && current().getFragmentView() != null);
        java.lang.reflect.Field url = FeedbackWebActivity.class.getDeclaredField("url");
        url.setAccessible(true);
        // The url field is private, so it is read by reflection; the address ends with the
        // signed-in user's phone.
        assertTrue(String.valueOf(url.get(current())).endsWith("refer=about&entry=feedback#phone=" + me.phone));
        // the help host is the stand-in's HTTP side, which serves the page
        assertTrue(String.valueOf(url.get(current())).startsWith(server.http().baseUrl() + "/p/suggestion?"));
        // A plain request confirms that the address without its query returns the feedback page.
        assertTrue(page(server.http().baseUrl() + "/p/suggestion").contains("Feedback"));
    }

    @Test
    public void agreementAndDownloadOpenThePagesTheUrlConfigNames() throws Exception {
        // The agreement and download addresses come from the web URL config, so the screen opens
        // only once the config has a non-empty download link.
        waitFor(() -> SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && !SharedPreferencesUtilities.Companion.getWebUrlConfig().getDownloadLinkUrl().isEmpty());
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        // the rows do not all fit above a pinned agreement on this screen: it follows them in the list
        tapRow(about, "By signing up you agree to the terms of service and privacy policy.");
        waitFor(() -> current() instanceof InnerBrowseActivity && first(current().getFragmentView(), WebView.class) != null);
        WebView web = first(current().getFragmentView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The agreement row loads the server's /wallet/ page in the in-app browser.
        assertEquals(server.http().baseUrl() + "/wallet/", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("User agreement"));
        // Going back to About before the next row makes current() point at it again.
        current().finishFragment();
        waitFor(() -> current() == about);
        tapRow(about, "Share with friends");
        waitFor(() -> current() instanceof DownloadQrCodeFragment && current().getFragmentView() != null);
        ImageView qr = (ImageView) shown("@id/ivQrCode");
        // the white title stands on the page's bar colour
        assertTrue(current().getActionBar().getBackground() != null && current().getActionBar().getParent() != null);
        // The QR drawable is set some time after the screen shows, hence the wait.
        waitFor(() -> qr.getDrawable() != null);
        // The download address is read from UrlConfig's getUserEmail, which holds the server's
        // /download URL.
        assertEquals(server.http().baseUrl() + "/download", UrlConfig.getInstance().getUserEmail());
        assertTrue(page(UrlConfig.getInstance().getUserEmail()).contains("Download the app"));
    }

    @Test
    public void checkNewVersionShowsTheServersAnswer() {
        synchronized (server.store()) {
            // A fresh settings object gives version 9.2 with one note and a download address,
            // which the update check answers with.
            server.store().settings = new stubs.server.SettingsHandlers.Data();
            server.store().settings.version = "9.2";
            server.store().settings.notes.add("Faster chats");
            server.store().settings.url = "https://example.org/app-9.2.apk";
        }
        waitFor(() -> SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && !SharedPreferencesUtilities.Companion.getWebUrlConfig().getAppCheckUpdate().isEmpty());
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        tapRow(about, "Check for updates");
        // titled as the new version, with its notes and download address, offering the download
        waitFor(() -> inDialog("Version 9.2 is available") != null);
        // The notes and the address appear in one text, separated by a blank line.
        assertTrue(inDialog("Faster chats\n\nhttps://example.org/app-9.2.apk") != null && inDialog("Download") != null);
        tapInDialog("Cancel");
        synchronized (server.store()) {
            // With the version emptied, the next check answers that the app is up to date.
            server.store().settings.version = "";
        }
        tapRow(about, "Check for updates");
        waitFor(() -> inDialog("You have the latest version") != null);
    }

    /** A help topic's whole title shows (text measured as drawn), and it opens its page on the help host. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void helpTopicShowsItsWholeTitleAndOpensItsPage() throws Exception {
        waitFor(() -> SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && !SharedPreferencesUtilities.Companion.getWebUrlConfig().getPotatoIntroduction().isEmpty());
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        tapRow(about, "Introduction");
        waitFor(() -> current() instanceof IntroductionFragment && current().getFragmentView() != null);
        String topic = "Share photos and thoughts with your friends in Moments on the Discover tab.";
        android.widget.TextView title = (android.widget.TextView) shown(topic);
        // Under native graphics the title is measured as it is drawn. It must wrap to more than
        // one line, and its last line must have no ellipsis, so the whole title shows.
        assertTrue(title.getLineCount() > 1 && title.getLayout().getEllipsisCount(title.getLineCount() - 1) == 0);
        tapRow(current(), topic);
        waitFor(() -> current() instanceof InnerBrowseActivity && first(current().getFragmentView(), WebView.class) != null);
        WebView web = first(current().getFragmentView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The topic opens its page on the server with lang=en added.
        assertEquals(server.http().baseUrl() + "/p/palyCircle.html?lang=en", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("Moments"));
    }

    /**
     * The same depth-first, pre-order search as byClass, fixed to WebView.
     */
    private static WebView first(android.view.View view, Class<WebView> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the address, requires HTTP 200 and returns the body decoded as UTF-8;
     * try-with-resources closes the stream.
     */
    private static String page(String address) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        assertEquals(200, http.getResponseCode());
        try (java.io.InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void customerServiceFindsTheSupportBotByItsUsernameAndOpensItsChat() {
        // The support user exists on the server under this username. The row finds the user by
        // that name and opens a chat whose user_id must be that user's id.
        Store.User support = user("Support");
        synchronized (server.store()) {
            support.username = "Support_Bot";
        }
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        tapRow(about, "Contact customer service");
        waitFor(() -> current() instanceof ChatActivity && current().getFragmentView() != null);
        assertEquals(support.id, current().getArguments().getInt("user_id"));
    }
}
