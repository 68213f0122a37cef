package org.welnovel.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.config.AppConfig;

/** Job 77: the chat settings; "send by enter" switched on there is kept. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsFragmentTest extends SignedInScreen {

    @Test
    public void sendByEnterSwitchedOnIsKept() {
        assertFalse(AppConfig.INSTANCE.isSendByEnter());
        ChatSettingsFragment settings = present(new ChatSettingsFragment());
        tapRow(settings, "Send with Enter");
        waitFor(AppConfig.INSTANCE::isSendByEnter);
        tapRow(settings, "Send with Enter");
        waitFor(() -> !AppConfig.INSTANCE.isSendByEnter());
        assertFalse(AppConfig.INSTANCE.isSendByEnter());
    }
}
