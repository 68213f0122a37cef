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
        assertTrue(LaunchActivity.getActiveInstance() instanceof LoginActivity);
        assertTrue(LaunchActivity.getActiveInstance().getFragmentView().isShown());
        assertNotNull(AppStart.find(top.getWindow().getDecorView(), "@id/mobileLoginButton"));
    }

    @Test
    public void stepsActOnTheDialogShownOverTheScreen() throws Exception {
        Activity top = AppStart.launch(AppStart.launcherIntent());
        boolean[] pressed = {false};
        new AlertDialog2.AlertDialogBuilder(top).setMessage("Sure?").setPositiveButton("OK", (d, which) -> pressed[0] = true).create().show();
        AppStart.settle(100);
        assertEquals(2, AppStart.windows(top).size());

        AppStart.perform(top, "tap:OK");

        assertTrue(pressed[0]);
        assertEquals(1, AppStart.windows(top).size());
    }
}
