/*
 * Checks that LocaleController returns the app_name resource text whether asked by key and id, by
 * id alone, or by key with an id of 0.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.web.R;

@RunWith(RobolectricTestRunner.class)
public class LocaleControllerTest {

    @Test
    public void getStringReturnsTheResourceText() {
        assertEquals("Messenger", LocaleController.getString("app_name", R.string.app_name));
        assertEquals("Messenger", LocaleController.getString(R.string.app_name));
        assertEquals("Messenger", LocaleController.getString("app_name", 0));
    }
}
