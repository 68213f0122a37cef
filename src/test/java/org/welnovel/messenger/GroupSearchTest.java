package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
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
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Adding a contact, on the group page: a group made at a place is found by its name, page after
 * page, and among the groups near that place, not far from it; a group one is not in is joined.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest {

    private static final int ACCOUNT = 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private final ArrayList<Object[]> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ACCOUNT);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        NotificationCenter center = NotificationCenter.getInstance(ACCOUNT);
        // Only the arguments are kept, so posted.get(0)[0] is the first argument, the chat id for
        // chatDidCreated.
        NotificationCenter.NotificationCenterDelegate delegate = (id, account, args) -> posted.add(args);
        center.addObserver(delegate, NotificationCenter.chatDidCreated);
        center.addObserver(delegate, NotificationCenter.nearbyGroupsLoaded);
    }

    @After
    public void tearDown() throws Exception {
        UserConfig.getInstance(ACCOUNT).setCurrentUser(null);
        ConnectionsManager.getInstance(ACCOUNT).cleanup();
        server.close();
    }

    private void signIn(String name) {
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            store.users.put(user.id, user);
            session.authKeyId = 2000L + ACCOUNT;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + ACCOUNT, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = user.id;
        self.self = true;
        self.first_name = name;
        UserConfig.getInstance(ACCOUNT).setCurrentUser(self);
        ConnectionsManager.getInstance(ACCOUNT).setUserId(user.id);
        ConnectionsManager.getInstance(ACCOUNT).connect();
        MessagesController.getInstance(ACCOUNT).putUser(self, true);
    }

    /**
     * Checks the condition before each pass, so a condition already true returns at once; fails
     * after 60 seconds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The callback's arguments echo the search key at index 0 and hold the result list at index 2;
     * after is the paging offset passed through to searchGroups.
     */
    private ArrayList<?> search(MessagesController controller, String key, int after) throws InterruptedException {
        ArrayList<Object[]> answers = new ArrayList<>();
        controller.searchGroups(key, after, args -> answers.add(args));
        await(() -> !answers.isEmpty());
        assertEquals(key, answers.get(0)[0]);
        return (ArrayList<?>) answers.get(0)[2];
    }

    private ArrayList<ApiTypes.PeerLocated> nearby(MessagesController controller, double lat, double lon) throws InterruptedException {
        // Cleared first so the wait below stops at the answer to this request and not at an
        // earlier event such as chatDidCreated.
        posted.clear();
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        controller.loadNearbyGroups(location);
        await(() -> !posted.isEmpty());
        // The result comes wrapped as an update list whose first update holds the located peers.
        TLRPC.UpdateList updates = (TLRPC.UpdateList) posted.get(0)[0];
        return ((ApiTypes.PeerLocatedList) updates.updates.get(0)).peers;
    }

    @Test
    public void groupMadeAtAPlaceIsFoundByNameAndNearby() throws Exception {
        signIn("Alice");
        MessagesController controller = MessagesController.getInstance(ACCOUNT);
        TlTypes.VenueAddress place = new TlTypes.VenueAddress();
        place.name = "Old harbour";
        place.lat = 52.3700;
        place._long = 4.8900;
        // The venue is the only option set here, and it is what ties the group to a place for the
        // nearby search.
        controller.createChat("Harbour walkers", new ArrayList<>(), new ArrayList<>(), null, 0, null, null, place, 0);
        await(() -> !posted.isEmpty());
        int chatId = (Integer) posted.get(0)[0];

        // Upper case still finds Harbour walkers, so the test expects the name match to ignore
        // case.
        ArrayList<?> found = search(controller, "WALKERS", 0);
        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof TLRPC.ChatSearchItem);
        assertEquals(chatId, ((TLRPC.Peer) found.get(0)).chat_id);
        assertEquals("Harbour walkers", controller.getChat(chatId).title);
        // Asking again from the only hit's id onward gives an empty page.
        assertTrue(search(controller, "walkers", chatId).isEmpty());

        // 0.001 degrees of latitude north of the venue is about 111 m, which is why the distance
        // must fall between 100 and 120.
        ArrayList<ApiTypes.PeerLocated> near = nearby(controller, 52.3710, 4.8900);
        assertEquals(1, near.size());
        assertEquals(chatId, near.get(0).peer.chat_id);
        assertTrue(near.get(0).distance > 100 && near.get(0).distance < 120);
        // A point on another continent finds nothing.
        assertTrue(nearby(controller, 40.7, -74.0).isEmpty());

        // a group one is not in is joined from the results (Alice, no longer its owner, leaves it first)
        synchronized (server.store()) {
            // Cleared on the server so the signed-in user no longer owns the group before leaving
            // it.
            server.store().groups.groups.get(chatId).creator = 0;
        }
        TLRPC.User self = UserConfig.getInstance(ACCOUNT).getCurrentUser();
        controller.deleteUserFromChat(chatId, self, null);
        // Each awaited search comes before the next check; the assertion after it relies on the
        // leave, and later the join, having reached the controller by then.
        search(controller, "walkers", 0);
        assertTrue(controller.getChat(chatId).left);
        controller.addUserToChat(chatId, self, null, 0, null, null);
        search(controller, "walkers", 0);
        assertFalse(controller.getChat(chatId).left);
        // Only the rejoined user is counted, as nobody else was ever a member.
        assertEquals(1, controller.getChat(chatId).participants_count);
    }
}
