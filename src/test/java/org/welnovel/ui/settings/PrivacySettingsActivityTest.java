package org.welnovel.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.config.PrivacyConfig;
import org.welnovel.ui.SignedInScreen;

/** Job 76: the privacy settings; turning off being found by phone number is kept. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest extends SignedInScreen {

    @Test
    public void lookupByPhoneTurnedOffIsKept() {
        PrivacySettingsActivity privacy = present(new PrivacySettingsActivity());
        PrivacyConfig config = privacy.getPrivacyConfig();
        assertTrue(config.lookupByPhone);
        tapRow(privacy, "Find me by phone number");
        waitFor(() -> !config.lookupByPhone);
        // read back from what was stored
        config.loadLookupByPhone();
        assertFalse(config.lookupByPhone);
    }
}
