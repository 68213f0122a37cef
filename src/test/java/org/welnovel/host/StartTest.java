/*
 * Checks the app's first launch and the AppStart helpers other tests rely on. The launcher intent
 * lands on LaunchActivity with the LoginActivity screen visible. perform taps a button in a dialog
 * window shown over the activity. Under native graphics, a dialog button is laid out wide enough
 * for its text.
 */
package org.welnovel.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentOpensLaunchActivityOnItsFirstScreen() throws Exception {
        Activity top = AppStart.launch(AppStart.launcherIntent());

        assertTrue(top instanceof LaunchActivity);
        // The screen on top inside LaunchActivity must be LoginActivity, and its view must be
        // actually visible, not just created.
        assertTrue(LaunchActivity.getActiveInstance() instanceof LoginActivity);
        assertTrue(LaunchActivity.getActiveInstance().getFragmentView().isShown());
        assertNotNull(AppStart.find(top.getWindow().getDecorView(), "@id/mobileLoginButton"));
    }

    @Test
    public void stepsActOnTheDialogShownOverTheScreen() throws Exception {
        Activity top = AppStart.launch(AppStart.launcherIntent());
        boolean[] pressed = {false};
        new AlertDialog2.AlertDialogBuilder(top).setMessage("Sure?").setPositiveButton("OK", (d, which) -> pressed[0] = true).create().show();
        // settle gives the dialog's window time to attach before the count, so the two windows are
        // the activity's and the dialog's.
        AppStart.settle(100);
        assertEquals(2, AppStart.windows(top).size());

        // After the tap only the activity's window remains, showing the button both ran its
        // listener and dismissed the dialog.
        AppStart.perform(top, "tap:OK");

        assertTrue(pressed[0]);
        assertEquals(1, AppStart.windows(top).size());
    }

    /** A dialog's bold button is as wide as its letters: the last one isn't cut off. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void dialogButtonsReadWhole() throws Exception {
        Activity top = AppStart.launch(AppStart.launcherIntent());
        AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(top).setMessage("Sure?").setPositiveButton("Hand over", null).create();
        dialog.show();
        AppStart.settle(100);
        android.widget.TextView button = (android.widget.TextView) dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        android.graphics.Rect ink = new android.graphics.Rect();
        // Measures the ink bounds of all 9 characters of "Hand over" with the button's own paint;
        // ink.right is how far the last letter reaches.
        button.getPaint().getTextBounds("Hand over", 0, 9, ink);
        // The layout must be at least that wide, or the final letter is clipped. For example,
        // ink.right 120 needs a layout width of 120 or more.
        assertTrue(button.getLayout().getWidth() >= ink.right);
    }
}
