/*
 * Saves a signed-in user for account slot 2 and checks that a new UserConfig for the same slot
 * reads that user back, while slot 3 stays unactivated.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Test
    public void signedInUserSurvivesARestart() {
        TLRPC.User user = new TLRPC.User();
        user.id = 1234;
        user.first_name = "Ann";
        user.phone = "86 13800000000";
        UserConfig config = new UserConfig(2);
        config.setCurrentUser(user);
        config.saveConfig(false);

        // A second instance for slot 2 only sees the user through what saveConfig(false) stored,
        // which is what a restart leaves behind.
        UserConfig restarted = new UserConfig(2);
        assertTrue(restarted.isClientActivated());
        assertEquals(1234, restarted.getClientUserId());
        assertEquals("Ann", restarted.getCurrentUser().first_name);
        assertTrue(restarted.isPhoneBound());
        assertFalse(new UserConfig(3).isClientActivated());
    }
}
