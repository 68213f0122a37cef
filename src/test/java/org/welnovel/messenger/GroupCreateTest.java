package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * A group is created with the picked users (its members as the server lists them),
 * and a game group's kinds load; an empty name is refused; picked users are added to a group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    /**
     * App account slot the tests sign in; it selects the per-account singletons and the
     * preferences file name, and fixes the session key id at 2000 + 2 = 2002.
     */
    private static final int ACCOUNT = 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * Filled by the observer registered in setUp and never cleared within a test, so an event
     * posted once stays visible to every later waitFor call.
     */
    private final ArrayList<Object[]> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ACCOUNT);
        // Port 0 lets the server take any free port; the real one is handed to ConnectionsManager
        // through the system property before any connection opens.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        NotificationCenter center = NotificationCenter.getInstance(ACCOUNT);
        // One observer serves all four events and stores the id with the arguments, because
        // waitFor matches on the id.
        NotificationCenter.NotificationCenterDelegate delegate = (id, account, args) -> posted.add(new Object[]{id, args});
        center.addObserver(delegate, NotificationCenter.chatDidCreated);
        center.addObserver(delegate, NotificationCenter.chatDidFailCreate);
        center.addObserver(delegate, NotificationCenter.chatInfoDidLoad);
        center.addObserver(delegate, NotificationCenter.gameTypesLoaded);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the signed-in user and the connection before the server closes, so the next test
        // starts signed out.
        UserConfig.getInstance(ACCOUNT).setCurrentUser(null);
        ConnectionsManager.getInstance(ACCOUNT).cleanup();
        server.close();
    }

    private Store.User user(String name) {
        Store store = server.store();
        Store.User user = new Store.User();
        // The id is taken and the user saved while holding the store's lock, so the increment and
        // the save are not interleaved with other code that locks the store.
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            store.users.put(user.id, user);
            store.save();
        }
        return user;
    }

    private void signIn(Store.User user) {
        Store store = server.store();
        Store.Session session = new Store.Session();
        synchronized (store) {
            // The same key id and key number are written to the app's preferences below; the
            // server's session maps that key to this user.
            session.authKeyId = 2000L + ACCOUNT;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + ACCOUNT, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // The app side learns who is signed in separately from the server: current user,
        // connection user id, connect, then the user in the controller's cache.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = user.id;
        self.self = true;
        self.first_name = user.firstName;
        UserConfig.getInstance(ACCOUNT).setCurrentUser(self);
        ConnectionsManager.getInstance(ACCOUNT).setUserId(user.id);
        ConnectionsManager.getInstance(ACCOUNT).connect();
        MessagesController.getInstance(ACCOUNT).putUser(self, true);
    }

    private Object[] waitFor(int id) throws InterruptedException {
        // Matches on the id stored at index 0 of each posted entry.
        BooleanSupplier done = () -> posted.stream().anyMatch(p -> (int) p[0] == id);
        long end = System.currentTimeMillis() + 60000;
        // Idling the main looper runs the work queued there, where notifications are delivered;
        // the 20 ms sleep gives other threads time between rounds, for up to 60 seconds in all.
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns the arguments of the first matching event, so a second wait for the same id gets
        // the earlier event again.
        for (Object[] p : posted) {
            if ((int) p[0] == id) {
                return (Object[]) p[1];
            }
        }
        throw new AssertionError("timed out waiting for notification " + id);
    }

    @Test
    public void groupIsCreatedWithThePickedUsers() throws Exception {
        Store.User alice = user("Alice");
        Store.User bob = user("Bob");
        Store.User carol = user("Carol");
        signIn(alice);
        MessagesController controller = MessagesController.getInstance(ACCOUNT);
        // The picked users go into the controller's cache first, as createChat is given only their
        // ids.
        for (Store.User picked : new Store.User[]{bob, carol}) {
            TLRPC.User tl = new TLRPC.TL_user();
            tl.id = picked.id;
            tl.first_name = picked.firstName;
            controller.putUser(tl, false);
        }
        ArrayList<Integer> picked = new ArrayList<>();
        picked.add(bob.id);
        picked.add(carol.id);

        controller.createChat("Weekend hike", picked, new ArrayList<>(), null, 0, null, null, null, 0);
        // The chatDidCreated event carries the new chat id as its first argument.
        int chatId = (Integer) waitFor(NotificationCenter.chatDidCreated)[0];

        TLRPC.Chat chat = controller.getChat(chatId);
        assertNotNull(chat);
        assertEquals("Weekend hike", chat.title);
        assertTrue(chat.creator);
        // Three counts the creator with the two picked users.
        assertEquals(3, chat.participants_count);

        // The full chat, with its member list, is fetched separately and arrives through
        // chatInfoDidLoad.
        controller.loadFullChat(chatId, 0, true);
        TLRPC.ChatFull full = (TLRPC.ChatFull) waitFor(NotificationCenter.chatInfoDidLoad)[0];
        ArrayList<Integer> members = new ArrayList<>();
        for (TLRPC.ChatParticipant participant : full.participants.participants) {
            members.add(participant.user_id);
        }
        assertEquals(3, members.size());
        assertTrue(members.contains(alice.id) && members.contains(bob.id) && members.contains(carol.id));
        // The server lists the creator first.
        assertTrue(full.participants.participants.get(0) instanceof TLRPC.TL_chatParticipantCreator);

        controller.loadGameTypes(true);
        waitFor(NotificationCenter.gameTypesLoaded);
        assertFalse(controller.gameTypes.isEmpty());
        // Only the first loaded kind's code is pinned; the rest of the list only has to be
        // non-empty.
        assertEquals(12040001, controller.gameTypes.get(0).code);
    }

    @Test
    public void pickedUsersAreAddedToTheGroup() throws Exception {
        Store.User alice = user("Alice");
        Store.User bob = user("Bob");
        signIn(alice);
        MessagesController controller = MessagesController.getInstance(ACCOUNT);
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bob.id;
        tl.first_name = bob.firstName;
        controller.putUser(tl, false);
        // Created with no picked users, so the group starts with its creator alone.
        controller.createChat("Book club", new ArrayList<>(), new ArrayList<>(), null, 0, null, null, null, 0);
        int chatId = (Integer) waitFor(NotificationCenter.chatDidCreated)[0];

        ArrayList<TLRPC.InputUser> users = new ArrayList<>();
        // getInputUser turns the cached user into the form addUsersToChat sends.
        users.add(controller.getInputUser(tl));
        ArrayList<Object> result = new ArrayList<>();
        // The callback's first argument is the success flag checked below.
        controller.addUsersToChat(chatId, users, null, args -> result.add(args[0]));
        // The test relies on the add being followed by a chatInfoDidLoad; it is the first one in
        // this test, so its list already holds the new member.
        TLRPC.ChatFull full = (TLRPC.ChatFull) waitFor(NotificationCenter.chatInfoDidLoad)[0];
        assertEquals(Boolean.TRUE, result.get(0));
        assertEquals(2, controller.getChat(chatId).participants_count);
        // Index 1 follows the creator at 0, and the inviter is the signed-in user who made the
        // call.
        assertEquals(bob.id, full.participants.participants.get(1).user_id);
        assertEquals(alice.id, full.participants.participants.get(1).inviter_id);
    }

    @Test
    public void groupWithoutNameIsRefused() throws Exception {
        signIn(user("Alice"));
        // A title of only spaces counts as empty and must end in chatDidFailCreate.
        MessagesController.getInstance(ACCOUNT).createChat("  ", new ArrayList<>(), new ArrayList<>(), null, 0, null, null, null, 0);
        waitFor(NotificationCenter.chatDidFailCreate);
        // Since posted is only appended to, this checks that no creation event arrived at any
        // point in the test.
        assertTrue(posted.stream().noneMatch(p -> (int) p[0] == NotificationCenter.chatDidCreated));
    }
}
