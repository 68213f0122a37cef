package org.welnovel.ui.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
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
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import android.widget.TextView;
import org.welnovel.ui.LaunchActivity;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The contacts list; searching it finds a contact by the start of their name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * A fresh directory per test for the server's state file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * Read when JUnit builds the test instance, which it does anew for each test.
     */
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(account);
        // INSTANCES is a private static array indexed by account. Nulling this slot means a later
        // getInstance cannot return a controller left there by another test.
        java.lang.reflect.Field contacts = ContactsController.class.getDeclaredField("INSTANCES");
        contacts.setAccessible(true);
        ((Object[]) contacts.get(null))[account] = null;
        // Port 0 is passed in; the real port is read through getPort and handed to the client as a
        // system property.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        // Signs out and saves, then cleans up the connection before the server closes.
        UserConfig.getInstance(account).setCurrentUser(null);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    /**
     * Adds a user with the given first name to the server's store and saves it. Ids go up by one
     * per call, so the three users in the test get consecutive ids in call order.
     */
    private Store.User user(String name) {
        Store store = server.store();
        Store.User user = new Store.User();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            store.users.put(user.id, user);
            store.save();
        }
        return user;
    }

    /**
     * Opens a server session for user, with authKeyId 4000 and keyId 1, writes the same pair into
     * the account's preferences, and signs in locally as that user before connecting. A second
     * call would replace the same entry in store.sessions.
     */
    private void signIn(Store.User user) {
        Store store = server.store();
        Store.Session session = new Store.Session();
        synchronized (store) {
            session.authKeyId = 4000L;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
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
     * Each round runs the main-looper tasks that are due now with idle(), which does not move the
     * clock, then sleeps 20 ms. After 60 seconds it returns quietly even if done never held, so
     * the assertion that follows reports the failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first view of type in a depth-first walk, counting the root itself, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TextView whose text equals text exactly, or null. Unlike a
     * visibility-checking search, hidden views count here.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchFindsAContactByName() throws Exception {
        Store.User alice = user("Alice");
        Store.User bob = user("Bobby");
        user("Carol");
        signIn(alice);
        // The second user's client-side record, given to MessagesController before
        // checkUserContact uses it.
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bob.id;
        tl.first_name = bob.firstName;
        MessagesController.getInstance(account).putUser(tl, false);
        ContactsController contacts = ContactsController.getInstance(account);
        // The one-element array lets the callback lambda store its result, and the wait ends once
        // it is non-null.
        Object[] added = new Object[1];
        contacts.checkUserContact(tl, null, args -> added[0] = args[0]);
        idleUntil(() -> added[0] != null);
        // Reloads the contacts and waits until the second user's id is in contactsById, so the
        // list is filled before the fragment opens.
        contacts.loadContacts(false, 0);
        idleUntil(() -> contacts.contactsById.containsKey(bob.id));

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsFragment fragment = new ContactsFragment();
        activity.presentFragment(fragment);
        // Runs the fragment's pending main-thread work so its views exist before the tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = find(fragment.getFragmentView(), SearchView.class);
        searchView.performClick();
        // The lower-case "bob" against the name "Bobby" means the match ignores case and uses the
        // start of the name.
        searchView.getEditText().setText("bob");
        // The first RecyclerListView in the fragment's tree is taken as the results list.
        RecyclerListView results = find(fragment.getFragmentView(), RecyclerListView.class);
        idleUntil(() -> text(results, "Bobby") != null);

        assertNotNull("the contact is among the results", text(results, "Bobby"));
        // Exactly one result: neither the signed-in user nor the third user, who was never made a
        // contact, is listed.
        assertEquals(1, results.getAdapter().getItemCount());
    }
}
