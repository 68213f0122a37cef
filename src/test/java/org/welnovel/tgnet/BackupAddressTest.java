package org.welnovel.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ObtainAddress;
import org.welnovel.messenger.SharedPreferencesUtilities;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** The backup-address lookup ConnectionsManager starts when the server address it is set to fails. */
@RunWith(RobolectricTestRunner.class)
public class BackupAddressTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A request's reply; the lookup starts on the UI thread, which runs meanwhile. */
    private static Object send(int account, TlObject request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Flags 8 on each request, and the error is preferred when both values are set.
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> result.complete(error != null ? error : response), 8);
        // Up to 3000 rounds of 20 ms, about 60 seconds, with the main looper idled each round.
        for (int i = 0; i < 3000 && !result.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Throws a TimeoutException if no reply came during the loop.
        return result.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void refusedAddressGivesWayToTheBackupAddressTheConfigServersName() throws Exception {
        StandInServer server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        try {
            System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
            System.setProperty(ObtainAddress.LOOKUP_PORT_PROPERTY, String.valueOf(server.backup().getPort()));
            // the URL config the app kept from an earlier connection names the config servers
            SharedPreferencesUtilities.Companion.saveConfigUrls((ApiTypes.JsonUrls) send(0, new ApiTypes.GetJsonUrls()));

            // From here on, a freshly connecting manager is given a port with nothing behind it.
            System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(AppStart.closedPort()));
            // Account 1 has not connected yet, so it uses the closed port and must fall back on
            // the backup lookup. Account 0 already connected earlier.
            Object reply = send(1, new ApiTypes.GetJsonUrls());

            assertTrue(String.valueOf(reply), reply instanceof ApiTypes.JsonUrls);
            assertEquals("127.0.0.1:" + server.getPort(), ConnectionsManager.getInstance(1).getCurrentAddress());
        } finally {
            // The server is closed even when an assertion fails.
            server.close();
        }
    }
}
