package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.welnovel.ui.moment.db.dbmodel.MomentDM;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import srv.schema.MomentResponse;
import stubs.server.StandInServer;

/** Job 53: a text moment published through the controller is stored by the server and here. */
@RunWith(RobolectricTestRunner.class)
public class MomentsProtoControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        TLRPC.User user = new TLRPC.User();
        user.id = 4321;
        user.first_name = "Ann";
        UserConfig.getInstance(0).setCurrentUser(user);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void textMomentIsPublishedAndReadBack() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        MomentResponse.MomentBuilder builder = MomentResponse.newBuilder().setContent("First moment").setType(0).setPrivacy("1");

        MomentsProtoController.getInstance(0).sendTextMoment(builder, saved -> {
            events.add("saved");
            return null;
        }, published -> {
            events.add(published);
            return null;
        }, events::add, false);

        assertEquals("saved", events.poll(10, TimeUnit.SECONDS));
        Object published = events.poll(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(published), published instanceof MomentDM);

        List<MomentResponse> stored = server.moments().momentsOf(4321);
        assertEquals(1, stored.size());
        assertEquals("First moment", stored.get(0).getContent());
        MomentDM local = LitePal.where("taskId = ?", ((MomentDM) published).getTaskId()).findFirst(MomentDM.class);
        assertEquals(stored.get(0).getMid(), local.getMid());
        assertEquals("First moment", local.getText());
        assertTrue(local.isPublish());
    }
}
