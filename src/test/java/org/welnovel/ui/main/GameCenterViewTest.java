/*
 * Checks that a game-center URL the stub HTTP server puts in its URL config reaches the main
 * screen's Game tab on a later start. The test first waits until the first main screen has stored
 * that URL in the shared-preferences URL config. It then closes the app and builds LaunchActivity
 * again, taps the new main screen's Game tab, and compares the WebView's last loaded URL with the
 * configured one.
 */
package org.welnovel.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.moment.SignedInScreen;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/**
 * With a game center in the server's URL config (kept from the last start), the main
 * screen's Game tab shows it: the game center's page opens in the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterViewTest extends SignedInScreen {

    /**
     * The game center's address, built from the stub server's own base URL; set in configure and
     * compared against at the end of the test.
     */
    private String games;

    @Override
    protected void configure() {
        games = server.http().baseUrl() + "/games";
        server.http().url("gamecenter_url", games);
    }

    @Test
    public void gameTabOpensTheGameCenter() {
        MainActivity_V2 first = waitForScreen(MainActivity_V2.class);
        // The relaunch below is only meaningful once the first start has stored this exact URL, so
        // the test waits until the stored config matches.
        waitFor(() -> SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && games.equals(SharedPreferencesUtilities.Companion.getWebUrlConfig().getGamecenterUrl()));
        // the next start of the app
        AppStart.close(activity);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // current() != first rules out the screen from the first start, so every check below runs
        // on the main screen that the relaunch created.
        waitFor(() -> current() instanceof MainActivity_V2 && current() != first && current().getFragmentView() != null);
        MainActivity_V2 main = (MainActivity_V2) current();
        // bottomBar is read through field(), so a rename of that field breaks this line.
        View gameTab = ((BottomBar) field(main, MainActivity_V2.class, "bottomBar")).getGameLayout();
        waitFor(() -> gameTab.getVisibility() == View.VISIBLE);
        tap(gameTab);
        waitFor(() -> first(main.getFragmentView(), WebView.class) != null);
        WebView web = first(main.getFragmentView(), WebView.class);
        // The web view appears before it has loaded anything, so the test waits for a loaded URL
        // before comparing.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(games, shadowOf(web).getLastLoadedUrl());
    }
}
