package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;

/** Data and storage; the connection type switch is kept and the app connects again; clearing ends its spinner. */
@RunWith(RobolectricTestRunner.class)
public class DataSettingsFragmentTest extends SignedInScreen {

    @Test
    public void connectTypeSwitchIsKeptAndTheAppStillReachesTheServer() {
        ConnectionsManager connections = ConnectionsManager.getInstance(0);
        assertFalse(connections.isChangeConnectType());
        DataSettingsFragment settings = present(new DataSettingsFragment());
        tapRow(settings, "Use the backup connection");
        waitFor(connections::isChangeConnectType);
        // the reconnected session still answers requests
        Object[] full = new Object[1];
        MessagesController.getInstance(0).loadBindInfo(0, result -> full[0] = result[0]);
        waitFor(() -> full[0] != null);
        assertTrue(full[0] instanceof org.welnovel.tgnet.ApiTypes.PasswordSettings);
    }

    /** Clearing the chats shows a spinner until the clearing is done (well before its one-minute fallback). */
    @Test
    public void clearingEndsItsSpinnerWhenDone() {
        DataSettingsFragment settings = present(new DataSettingsFragment());
        tapRow(settings, "Clear all chats");
        tapInDialog("OK");
        long shown = android.os.SystemClock.uptimeMillis();
        android.app.Dialog spinner = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof org.welnovel.ui.components.dialog.LottieLoadingDialog);
        waitFor(() -> !spinner.isShowing());
        // hidden by the clearing, not by the page's one-minute fallback
        assertTrue(android.os.SystemClock.uptimeMillis() - shown < 10000);
    }

    /** A colour set through the page's theme description of its rows' text repaints that text. */
    @Test
    public void themeColourRepaintsTheRowsText() {
        DataSettingsFragment settings = present(new DataSettingsFragment());
        android.widget.TextView row = (android.widget.TextView) shown("Storage usage");
        try {
            for (ThemeDescription description : settings.getThemeDescriptions()) {
                if ("windowBackgroundWhiteBlackText".equals(description.getCurrentKey())) {
                    description.setColor(0xffff0000);
                }
            }
            assertEquals(0xffff0000, row.getCurrentTextColor());
        } finally {
            Theme.setColor("windowBackgroundWhiteBlackText", 0, true);
        }
    }
}
