/*
 * Each test signs in through SignedInScreen, reaches a privacy screen, picks a range on
 * PrivacyScopeFragment and taps the action-bar item tagged 1. Two tests poll the server's moments
 * settings for the saved value. The other two close the moments service first, then expect a
 * "Could not save" toast and a cached setting on the calling screen that does not hold the picked
 * value. The cached setting is read from a private field by reflection, so the field names on the
 * calling screens must stay as they are.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.moment.SignedInScreen;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.ptactivities.MineFragment;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.settings.PrivacySettingsActivity;

/**
 * On the Me page's privacy settings the user narrows who may see their moments to the
 * last half year; the server keeps the range.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyScopeFragmentTest extends SignedInScreen {

    @Test
    public void momentsRangeIsSaved() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        waitForScreen(MineFragment.class);
        touchRow("Privacy");
        waitForScreen(PrivacySettingsActivity.class);
        touchRow("Moments visible for");
        PrivacyScopeFragment scope = waitForScreen(PrivacyScopeFragment.class);
        touch(shown("Last 6 months"));
        // The item with tag 1 is tapped after the pick, and the test then waits for the server to
        // hold the value.
        tap(scope.getActionBar().getMenu().findViewWithTag(1));
        // Passes once the server's visible range for this user equals 2, the value expected for
        // the picked row.
        waitFor(() -> server.moments().settingsOf(me.id).getVisibleRange() == 2);
        // After saving, the app must return to the privacy settings screen.
        waitForScreen(PrivacySettingsActivity.class);
    }

    /** The strangers' range is picked the same way and kept too. */
    @Test
    public void strangersRangeIsSaved() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        waitForScreen(MineFragment.class);
        touchRow("Privacy");
        waitForScreen(PrivacySettingsActivity.class);
        touchRow("Visible to strangers");
        PrivacyScopeFragment scope = waitForScreen(PrivacyScopeFragment.class);
        touch(shown("Last 15 days"));
        tap(scope.getActionBar().getMenu().findViewWithTag(1));
        // The strangers' pick is checked on a separate setting, getStrangerView, which is expected
        // to be 11.
        waitFor(() -> server.moments().settingsOf(me.id).getStrangerView() == 11);
        waitForScreen(PrivacySettingsActivity.class);
    }

    /** A range the server does not take (its moments service down) is shown back as it was, and the user is told. */
    @Test
    public void rangeNotSavedIsTakenBack() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        waitForScreen(MineFragment.class);
        touchRow("Privacy");
        PrivacySettingsActivity privacy = waitForScreen(PrivacySettingsActivity.class);
        // The screen's setting must have loaded before the service is closed, so the final check
        // reads a setting that was loaded.
        waitFor(() -> field(privacy, PrivacySettingsActivity.class, "setting") != null);
        // Only the moments service is closed, so saving the range fails while the rest of the
        // server keeps answering.
        server.moments().close();
        touchRow("Moments visible for");
        PrivacyScopeFragment scope = waitForScreen(PrivacyScopeFragment.class);
        touch(shown("Last 6 months"));
        tap(scope.getActionBar().getMenu().findViewWithTag(1));
        waitFor(() -> "Could not save".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Passes when the cached setting differs from 2, the value the failed pick would have set.
        waitFor(() -> ((SettingDM) field(privacy, PrivacySettingsActivity.class, "setting")).getVisibleRange() != 2);
    }

    /** The moments privacy screen, too, shows a range the server does not take back as it was, and tells the user. */
    @Test
    public void momentPrivacyRangeNotSavedIsTakenBack() {
        waitForScreen(MainActivity_V2.class);
        // This screen is opened directly with presentFragment rather than reached through the
        // menus.
        MomentPrivacyFragment privacy = new MomentPrivacyFragment();
        current().presentFragment(privacy);
        waitForScreen(MomentPrivacyFragment.class);
        // Waits for the screen's settings to load before the service goes down.
        waitFor(() -> field(privacy, MomentPrivacyFragment.class, "settings") != null);
        server.moments().close();
        touchRow("Moments visible for");
        PrivacyScopeFragment scope = waitForScreen(PrivacyScopeFragment.class);
        touch(shown("Last 6 months"));
        tap(scope.getActionBar().getMenu().findViewWithTag(1));
        waitFor(() -> "Could not save".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        waitFor(() -> ((SettingDM) field(privacy, MomentPrivacyFragment.class, "settings")).getVisibleRange() != 2);
    }
}
