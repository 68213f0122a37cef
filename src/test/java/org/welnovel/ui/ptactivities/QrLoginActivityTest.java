package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.messenger.UploadConfigController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.LaunchActivity;

import stubs.server.QrHandlers;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * A third-party web page's QR login is shown with the app's name the server gives, and
 * agreeing logs the user in there.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.attach(RuntimeEnvironment.getApplication());
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        Store.User alice = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            store.users.put(alice.id, alice);
            session.authKeyId = 3100L;
            session.keyId = 1;
            session.userId = alice.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        int account = UserConfig.selectedAccount;
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = alice.id;
        self.self = true;
        self.first_name = "Alice";
        UserConfig.getInstance(account).setCurrentUser(self);
        ConnectionsManager.getInstance(account).setUserId(alice.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
        // the app asks where its web services are
        UploadConfigController.getInstance().refresh();
        waitUntil(() -> {
            org.welnovel.messenger.UrlConfigObject urls = SharedPreferencesUtilities.Companion.getWebUrlConfig();
            return urls != null && urls.getPotatoAuthorize().startsWith("http://127.0.0.1:");
        });
    }

    @After
    public void tearDown() throws Exception {
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null);
        ConnectionsManager.getInstance(UserConfig.selectedAccount).cleanup();
        server.close();
    }

    /**
     * Checks once more after the deadline and fails with "timed out", so a test never goes on
     * while its condition is still false.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The screen receives the scanned text as a JSON string under "text", holding the session and
     * client ids. It is shown inside a freshly set-up launch activity.
     */
    private QrLoginActivity open(String sessionId, String clientId) throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrLoginActivity fragment = new QrLoginActivity();
        Bundle args = new Bundle();
        args.putString("text", new JSONObject().put("session_id", sessionId).put("client_id", clientId).toString());
        fragment.setArguments(args);
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    private QrHandlers.WebSession session(String id) {
        synchronized (server.store()) {
            return server.store().qr.webSessions.get(id);
        }
    }

    @Test
    public void agreeingLogsTheUserInOnThePage() throws Exception {
        // Registers the client whose name the screen should show, then opens a pending web login
        // session for that client.
        String clientId = QrHandlers.registerClient(server, "Puzzle Town", "", "https://puzzle.example/back");
        String sessionId = QrHandlers.webLoginSession(server, clientId);
        QrLoginActivity fragment = open(sessionId, clientId);

        TextView name = fragment.getFragmentView().findViewById(R.id.name);
        // The name is filled in only once the server answers, so the click waits for it.
        waitUntil(() -> "Puzzle Town".equals(name.getText().toString()));
        fragment.getFragmentView().findViewById(R.id.sure).performClick();

        waitUntil(() -> "agreed".equals(session(sessionId).status));
        assertFalse(session(sessionId).openId.isEmpty());
        waitUntil(fragment::isFinishing);
    }

    @Test
    public void anUnknownSessionClosesTheScreen() throws Exception {
        String clientId = QrHandlers.registerClient(server, "Puzzle Town", "", "https://puzzle.example/back");
        QrLoginActivity fragment = open("no-such-session", clientId);
        waitUntil(fragment::isFinishing);
        // Registering a client adds no web session, and an unknown session id creates none, so the
        // count stays 0.
        assertEquals(0, server.store().qr.webSessions.size());
    }
}
