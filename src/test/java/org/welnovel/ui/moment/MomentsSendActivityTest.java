package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.moment.ui.MomentFragment;
import org.welnovel.ui.moment.ui.MomentsSendActivity;
import org.welnovel.ui.moment.ui.ShareVisibilityFragment;
import org.welnovel.ui.moment.ui.VoiceRecordFragment;

import srv.schema.MomentResponse;

/**
 * From Discover, Moments, the compose button, a text moment is published; its
 * "Share to" row sets who may see it; a voice clip goes out with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsSendActivityTest extends SignedInScreen {

    /**
     * Uses touch for the Moments row, which sends a down/up pair through the enclosing
     * RecyclerView as a finger would, then the menu item tagged 1 on MomentFragment to open the
     * composer; the text goes into the first EditText in the composer's view tree.
     */
    private MomentsSendActivity compose(String text) {
        openDiscover();
        touch(shown("Moments"));
        MomentFragment moments = waitForScreen(MomentFragment.class);
        tap(moments.getActionBar().getMenu().findViewWithTag(1));
        MomentsSendActivity send = waitForScreen(MomentsSendActivity.class);
        first(send.getFragmentView(), EditText.class).setText(text);
        return send;
    }

    /**
     * Each test gets a fresh server state file, so the list waited for here holds only the moment
     * the test sent, and get(0) is that moment.
     */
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
        // After sending, the composer closes and the moment list is on top again.
        waitForScreen(MomentFragment.class);
    }

    /** A recorded voice clip goes into the composer's audio card and out with the moment. */
    @Test
    public void voiceClipIsPublishedWithItsFile() throws Exception {
        // the wave view redraws every 20 ms while shown: frames must not move the clock on by themselves
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MomentsSendActivity send = compose("Listen");
        VoiceRecordFragment record = new VoiceRecordFragment();
        send.presentFragment(record);
        View root = record.getFragmentView();
        root.findViewById(R.id.record).performClick();
        // The real clock and the looper's clock both move on 1.3 s, so the recording runs for over
        // a second before stop is pressed.
        Thread.sleep(1300);
        AppStart.settle(1300);
        root.findViewById(R.id.record).performClick();
        AppStart.settle(300);
        // what the microphone gave (the host's recorder writes no file)
        Files.write(new File(AudioPlayer.getInstance().getRecordingPath()).toPath(), new byte[2048]);
        root.findViewById(R.id.done).performClick();
        // Done goes back to the composer; the test waits until the composer is on top and its
        // private audioContainer view is shown before sending.
        waitFor(() -> current() == send && ((View) field(send, MomentsSendActivity.class, "audioContainer")).isShown());
        tap(send.getActionBar().getMenu().findViewWithTag(1));
        // Waits for the moment to carry exactly one file before its type is checked.
        waitFor(() -> !server.moments().momentsOf(me.id).isEmpty() && server.moments().momentsOf(me.id).get(0).getFiles().size() == 1);
        assertEquals(MomentsSendActivity.TYPE_AUDIO, published().get(0).getType());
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
