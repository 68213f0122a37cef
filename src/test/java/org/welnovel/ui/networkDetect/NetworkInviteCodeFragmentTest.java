/*
 * Checks the invite-code screen. A code is first rejected with an error dialog. A second code that
 * is accepted while no server is listening leaves the screen showing a connecting dialog. setUp
 * only reserves a free port and points the connection manager at it. The test starts the server on
 * that port only after the connecting dialog appears, then expects the screen to finish with a
 * success toast.
 */
package org.welnovel.ui.networkDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.LaunchActivity;

import stubs.server.StandInServer;

/**
 * A code of the wrong characters is refused; a valid one entered while the app cannot
 * reach its server waits, and the screen reports success and closes once the connection is up.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkInviteCodeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * The port is reserved in setUp and reused later by the test, so the server comes up on the
     * very address the app has been trying.
     */
    private int port;
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        AppStart.forgetAccounts(account);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(port));
    }

    @After
    public void tearDown() throws Exception {
        ConnectionsManager.getInstance(account).cleanup();
        // server stays null until the test starts it, so teardown closes it only if it was
        // started.
        if (server != null) {
            server.close();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Looks only at the most recently shown dialog. The dialog must still be showing and must
     * contain a view with the given text somewhere under its window.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppStart.find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static TlTypes.SendCodeRequest codeRequest() {
        TlTypes.SendCodeRequest request = new TlTypes.SendCodeRequest();
        request.phone_number = "+1 555 0188";
        return request;
    }

    @Test
    public void validCodeWaitsForTheConnection() throws Exception {
        // A code request is sent while nothing listens on the port. Its callback does nothing, so
        // only the fact that it is outstanding matters.
        ConnectionsManager.getInstance(account).sendRequest(codeRequest(), (response, error) -> { }, 11);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NetworkInviteCodeFragment screen = new NetworkInviteCodeFragment();
        assertTrue(activity.presentFragment(screen));
        AppStart.settle(200);
        EditText code = (EditText) AppStart.find(screen.getFragmentView(), "@id/inviteCodeView");
        String done = LocaleController.getString("Done", R.string.Done);

        // "CODE-1" is expected to be refused with the invalid-code dialog. That dialog is
        // dismissed so that the next dialogShows call sees the newer dialog.
        code.setText("CODE-1");
        AppStart.find(screen.getActionBar(), done).performClick();
        waitFor(() -> dialogShows(LocaleController.getString("InvalidInvitationCode", R.string.InvalidInvitationCode)));
        ShadowDialog.getLatestDialog().dismiss();

        code.setText("CODE");
        AppStart.find(screen.getActionBar(), done).performClick();
        // The accepted code leaves a connecting dialog up. The server is started on the reserved
        // port only after that, so the screen really does wait for the connection.
        waitFor(() -> dialogShows(LocaleController.getString("Connecting…", R.string.Connecting)));
        server = StandInServer.start(port, new File(folder.getRoot(), "state.json"));
        waitFor(screen::isFinishing);
        // This runs after the screen has begun finishing, so the latest toast is the one it showed
        // on success.
        assertEquals(LocaleController.getString("networkConnectSuccessful", R.string.networkConnectSuccessful), ShadowToast.getTextOfLatestToast());
    }
}
