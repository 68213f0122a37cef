package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.moment.ui.MomentFragment;
import org.welnovel.ui.moment.ui.MomentsSendActivity;
import org.welnovel.ui.moment.ui.ShareVisibilityFragment;

import srv.schema.MomentResponse;

/**
 * Jobs 53 and 54: from Discover, Moments, the compose button, a text moment is published; its
 * "Share to" row sets who may see it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsSendActivityTest extends SignedInScreen {

    private MomentsSendActivity compose(String text) {
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        tap(moments.getActionBar().getMenu().findViewWithTag(1));
        MomentsSendActivity send = waitForScreen(MomentsSendActivity.class);
        first(send.getFragmentView(), EditText.class).setText(text);
        return send;
    }

    private List<MomentResponse> published() {
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty());
        return server.moments().momentsOf(me.id);
    }

    @Test
    public void textMomentIsPublished() {
        MomentsSendActivity send = compose("Hello moments");
        tap(send.getActionBar().getMenu().findViewWithTag(1));
        assertEquals("Hello moments", published().get(0).getContent());
        assertEquals("1", published().get(0).getPrivacy());
        waitForScreen(MomentFragment.class);
    }

    @Test
    public void privateChoiceIsSentWithTheMoment() {
        MomentsSendActivity send = compose("Just for me");
        tap("Public");
        waitForScreen(ShareVisibilityFragment.class);
        touch(shown("Private"));
        tap(current().getActionBar().getMenu().findViewWithTag(1));
        waitFor(() -> current() == send);
        tap(send.getActionBar().getMenu().findViewWithTag(1));
        assertEquals("2", published().get(0).getPrivacy());
    }
}
