/*
 * Robolectric tests that publish moments through account 0's controller against a StandInServer.
 * The callbacks push into a small queue, which next() reads while pumping the main looper. They
 * check that a text moment's server record and LitePal row agree, and that a video's file is sent
 * along with it. They also check that a failed video moment keeps its file rows through a database
 * upgrade. Finally, failed text and video moments are resent to a restarted service and stored
 * once each.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.litepal.LitePal;
import org.welnovel.ui.moment.db.MomentDatabase;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import srv.schema.MomentResponse;
import stubs.server.MomentsGrpcServer;
import stubs.server.StandInServer;

/**
 * A text moment and a video moment published through the controller are stored by the
 * server and here; a moment whose publish fails is kept here and resent, and published once.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsProtoControllerTest {

    /**
     * Holds state.json and the video files written by the tests; each test gets a new folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the actual ports are passed on through the properties below.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        // The reset comes after the port properties are set; user 4321 is the author whose moments
        // are looked up below.
        MomentsProtoController.getInstance(0).reset();
        TLRPC.User user = new TLRPC.User();
        user.id = 4321;
        user.first_name = "Ann";
        UserConfig.getInstance(0).setCurrentUser(user);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The next event, the main thread running meanwhile (the moments' callbacks come there); null after 60 s. */
    private static Object next(BlockingQueue<Object> events) throws InterruptedException {
        // Returns null after 60 s instead of throwing, so a timeout shows up as a failed assertion
        // on the returned value.
        long end = System.currentTimeMillis() + 60000;
        Object event = null;
        while (event == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs the posted callbacks, which add to the queue polled
            // right after.
            shadowOf(Looper.getMainLooper()).idle();
            event = events.poll(20, TimeUnit.MILLISECONDS);
        }
        return event;
    }

    @Test
    public void textMomentIsPublishedAndReadBack() throws Exception {
        // Capacity 4 is enough for the few events one publish produces; ArrayBlockingQueue.add
        // throws if it is full.
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        MomentResponse.MomentBuilder builder = MomentResponse.newBuilder().setContent("First moment").setType(0).setPrivacy("1");

        // The saved callback runs before publishing ends, so "saved" is expected first and the
        // MomentDM second.
        MomentsProtoController.getInstance(0).sendTextMoment(builder, saved -> {
            events.add("saved");
            return null;
        }, published -> {
            events.add(published);
            return null;
        }, events::add, false);

        assertEquals("saved", next(events));
        Object published = next(events);
        // The failure callback puts the exception itself in the queue, so a failure appears here
        // as a non-MomentDM event, and String.valueOf shows it in the assertion message.
        assertTrue(String.valueOf(published), published instanceof MomentDM);

        List<MomentResponse> stored = server.moments().momentsOf(4321);
        assertEquals(1, stored.size());
        assertEquals("First moment", stored.get(0).getContent());
        // The local row, found by taskId, carries the mid the server assigned and is marked
        // published.
        MomentDM local = LitePal.where("taskId = ?", ((MomentDM) published).getTaskId()).findFirst(MomentDM.class);
        assertEquals(stored.get(0).getMid(), local.getMid());
        assertEquals("First moment", local.getText());
        assertTrue(local.isPublish());
    }

    @Test
    public void videoMomentIsUploadedThenPublished() throws Exception {
        File video = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A 150 KiB file of zero bytes serves as the video.
            out.write(new byte[150 * 1024]);
        }
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        MomentResponse.MomentBuilder builder = MomentResponse.newBuilder().setContent("A clip").setType(3).setPrivacy("1");

        MomentsProtoController.getInstance(0).sendVideoMoment(builder, video, saved -> null, published -> {
            events.add(published);
            return null;
        }, events::add, false);

        Object published = next(events);
        assertTrue(String.valueOf(published), published instanceof MomentDM);
        MomentResponse stored = server.moments().momentsOf(4321).get(0);
        // The server records one file for the moment, of type 2, under the local file name.
        assertEquals(1, stored.getFiles().size());
        assertEquals(2, stored.getFiles().get(0).type);
        assertEquals("clip.mp4", stored.getFiles().get(0).name);
    }

    @Test
    public void databaseUpgradeKeepsTheFilesOfMomentsWaitingToBeSent() throws Exception {
        // With the moments service closed, publishing fails and the moment stays local and
        // unpublished.
        server.moments().close();
        File video = folder.newFile("waiting.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[70 * 1024]);
        }
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        MomentsProtoController.getInstance(0).sendVideoMoment(MomentResponse.newBuilder().setContent("Waiting").setType(3).setPrivacy("1"), video,
                saved -> null, published -> null, e -> events.add("failed"), false);
        assertEquals("failed", next(events));
        // The only unpublished moment is the one just kept; isPublish is stored as "0".
        MomentDM kept = LitePal.where("isPublish = ?", "0").findFirst(MomentDM.class);

        // After the upgrade the moment's file row, keyed by taskId, is still there.
        MomentDatabase.Companion.getInstance(0).handleUpgrade();

        assertEquals(1, LitePal.where("taskId = ?", kept.getTaskId()).find(MomentFileDM.class).size());
    }

    @Test
    public void momentsWhosePublishFailedAreResentAndPublishedOnce() throws Exception {
        server.moments().close();
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        // A text moment first, then a video moment, both sent while the service is down.
        controller.sendTextMoment(MomentResponse.newBuilder().setContent("Sent later").setType(0).setPrivacy("1"),
                saved -> null, published -> {
                    events.add(published);
                    return null;
                }, e -> events.add("failed"), false);
        assertEquals("failed", next(events));
        MomentDM kept = LitePal.where("isPublish = ?", "0").findFirst(MomentDM.class);
        assertEquals("Sent later", kept.getText());
        File video = folder.newFile("later.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[70 * 1024]);
        }
        controller.sendVideoMoment(MomentResponse.newBuilder().setContent("A clip later").setType(3).setPrivacy("1"), video,
                saved -> null, published -> null, e -> events.add("failed"), false);
        assertEquals("failed", next(events));
        MomentDM keptVideo = LitePal.where("text = ?", "A clip later").findFirst(MomentDM.class);

        // This service starts without the StandInServer's store, so it holds only what the resend
        // delivers.
        MomentsGrpcServer back = MomentsGrpcServer.start(0);
        try {
            System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(back.getPort()));
            controller.reset();
            controller.resendPending();
            // The loop waits up to 60 s for both rows to turn published; it does not fail on
            // timeout, and the assertions below catch that.
            long end = System.currentTimeMillis() + 60000;
            while (!(LitePal.where("taskId = ?", kept.getTaskId()).findFirst(MomentDM.class).isPublish()
                    && LitePal.where("taskId = ?", keptVideo.getTaskId()).findFirst(MomentDM.class).isPublish()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A second resend must not send either moment again, so the service still holds two.
            controller.resendPending();
            List<MomentResponse> stored = back.momentsOf(4321);
            assertEquals(2, stored.size());
            // The expected order puts the video moment, created second, at index 0; its file keeps
            // the local name.
            assertEquals("Sent later", stored.get(1).getContent());
            assertEquals("A clip later", stored.get(0).getContent());
            assertEquals("later.mp4", stored.get(0).getFiles().get(0).name);
            assertTrue(LitePal.where("taskId = ?", kept.getTaskId()).findFirst(MomentDM.class).isPublish());
        } finally {
            back.close();
        }
    }
}
