package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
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
 * The user's own code (the "+" menu's QR code): the signed-in user's QR code is fetched from the
 * server and drawn, with the hint of a code that does not expire.
 */
@RunWith(RobolectricTestRunner.class)
public class MyQrCodeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        Store.User alice = new Store.User();
        Store.Session session = new Store.Session();
        // The store is shared with the server's threads, so the user and session are written and
        // saved under its lock. The user's id comes from incrementing lastUserId.
        synchronized (store) {
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            alice.username = "alice";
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
        self.username = "alice";
        UserConfig.getInstance(account).setCurrentUser(self);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).setUserId(alice.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing and saving the current user keeps the next test from starting signed in.
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(null);
        UserConfig.getInstance(UserConfig.selectedAccount).saveConfig(false);
        ConnectionsManager.getInstance(UserConfig.selectedAccount).cleanup();
        server.close();
    }

    @Test
    public void ownQrCodeIsFetchedAndDrawn() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        ConnectionsManager connections = ConnectionsManager.getInstance(UserConfig.selectedAccount);
        // Polls for up to 60 seconds until the connection state reads 3. Each pass idles the main
        // looper so callbacks posted to it run, then sleeps briefly to let the network threads
        // work. On timeout the loop simply ends, and the assertions below fail instead.
        while (System.currentTimeMillis() < end && connections.getConnectionState() != 3) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MyQrCodeFragment fragment = new MyQrCodeFragment();
        assertTrue(activity.presentFragment(fragment));
        ImageView code = fragment.getFragmentView().findViewById(R.id.ivQrCodeForDraw);
        TextView hint = fragment.getFragmentView().findViewById(R.id.tvHintForDraw);

        end = System.currentTimeMillis() + 60000;
        // The code arrives from the server asynchronously, so this polls the same way until the
        // image holds a bitmap drawable.
        while (System.currentTimeMillis() < end && !(code.getDrawable() instanceof BitmapDrawable)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the code is drawn", code.getDrawable());
        assertTrue(code.getDrawable() instanceof BitmapDrawable);
        // The hint must equal the localized string looked up under that key.
        assertEquals(LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode), hint.getText().toString());
    }
}
