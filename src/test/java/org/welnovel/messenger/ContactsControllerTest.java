/*
 * Runs ContactsController for two account slots against a StandInServer started per test. setUp
 * seeds three users and signs account 3 in as Alice by writing a session into the store and the
 * matching key into the account's preferences. The friend-request test signs account 4 in as Bob
 * the same way. Results arrive through callbacks or in the controller's maps, so waitFor pumps the
 * main looper until they appear. tearDown clears both slots' current users and connections and
 * closes the server.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.welnovel.SQLite.SQLiteCursor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Through ContactsController: a contact added is in the list the server gives back
 * (sectioned by letter), a user is found by id, a friend request is received and accepted, and the
 * contacts keep their names after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsControllerTest {

    /**
     * Fixed slots, so that setUp, tearDown and the tests agree on which UserConfig,
     * ConnectionsManager and ContactsController instances belong to Alice and Bob.
     */
    private static final int ALICE = 3;
    private static final int BOB = 4;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private Store.User alice;
    private Store.User bob;
    private Store.User carol;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ALICE, BOB);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        alice = user("Alice", "15550101");
        bob = user("Bob", "15550102");
        carol = user("Carol", "15550103");
        signIn(ALICE, alice);
    }

    @After
    public void tearDown() throws Exception {
        for (int account : new int[]{ALICE, BOB}) {
            UserConfig.getInstance(account).setCurrentUser(null);
            ConnectionsManager.getInstance(account).cleanup();
        }
        server.close();
    }

    /**
     * Adds a user with the next id from the store's counter and saves the store, all under its
     * lock. It returns the object the store holds, so the test's view of id and phone matches the
     * server's.
     */
    private Store.User user(String name, String phone) {
        Store store = server.store();
        Store.User user = new Store.User();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            user.phone = phone;
            store.users.put(user.id, user);
            store.save();
        }
        return user;
    }

    /**
     * Signs an account in without a login exchange. A session with authKeyId 4000 + account (4003
     * for Alice, 4004 for Bob) and keyId 1 goes into the store, and the same two values go into
     * the connections<account> preferences, so the client's key and the server's session agree.
     */
    private void signIn(int account, Store.User user) {
        Store store = server.store();
        Store.Session session = new Store.Session();
        synchronized (store) {
            session.authKeyId = 4000L + account;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // commit writes synchronously, so the values are in place before connect below.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = user.id;
        self.self = true;
        self.first_name = user.firstName;
        UserConfig.getInstance(account).setCurrentUser(self);
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    /**
     * Registers a user with the account's MessagesController from only an id and a first name,
     * since the controller calls below take a TLRPC.User rather than an id.
     */
    private TLRPC.User known(int account, Store.User user) {
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = user.id;
        tl.first_name = user.firstName;
        MessagesController.getInstance(account).putUser(tl, false);
        return tl;
    }

    /**
     * Idles the main looper before each check so callbacks posted there run, then retries every 20
     * ms for up to 60 seconds. On timeout the message names what was awaited.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void addedContactIsInTheListTheServerGives() throws Exception {
        ContactsController contacts = ContactsController.getInstance(ALICE);
        Object[] added = new Object[1];
        // The callback's first argument is a success flag, and Boolean.TRUE is expected.
        contacts.checkUserContact(known(ALICE, bob), null, args -> added[0] = args[0]);
        waitFor("the contact added", () -> added[0] != null);
        assertEquals(Boolean.TRUE, added[0]);

        // A second, separate controller reads the list back, so the checks don't rest on the
        // instance that added Bob.
        ContactsController reloaded = new ContactsController(ALICE);
        reloaded.loadContacts(false, 0);
        waitFor("the list from the server", () -> reloaded.contactsById.containsKey(bob.id));
        // The letter sections are waited for on their own after the map fills. Bob's name puts him
        // under B, and he is the only one there.
        waitFor("the letter sections", () -> reloaded.groupTitles.contains("B"));
        assertEquals(1, reloaded.contactUserList.size());
        assertEquals(bob.id, reloaded.groupedContacts.get("B").get(0).user_id);
    }

    @Test
    public void userIsFoundById() throws Exception {
        ArrayList<?>[] found = new ArrayList<?>[1];
        // The search is given Carol's id as text, not her phone 15550103, and still returns
        // exactly her.
        ContactsController.getInstance(ALICE).searchContactByPhone(String.valueOf(carol.id), args -> found[0] = (ArrayList<?>) args[0]);
        waitFor("the search result", () -> found[0] != null);
        assertEquals(1, found[0].size());
        assertEquals(carol.id, ((TLRPC.User) found[0].get(0)).id);
    }

    @Test
    public void friendRequestIsReceivedAndAccepted() throws Exception {
        // Bob's account is signed in so the request goes out as him.
        signIn(BOB, bob);
        Object[] sent = new Object[1];
        ContactsController.getInstance(BOB).applyToAddContact(known(BOB, alice), args -> sent[0] = args[0]);
        waitFor("the request sent", () -> sent[0] != null);
        assertEquals(Boolean.TRUE, sent[0]);

        ContactsController contacts = ContactsController.getInstance(ALICE);
        // Alice's side fetches the pending applies. lastEntry takes the map's final entry,
        // expected to be Bob's request.
        contacts.loadContactAppliesDifference(true);
        waitFor("the request received", () -> !contacts.contactApplies.isEmpty());
        ApiTypes.ContactApply apply = contacts.contactApplies.lastEntry().getValue();
        assertEquals(bob.id, apply.from_id);
        assertEquals(1, contacts.unreadApplyCount);

        Object[] accepted = new Object[1];
        // Accepting goes by the apply's id, not Bob's user id, and ends with Bob in Alice's
        // contactsById.
        contacts.addContact(apply.apply_id, args -> accepted[0] = args[0]);
        waitFor("the request accepted", () -> accepted[0] != null);
        assertEquals(Boolean.TRUE, accepted[0]);
        waitFor("Bob among Alice's contacts", () -> contacts.contactsById.containsKey(bob.id));
    }

    @Test
    public void contactsKeepTheirUsersAfterARestart() throws Exception {
        synchronized (server.store()) {
            // The contact table is replaced by one holding only Alice → [Bob], so the list depends
            // on nothing set earlier.
            server.store().contacts = new stubs.server.ContactHandlers.Data();
            server.store().contacts.contacts.put(alice.id, new ArrayList<>(java.util.List.of(bob.id)));
        }
        ContactsController.getInstance(ALICE).loadContacts(false, 0);
        waitFor("the list from the server", () -> ContactsController.getInstance(ALICE).contactsById.containsKey(bob.id));
        MessagesStorage.getInstance(ALICE).getUserSync(alice.id); // after the storage's queued writes

        // the app starts again on the device's storage: the users it held are gone, the cache load reads them back
        org.welnovel.host.AppStart.forgetAccounts(ALICE);
        MessagesStorage.getInstance(ALICE).getCachedContacts();
        waitFor("Bob from the device's storage", () -> MessagesController.getInstance(ALICE).getUser(bob.id) != null);
        // The name is checked as well as presence, so a user restored without first_name fails
        // here.
        assertEquals("Bob", MessagesController.getInstance(ALICE).getUser(bob.id).first_name);
    }

    /** An old phone book's entry is kept under the key of the current phone book's entry with its phone. */
    @Test
    public void oldContactsMigrateToTheKeysOfTheCurrentPhoneBook() throws Exception {
        // A fresh controller whose contactsByPhone holds only the current entry. The old book's
        // entry shares Bob's phone under a different key.
        ContactsController contacts = new ContactsController(ALICE);
        ContactsController.ContactItem current = new ContactsController.ContactItem();
        current.key = "bob-now";
        current.phones.add(bob.phone);
        contacts.contactsByPhone.put(bob.phone, current);
        ContactsController.ContactItem old = new ContactsController.ContactItem();
        old.key = "bob-before";
        old.phones.add(bob.phone);
        HashMap<Integer, ContactsController.ContactItem> oldBook = new HashMap<>();
        oldBook.put(1, old);
        contacts.migrateContacts(oldBook);
        CountDownLatch migrated = new CountDownLatch(1);
        // A marker posted to phoneBookQueue after migrateContacts; by the time it runs, work
        // queued earlier on that queue has run.
        Utilities.phoneBookQueue.postRunnable(migrated::countDown);
        assertTrue(migrated.await(30, TimeUnit.SECONDS));

        MessagesStorage storage = MessagesStorage.getInstance(ALICE);
        List<String> stored = new ArrayList<>();
        CountDownLatch read = new CountDownLatch(1);
        // The table is read on the storage's own queue, behind its pending writes, and the cursor
        // is disposed there; the latch hands the keys back to the test thread.
        storage.getStorageQueue().postRunnable(() -> {
            SQLiteCursor cursor = storage.getDatabase().queryFinalized("SELECT key FROM user_contacts");
            while (cursor.next()) {
                stored.add(cursor.stringValue(0));
            }
            cursor.dispose();
            read.countDown();
        });
        assertTrue(read.await(30, TimeUnit.SECONDS));
        // Exactly one row, keyed bob-now: the old key bob-before was replaced, not stored beside
        // it.
        assertEquals(List.of("bob-now"), stored);
    }
}
