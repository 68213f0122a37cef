package org.welnovel.host;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.config.FeatureFlags;
import org.welnovel.ui.ptactivities.MainActivity_V2;

/**
 * With a daily anti-fraud reminder on the server, the main screen a signed-in user lands on
 * shows it once the user guidance is answered, and "Got it" closes it. (A class of its own: a main
 * screen left by an earlier test in the JVM would take the reminder.)
 */
@RunWith(RobolectricTestRunner.class)
public class FraudReminderTest extends MainScreenSteps {

    @Override
    protected void configure() {
        table("guidance", "{\"reminderInterval\": 86400}");
        FeatureFlags.setShowAutoStartPrompt(false);
    }

    @Test
    public void fraudReminderShowsOnTheMainScreen() throws Exception {
        waitForScreen(MainActivity_V2.class);
        step("tap:Got it");
        assertFalse(shows("Reminder"));
    }
}
