package org.welnovel.ui.Contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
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
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.SearchView;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Adding a contact: on the group page, a group is searched for by a part of its name and
 * shown, marked as joined for a member.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    /**
     * Each test gets a fresh directory for the server's state file, and the directory is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server for the current test, started in setUp and closed in tearDown.
     */
    private StandInServer server;
    /**
     * Taken from UserConfig.selectedAccount in setUp, so that every per-account singleton below is
     * looked up for the same index.
     */
    private int account;

    @Before
    public void setUp() throws Exception {
        account = UserConfig.selectedAccount;
        org.welnovel.host.AppStart.forgetAccounts(account);
        // Port 0 is passed in, and the real port is read back through getPort on the next line.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // Sets the port property before connect runs at the end of setUp.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        Store.User alice = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            // Each new user takes the next value of the store's counter, so ids never repeat
            // within one store.
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            store.users.put(alice.id, alice);
            session.authKeyId = 3200L;
            session.keyId = 1;
            session.userId = alice.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // These preferences hold the same authKeyId and keyId as the session just stored. commit
        // writes them at once, before connect runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // The app's own record of the signed-in user, with the same id as the stored user.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = alice.id;
        self.self = true;
        self.first_name = "Alice";
        UserConfig.getInstance(account).setCurrentUser(self);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).setUserId(alice.id);
        // Connects only after the port, the preferences and the user id are all in place.
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        // Clears and saves the current user, so the next test starts signed out. The connection is
        // cleaned up before the server closes.
        UserConfig.getInstance(account).setCurrentUser(null);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    /**
     * Polls done for up to 60 seconds. Each round advances the main looper's clock by 20 ms so
     * that posted and delayed UI work runs, then sleeps 20 ms. It throws an AssertionError on
     * timeout and returns at once if done already holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly. isShown needs the view and
     * every ancestor to be visible, so hidden rows don't count. contentEquals compares characters,
     * so styled text matches as well.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void groupIsFoundByPartOfItsName() throws Exception {
        // Keeps args[0] of every chatDidCreated notification; await polls this list.
        ArrayList<Object> created = new ArrayList<>();
        NotificationCenter.getInstance(account).addObserver((id, acc, args) -> created.add(args[0]), NotificationCenter.chatDidCreated);
        // The group is created through the client, and the notification is awaited before the
        // screen opens, so the search has something to find.
        MessagesController.getInstance(account).createChat("Harbour walkers", new ArrayList<>(), new ArrayList<>(), null, 0, null, null, null, 0);
        await(() -> !created.isEmpty());

        // setup() takes the activity through create, start and resume, so fragments can be
        // presented at once.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AddContactActivity fragment = new AddContactActivity();
        assertTrue(activity.presentFragment(fragment));
        // Index 1 selects the second tab.
        fragment.onTabSelected(1);
        // the group page slides in before the user types
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The search view is a private field and is read by reflection, so renaming that field
        // breaks this line.
        java.lang.reflect.Field field = AddContactActivity.class.getDeclaredField("nearbySearchView");
        field.setAccessible(true);
        SearchView search = (SearchView) field.get(fragment);
        // Opens the field without animation, so text can be set straight away.
        search.showSearchWithoutAnimation();
        // "walkers" is only the last word of "Harbour walkers", so the group must be matched by a
        // part of its name.
        search.getEditText().setText("walkers");

        View root = fragment.getFragmentView();
        // Waits for the title, then checks the joined label once, without waiting again.
        await(() -> shows(root, "Harbour walkers"));
        assertTrue(shows(root, "Joined"));
    }
}
