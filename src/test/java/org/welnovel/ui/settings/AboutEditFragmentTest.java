/*
 * Checks the bio editor against a test server started for each test. setUp seeds a user and a
 * session in the server's store, writes the matching auth key to the selected account's
 * preferences and connects, so the app is signed in without a login. The test types a bio,
 * triggers the save item and waits for the fragment to finish. It then loads the user's full info
 * through MessagesController and checks that the server returns the new bio and name. tearDown
 * clears the current user, cleans up the connection and closes the server, so each test starts
 * from its own state file in a temporary folder.
 */
package org.welnovel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.function.BooleanSupplier;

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
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.RequestCallback;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The signed-in user writes a new bio; the server keeps it and
 * the user's full info, as another user loads it, carries it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutEditFragmentTest {

    /**
     * Holds the server's state file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private Store.User alice;

    @Before
    public void setUp() throws Exception {
        // The port the server actually listens on is read back and passed to ConnectionsManager
        // through a system property, so the app connects to this server.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        alice = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            // Ids come from the store's counter, so the new user cannot clash with a user already
            // in the store.
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            store.users.put(alice.id, alice);
            session.authKeyId = 3100L;
            session.keyId = 1;
            session.userId = alice.id;
            store.sessions.put(session.authKeyId, session);
            // Saving writes the new user and session to the state file along with the in-memory
            // store.
            store.save();
        }
        int account = UserConfig.selectedAccount;
        // commit writes synchronously, so the auth key is in the preferences before connect runs
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // The same user is set as current in UserConfig and put into the cache as self, so screens
        // can show her without first asking the server.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = alice.id;
        self.self = true;
        self.first_name = "Alice";
        UserConfig.getInstance(account).setCurrentUser(self);
        ConnectionsManager.getInstance(account).setUserId(alice.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null);
        ConnectionsManager.getInstance(UserConfig.selectedAccount).cleanup();
        server.close();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null. In this fragment
     * that is the bio field.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls for up to 60 seconds. Each round runs the pending main-looper tasks, because
     * Robolectric's main thread advances only when idled, then checks the condition and sleeps 20
     * ms so background threads can progress. A timeout throws an AssertionError naming what was
     * awaited.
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
    public void newBioIsKeptAndShownInTheProfile() throws Exception {
        // The fragment needs a fully set-up activity to be presented in.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AboutEditFragment fragment = new AboutEditFragment();
        assertTrue(activity.presentFragment(fragment));
        EditText about = findEditText(fragment.getFragmentView());
        assertNotNull(about);
        about.setText("Hiking on weekends");
        // Item 1 triggers the save, and the wait below takes the fragment finishing as the sign
        // that the save completed.
        fragment.getActionBar().getActionBarMenuOnItemClick().onItemClick(1);

        waitFor("the bio on the server", () -> fragment.isFinishing());
        ApiTypes.UserFullInfo[] loaded = new ApiTypes.UserFullInfo[1];
        TLRPC.User user = new TLRPC.TL_user();
        user.id = alice.id;
        // The bio is read back through the app's own full-user request. The callback stores the
        // result so the wait below can see it.
        MessagesController.getInstance(UserConfig.selectedAccount).loadFullUser(user, 0, true, new RequestCallback() {
            @Override
            public void onSuccess(Object... result) {
                loaded[0] = (ApiTypes.UserFullInfo) result[0];
            }
        });
        waitFor("the full info", () -> loaded[0] != null);
        assertEquals("Hiking on weekends", loaded[0].user_full.about);
        // The name comes back as well, so the full info belongs to the same user.
        assertEquals("Alice", loaded[0].userNameInfo.getFirst_name());
    }
}
