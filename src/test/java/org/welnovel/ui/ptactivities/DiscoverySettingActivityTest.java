/*
 * Signs a user in directly through the server's store and the client's saved connection keys. It
 * then opens the discovery settings and switches Moments on. Leaving the screen sends the
 * settings, and the test waits for the local flag to be set. To prove the server holds the choice,
 * the local settings are wiped and reloaded from the server. Moments must come back on and an
 * untouched feature must stay off. tearDown clears the current user before cleaning up the
 * connection, so the next test starts signed out.
 */
package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.LaunchActivity;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * A feature switched on in the discovery settings is kept once the server has taken the
 * settings (sent when the screen is left).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySettingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * The account index is read once at construction, so sign-in, teardown and the settings reads
     * all use the same account.
     */
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(account);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        UserConfig.getInstance(account).setCurrentUser(null);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    private void signIn(String name) {
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        // The user and session are created under the store's lock and saved, so the server knows
        // the session before the client connects with it.
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            store.users.put(user.id, user);
            // The session's key id and key number must equal the values written to the connection
            // preferences below, because that is how the client's connection is matched to this
            // session.
            session.authKeyId = 4100L;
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
        self.first_name = name;
        UserConfig.getInstance(account).setCurrentUser(self);
        // The user id is given to the connection manager before connect, and the user is put into
        // MessagesController so the screens can find the signed-in user.
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    /**
     * Runs the main looper's pending tasks and sleeps 20 ms, until the condition holds or 60
     * seconds pass. It never fails by itself, so callers assert after it returns.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text equals the
     * given string, or null if there is none.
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
    public void switchedOnFeatureIsKeptOnceTheServerTakesIt() throws Exception {
        signIn("Alice");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DiscoverySettingActivity fragment = new DiscoverySettingActivity();
        activity.presentFragment(fragment);
        String moments = LocaleController.getString("Moments", R.string.Moments);
        idleUntil(() -> text(fragment.getFragmentView(), moments) != null);
        TextView row = text(fragment.getFragmentView(), moments);
        assertNotNull("the features the account may switch are listed", row);

        ((View) row.getParent()).performClick();
        // The screen is finished right after the click because the settings are sent only when the
        // screen is left.
        fragment.finishFragment();
        SharedPreferences settings = MessagesController.getInstance(account).getMainSettings();
        idleUntil(() -> settings.getBoolean("showUserMoment", false));

        assertTrue("moments switched on is kept after the server's answer", settings.getBoolean("showUserMoment", false));

        // Signed in again on a device that kept nothing: the server gives back what the user chose.
        settings.edit().clear().commit();
        MessagesController.getInstance(account).loadDiscoverySettings();
        idleUntil(() -> settings.getBoolean("showUserMoment", false));
        assertTrue("the server holds moments switched on", settings.getBoolean("showUserMoment", false));
        // The default of true means a key missing after the reload would fail here. The assert
        // passes only if the server actually returns this feature switched off.
        assertFalse("and the features left off", settings.getBoolean("showSticker", true));
    }
}
