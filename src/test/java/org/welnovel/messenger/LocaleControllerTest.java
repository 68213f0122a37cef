package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.welnovel.messenger.web.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocaleControllerTest {

    @Before
    public void attach() {
        AppContextHolder.attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getStringReturnsTheResourceText() {
        assertEquals("Messenger", LocaleController.getString("app_name", R.string.app_name));
        assertEquals("Messenger", LocaleController.getString(R.string.app_name));
        assertEquals("Messenger", LocaleController.getString("app_name", 0));
    }
}
