/*
 * Robolectric tests that drive MomentsProtoController against a StandInServer. The server runs on
 * a free port and keeps its state file in a temporary folder. Ports reach the code through system
 * properties, which are set before the controllers are reset. Each test publishes or seeds
 * moments, then calls await, which pumps the main looper until a callback has filled an
 * AtomicReference. Results are then checked in that reference, in LitePal tables, or in the
 * server's store. Accounts 0 and 1 play the author (4321) and another user (77). Tests that stop
 * the moments service later start a MomentsGrpcServer on the same store and point the port
 * property at it.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import srv.comment.CommentMsgInfo;
import srv.schema.MomentResponse;
import stubs.server.StandInServer;

/**
 * The timeline shows the moments the server holds; a comment is added to one; a
 * comment the moments service did not take is kept and sent again (dispatchEditComments), once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MomentsFeedTest {

    /**
     * Each test gets a new folder, so no state.json carries over from an earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and closed in tearDown; tests reach its moments service and its shared
     * store through it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application serves both as the app context and as the context LitePal
        // opens its database with.
        AppContextHolder.attach(RuntimeEnvironment.getApplication());
        LitePal.initialize(RuntimeEnvironment.getApplication());
        // Port 0 asks for any free port, so the real ports are read back with getPort for the
        // properties below.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // Both properties are set before the resets below; later tests that swap the service
        // likewise set the property first and then call reset.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        // User 4321 becomes account 0's current user; moments, settings and detail lookups below
        // use this id.
        TLRPC.User user = new TLRPC.User();
        user.id = 4321;
        user.first_name = "Ann";
        UserConfig.getInstance(0).setCurrentUser(user);
        // Both accounts are reset because some tests also use account 1.
        MomentsProtoController.getInstance(0).reset();
        MomentsProtoController.getInstance(1).reset();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting before the server closes leaves no controller state pointing at a closed port
        // for the next test.
        MomentsProtoController.getInstance(0).reset();
        MomentsProtoController.getInstance(1).reset();
        server.close();
    }

    /** Runs the main looper until the condition holds (the controller answers on the UI thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 30 s deadline; throwing AssertionError fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, where the callbacks are posted; the 20 ms
            // sleep gives background work time between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Publishes a text moment on account 0 and returns the MomentDM passed to the success
     * callback. The saved and failure callbacks do nothing, so a failed publish surfaces only as
     * the await timeout.
     */
    private MomentDM publish(String text, String privacy) throws InterruptedException {
        AtomicReference<MomentDM> published = new AtomicReference<>();
        MomentsProtoController.getInstance(0).sendTextMoment(
                MomentResponse.newBuilder().setContent(text).setType(0).setPrivacy(privacy),
                saved -> null, m -> {
                    published.set(m);
                    return null;
                }, e -> null, false);
        await(() -> published.get() != null);
        return published.get();
    }

    @Test
    public void timelineShowsStoredMomentsAndACommentIsAdded() throws Exception {
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        // Privacy "1" and "2" both come back on the author's own timeline, as the size check of 2
        // shows.
        MomentDM mine = publish("Hello timeline", "1");
        publish("Only me", "2");

        AtomicReference<List<MomentDM>> page = new AtomicReference<>();
        // The page holds the newest first: "Only me", published second, is at index 0 and the
        // first moment at index 1.
        controller.loadMomentsAsync(true, 0L, 0, list -> {
            page.set(list);
            return null;
        }, e -> null);
        await(() -> page.get() != null);
        assertEquals(2, page.get().size());
        assertEquals("Only me", page.get().get(0).getText());
        assertEquals(mine.getMid(), page.get().get(1).getMid());
        // The page is kept for the next start.
        assertEquals(2, controller.queryMomentsPage(1).size());

        AtomicReference<CommentDM> added = new AtomicReference<>();
        // Index 1 is the author's own moment. The success callback gets a CommentDM already marked
        // published, with a nonzero aid from the server.
        controller.sendComment(page.get().get(1), "Nice", 0L, saved -> null, c -> {
            added.set(c);
            return null;
        }, e -> null, false);
        await(() -> added.get() != null);
        assertTrue(added.get().isPublish());
        assertTrue(added.get().getAid() != 0);

        AtomicReference<MomentDM> detail = new AtomicReference<>();
        // Reading the detail back by author id and mid shows the comment was stored on the server
        // side.
        controller.loadMomentDetail(4321, mine.getMid(), m -> {
            detail.set(m);
            return null;
        }, e -> null);
        await(() -> detail.get() != null);
        assertEquals(1, detail.get().getTextComments().size());
        assertEquals("Nice", detail.get().getTextComments().get(0).getContent());
    }

    @Test
    public void anotherUsersVoteNotifiesTheAuthorAndTheInvisibleListHidesMoments() throws Exception {
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        MomentDM mine = publish("Seen by contacts", "1");
        TLRPC.User other = new TLRPC.User();
        other.id = 77;
        // Account 1 acts as user 77, a second user commenting on account 0's moment.
        UserConfig.getInstance(1).setCurrentUser(other);
        MomentsProtoController theirs = MomentsProtoController.getInstance(1);

        AtomicReference<CommentDM> vote = new AtomicReference<>();
        // The int overload of sendComment with value 1 is what the test name calls a vote; below
        // it arrives as an unread message of type 2.
        theirs.sendComment(mine, 1, c -> null, c -> {
            vote.set(c);
            return null;
        }, e -> null, false);
        await(() -> vote.get() != null);

        AtomicReference<Object> counted = new AtomicReference<>();
        // The observer keeps args[0], the count posted with commentCountChanged.
        NotificationCenter.NotificationCenterDelegate counter = (id, account, args) -> counted.set(args[0]);
        // Registered before fetchUnreadMessages so the count posted by that fetch is not missed.
        NotificationCenter.getInstance(0).addObserver(counter, NotificationCenter.commentCountChanged);
        AtomicReference<List<CommentMsgInfo>> unread = new AtomicReference<>();
        controller.fetchUnreadMessages(list -> {
            unread.set(list);
            return null;
        }, e -> null);
        await(() -> unread.get() != null);
        // Exactly one unread message, from user 77, of type 2 and not deleted.
        assertEquals(1, unread.get().size());
        assertEquals(77, unread.get().get(0).getUserId());
        assertEquals(2, unread.get().get(0).getMsgType());
        assertFalse(unread.get().get(0).isDeleted());
        // The timeline's new-notifications row is given the count.
        await(() -> counted.get() != null);
        assertEquals(1, counted.get());
        // Removed here because NotificationCenter instances are shared across tests, and a
        // leftover observer would keep writing to this test's reference.
        NotificationCenter.getInstance(0).removeObserver(counter, NotificationCenter.commentCountChanged);

        AtomicReference<Object> saved = new AtomicReference<>();
        // The invisible list is a comma-separated string of user ids. Both callbacks feed saved,
        // so the wait ends on success or failure, and the LitePal check then tells them apart.
        controller.saveSettings(srv.contact.ContactManager.ContactSettings.newBuilder().setUserId(4321).setInvisible("12,77"),
                saved::set, saved::set);
        await(() -> saved.get() != null);
        // The SettingDM row for uid 4321 stores the string unchanged.
        assertEquals("12,77", LitePal.where("uid = ?", "4321").findFirst(org.welnovel.ui.moment.db.dbmodel.SettingDM.class).getInvisible());

        AtomicReference<Throwable> failed = new AtomicReference<>();
        // With 77 now on the invisible list, their detail load of the author's moment must end in
        // the failure callback; the test passes once it fires.
        theirs.loadMomentDetail(4321, mine.getMid(), m -> null, e -> {
            failed.set(e);
            return null;
        });
        await(() -> failed.get() != null);
    }

    @Test
    public void commentLeftUnsentIsResentOnceWhenTheServiceIsBack() throws Exception {
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        MomentDM mine = publish("Comment me", "1");
        // Only the moments service is closed; the StandInServer itself and its store stay up.
        server.moments().close();
        AtomicReference<Exception> failed = new AtomicReference<>();
        controller.sendComment(mine, "Sent later", 0L, c -> null, c -> null, e -> {
            failed.set(e);
            return null;
        }, false);
        await(() -> failed.get() != null);
        // The failed comment stays in LitePal with isPublish false; its taskId is the key used to
        // find it after the resend.
        CommentDM kept = LitePal.where("content = ?", "Sent later").findFirst(CommentDM.class);
        assertFalse(kept.isPublish());

        // The service back, with what it kept in the state file.
        stubs.server.MomentsGrpcServer back = stubs.server.MomentsGrpcServer.start(0, server.store());
        // The try/finally closes the restarted service even when an assertion fails.
        try {
            // The property is pointed at the new port before reset, so the controller connects to
            // the restarted service.
            System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(back.getPort()));
            controller.reset();
            // The wait runs until the row found by taskId turns published.
            controller.resendPending();
            await(() -> LitePal.where("taskId = ?", kept.getTaskId()).findFirst(CommentDM.class).isPublish());
            // A second resend with nothing pending must add nothing, so the service still holds
            // one comment.
            controller.resendPending();
            List<srv.comment.CommentInfo> comments = back.commentsOf(mine.getMid());
            assertEquals(1, comments.size());
            assertEquals("Sent later", comments.get(0).getContent());
            // The local row takes the aid the service assigned, linking it to the server's
            // comment.
            assertEquals(comments.get(0).getAid(), LitePal.where("taskId = ?", kept.getTaskId()).findFirst(CommentDM.class).getAid());
        } finally {
            back.close();
        }
    }

    /** A moment hidden from a contact, kept while the moments service is down and resent, is not shown to them. */
    @Test
    public void momentHiddenFromAContactAndResentIsNotShownToThem() throws Exception {
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        server.moments().close();
        AtomicReference<Exception> failed = new AtomicReference<>();
        // Privacy "4" with user list "77" is what the test name calls hiding the moment from user
        // 77.
        controller.sendTextMoment(MomentResponse.newBuilder().setContent("Not for Ben").setType(0).setPrivacy("4").setUserList("77"),
                saved -> null, m -> null, e -> {
                    failed.set(e);
                    return null;
                }, false);
        await(() -> failed.get() != null);
        // The unsent moment is found by its text, and later re-read by taskId to see the resend
        // land.
        MomentDM kept = LitePal.where("text = ?", "Not for Ben").findFirst(MomentDM.class);

        // The restarted service shares the StandInServer's store, so moments the service holds are
        // read from it.
        stubs.server.MomentsGrpcServer back = stubs.server.MomentsGrpcServer.start(0, server.store());
        try {
            System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(back.getPort()));
            controller.reset();
            controller.resendPending();
            await(() -> LitePal.where("taskId = ?", kept.getTaskId()).findFirst(MomentDM.class).isPublish());
            TLRPC.User ben = new TLRPC.User();
            ben.id = 77;
            // Account 1 becomes user 77 to load the timeline as the hidden contact.
            UserConfig.getInstance(1).setCurrentUser(ben);
            AtomicReference<List<MomentDM>> page = new AtomicReference<>();
            MomentsProtoController.getInstance(1).loadMomentsAsync(true, 0L, 0, list -> {
                page.set(list);
                return null;
            }, e -> null);
            await(() -> page.get() != null);
            // The service holds the author's one moment, yet 77's first page is empty, so it is
            // filtered out for them.
            assertEquals(1, back.momentsOf(4321).size());
            assertEquals(0, page.get().size());
        } finally {
            back.close();
        }
    }

    /** A moment shared with one contact keeps its privacy and list when the timeline is reloaded. */
    @Test
    public void reloadedMomentKeepsItsAllowList() throws Exception {
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        AtomicReference<MomentDM> published = new AtomicReference<>();
        // Privacy "3" with list "4322": after a reload, getState returns "3" and the list string
        // becomes a one-element list.
        controller.sendTextMoment(MomentResponse.newBuilder().setContent("For Ben").setType(0).setPrivacy("3").setUserList("4322"),
                saved -> null, m -> {
                    published.set(m);
                    return null;
                }, e -> null, false);
        await(() -> published.get() != null);
        AtomicReference<List<MomentDM>> page = new AtomicReference<>();
        controller.loadMomentsAsync(true, 0L, 0, list -> {
            page.set(list);
            return null;
        }, e -> null);
        await(() -> page.get() != null);
        assertEquals("3", page.get().get(0).getState());
        assertEquals(List.of("4322"), page.get().get(0).getStateList());
    }

    /** The timeline's cache: the sync keeps the moments the user sees page by page, with their comments; a later sync only what came since. */
    @Test
    public void cacheSyncKeepsTheTimelineByPagesAndLaterComments() throws Exception {
        MomentsProtoController controller = MomentsProtoController.getInstance(0);
        // The same store the running moments service answers from. It is filled while holding its
        // monitor, so the seeding happens as one block.
        stubs.server.MomentsGrpcServer.Data data = server.store().moments;
        synchronized (server.store()) {
            // PAGE_SIZE + 1 moments by user 77, with mid running from 1 upward. postTime equals
            // mid, so a higher mid is newer.
            for (long mid = 1; mid <= MomentsProtoController.PAGE_SIZE + 1; mid++) {
                data.moments.put(mid, MomentResponse.newBuilder().setMid(mid).setUid(77).setContent("m" + mid).setPrivacy("1").setPostTime((int) mid).build());
            }
            // One comment on moment 11, built by the comment helper below.
            data.comments.put(11L, new java.util.ArrayList<>(List.of(comment(100, "First"))));
        }
        // An empty user list is passed; the sync still brings in the seeded moments and comments.
        controller.syncUsers(new java.util.ArrayList<>());
        // The test expects queryMomentsPage(2) to return 11 rows, and page 1's first moment to
        // carry the single seeded comment.
        await(() -> controller.queryMomentsPage(2).size() == 11 && controller.queryMomentsPage(1).get(0).getTextComments().size() == 1);

        synchronized (server.store()) {
            // A second comment is added on the server only; the next sync must bring it in.
            data.comments.get(11L).add(comment(101, "Second"));
        }
        controller.syncUsers(new java.util.ArrayList<>());
        // After the second sync that moment has both comments, with "Second" last.
        await(() -> controller.queryMomentsPage(1).get(0).getTextComments().size() == 2);
        assertEquals("Second", controller.queryMomentsPage(1).get(0).getTextComments().get(1).getContent());
        // The row count stays 11, so the later sync added the new comment without duplicating
        // moments.
        assertEquals(11, controller.queryMomentsPage(2).size());
    }

    /**
     * Builds a comment on moment 11 by user 77. aid also sets the create time and the "t" + aid
     * taskId, so each call gives a distinct comment.
     */
    private static srv.comment.CommentInfo comment(long aid, String text) {
        return srv.comment.CommentInfo.newBuilder().setAid(aid).setMid(11).setMUid(77).setUid(77).setCommentType(1)
                .setContent(text).setTaskId("t" + aid).setCreateTime((int) aid).build();
    }
}
