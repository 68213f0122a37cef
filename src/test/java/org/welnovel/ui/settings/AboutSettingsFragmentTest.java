package org.welnovel.ui.settings;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.ptactivities.FeedbackWebActivity;

/** Job 81: the About page; its Suggestion row opens the feedback web page for the user's phone. */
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
}
