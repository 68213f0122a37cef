package org.welnovel.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.moment.ui.VoiceRecordFragment;

import stubs.server.StandInServer;

/**
 * A voice clip for a moment is recorded with the record button (tap to start, tap to
 * stop) and handed on with done: the composer hears recordDone with the recorder and the length.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A state file of its own in the temporary folder gives each test a separate server state.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void recordedClipIsHandedOnWithItsLength() throws Exception {
        // the wave view redraws every 20 ms while shown: frames must not move the clock on by themselves
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ArrayList<Object[]> done = new ArrayList<>();
        // Keeps the args array of each recordDone; the list's size later shows how many times done
        // posted it.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> done.add(args);
        // Registered on the selected account, the one this test listens on; it is removed at the
        // end so later tests' notifications are not collected.
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(observer, NotificationCenter.recordDone);

        VoiceRecordFragment fragment = new VoiceRecordFragment();
        assertTrue(activity.presentFragment(fragment));
        View root = fragment.getFragmentView();
        View record = root.findViewById(R.id.record);
        record.performClick();
        // The sleep moves the real clock and idleFor moves the paused looper's clock by the same
        // 1.3 s, so the clip is over a second long by either clock and the length of at least 1
        // checked below can hold.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View doneIcon = root.findViewById(R.id.done);
        // After stopping, the done icon must be visible before it is clicked.
        assertEquals(View.VISIBLE, doneIcon.getVisibility());
        doneIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, done.size());
        // args[0] is the recorder, AudioPlayer's singleton, and args[1] is the clip length as an
        // Integer.
        assertSame(AudioPlayer.getInstance(), done.get(0)[0]);
        assertTrue((Integer) done.get(0)[1] >= 1);
        assertNotNull(AudioPlayer.getInstance().getRecordingPath());
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(observer, NotificationCenter.recordDone);
    }

    /** Back while recording stops it (as the stop button does): the clip is kept, and done hands it on. */
    @Test
    public void backStopsTheRecordingAndKeepsTheClip() throws Exception {
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ArrayList<Object[]> done = new ArrayList<>();
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> done.add(args);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(observer, NotificationCenter.recordDone);

        VoiceRecordFragment fragment = new VoiceRecordFragment();
        assertTrue(activity.presentFragment(fragment));
        View root = fragment.getFragmentView();
        root.findViewById(R.id.record).performClick();
        // what the device's recorder writes into the clip's file
        File clip = new File(AudioPlayer.getInstance().getRecordingPath());
        java.nio.file.Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Back is pressed mid-recording; the fragment is expected to stop the recording and stay
        // on screen rather than close.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fragment, LaunchActivity.getActiveInstance());
        View doneIcon = root.findViewById(R.id.done);
        assertEquals(View.VISIBLE, doneIcon.getVisibility());
        doneIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, done.size());
        // The recording path must still name the file written during recording, and that file must
        // still exist.
        assertEquals(clip.getPath(), AudioPlayer.getInstance().getRecordingPath());
        assertTrue(clip.exists());
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(observer, NotificationCenter.recordDone);
    }
}
