package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.EditTextBoldCursor;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The signed-in user edits their first and last name; saving is offered only for a real
 * change and the new name is kept by the server and the account.
 */
@RunWith(RobolectricTestRunner.class)
public class EditNameFragmentTest {

    /**
     * A fresh directory per test for the server's state file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * The stored user, kept so the test can read its record back from the store after saving.
     */
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed in; the real port is read through getPort and set as the client's port
        // property.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        alice = new Store.User();
        Store.Session session = new Store.Session();
        // The user and session are created and saved under the store's lock, and the id comes from
        // the store's counter.
        synchronized (store) {
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            store.users.put(alice.id, alice);
            session.authKeyId = 3000L;
            session.keyId = 1;
            session.userId = alice.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // A local copy of the account index. tearDown and the test read UserConfig.selectedAccount
        // again rather than this variable.
        int account = UserConfig.selectedAccount;
        // The same authKeyId and keyId as the stored session, written with commit before connect.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = alice.id;
        self.self = true;
        self.first_name = "Alice";
        UserConfig.getInstance(account).setCurrentUser(self);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).setUserId(alice.id);
        // Connects only after the port, the preferences and the user id are set.
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        // the account signs out again (its connection stays, shared with other tests)
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null);
        UserConfig.getInstance(UserConfig.selectedAccount).saveConfig(false);
        ConnectionsManager.getInstance(UserConfig.selectedAccount).cleanup();
        server.close();
    }

    /**
     * Collects every EditTextBoldCursor in depth-first order without looking inside one that
     * matches. The test relies on this order: index 0 is taken as the first name and index 1 as
     * the last name.
     */
    private static void collectFields(View view, ArrayList<EditTextBoldCursor> fields) {
        if (view instanceof EditTextBoldCursor) {
            fields.add((EditTextBoldCursor) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    @Test
    public void changedNameIsSavedForTheAccount() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        EditNameFragment fragment = new EditNameFragment();
        assertTrue(activity.presentFragment(fragment));
        // presentFragment must have made this fragment the active instance.
        assertSame(fragment, LaunchActivity.getActiveInstance());

        ArrayList<EditTextBoldCursor> fields = new ArrayList<>();
        collectFields(fragment.getFragmentView(), fields);
        // Exactly two fields, and the first one starts with the stored first name.
        assertEquals(2, fields.size());
        assertEquals("Alice", fields.get(0).getText().toString());
        // The action bar menu's item at index 1 is taken as the done button.
        View done = fragment.getActionBar().getMenu().getItem(1);
        assertFalse("nothing changed yet", done.isClickable());

        // Changing the fields is what makes the done item clickable.
        fields.get(0).setText("Alicia");
        fields.get(1).setText("Smith");
        assertTrue(done.isClickable());
        done.performClick();

        // Polls for up to 60 seconds, running the main-looper tasks that are due, until
        // UserConfig's current user has the new first name. On timeout the loop just ends and the
        // assertions below fail.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !"Alicia".equals(UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser().first_name)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TLRPC.User current = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
        assertEquals("Alicia", current.first_name);
        assertEquals("Smith", current.last_name);
        // Reads the server's record of the user under the store's lock.
        synchronized (server.store()) {
            assertEquals("Alicia", server.store().users.get(alice.id).firstName);
            assertEquals("Smith", server.store().users.get(alice.id).lastName);
        }
    }
}
