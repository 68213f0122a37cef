package org.welnovel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.ptactivities.FeedbackWebActivity;

import stubs.server.Store;

/**
 * Job 81: the About page; its Suggestion row opens the feedback web page for the user's phone, its
 * customer service row the chat of the support bot, found on the server by its username.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsFragmentTest extends SignedInScreen {

    @Test
    public void suggestionOpensTheFeedbackPage() throws Exception {
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        tapRow(about, "Suggestion");
        waitFor(() -> current() instanceof FeedbackWebActivity && current().getFragmentView() != null);
        java.lang.reflect.Field url = FeedbackWebActivity.class.getDeclaredField("url");
        url.setAccessible(true);
        assertTrue(String.valueOf(url.get(current())).endsWith("refer=about&entry=feedback#phone=" + me.phone));
    }

    @Test
    public void customerServiceFindsTheSupportBotByItsUsernameAndOpensItsChat() {
        Store.User support = user("Support");
        synchronized (server.store()) {
            support.username = "Support_Bot";
        }
        AboutSettingsFragment about = present(new AboutSettingsFragment());
        tapRow(about, "Contact customer service");
        waitFor(() -> current() instanceof ChatActivity && current().getFragmentView() != null);
        assertEquals(support.id, current().getArguments().getInt("user_id"));
    }
}
