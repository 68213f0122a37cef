/*
 * Runs the network diagnosis screen against a server that is reachable and against a port that
 * nothing listens on. It also checks the screen's backup-connection switch. setUp starts a server
 * on a free port, keeping its state file in a temporary folder, and points the connection manager
 * at that port through a system property. tearDown cleans up the connection manager before closing
 * the server. Each diagnosis test opens the screen in a fresh LaunchActivity and taps the check
 * button. It then polls until the status text matches the expected string.
 */
package org.welnovel.ui.networkDetect;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import org.welnovel.host.AppStart;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.Switch;

import stubs.server.StandInServer;

/** The network diagnosis checks the server the app is set to and reports done or failure. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * The account index is read once at construction, so setup, teardown and every assertion in a
     * test refer to the same account.
     */
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        // The account is forgotten before each test, so no saved session or connection from an
        // earlier test carries over.
        AppStart.forgetAccounts(account);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    /**
     * Polls for up to 60 seconds, letting the app settle for 100 ms between checks. The final
     * assert checks the condition once more, so a timeout shows up as an assertion failure rather
     * than a silent return.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen, taps the check button and waits for the status to read the given text. */
    private void diagnoseUntil(String status) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NetworkDiagnosisActivity screen = new NetworkDiagnosisActivity();
        assertTrue(activity.presentFragment(screen));
        AppStart.settle(200);
        screen.checkButton.performClick();
        // Two conditions must hold at the same time: the status equals the expected text and the
        // check button is visible again.
        waitFor(() -> status.contentEquals(screen.statusText.getText()) && screen.checkButton.isShown());
    }

    @Test
    public void reachableServerEndsDone() {
        diagnoseUntil(LocaleController.getString("networkDiagnosisDone", R.string.networkDiagnosisDone));
    }

    @Test
    public void unreachableServerEndsInFailure() throws Exception {
        // Opening a ServerSocket on port 0 takes a free port. The try block closes the socket at
        // once, which leaves a port nobody is listening on.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This overrides the port set in setUp and must happen before the screen opens. The
        // running server is then never contacted, and the check has to fail.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(closedPort));
        diagnoseUntil(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure));
    }

    /** A finger on the backup-connection switch itself sets it, as a tap on its row does. */
    @Test
    public void tapOnTheSwitchSetsTheBackupConnection() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NetworkDiagnosisActivity screen = new NetworkDiagnosisActivity();
        assertTrue(activity.presentFragment(screen));
        AppStart.settle(200);
        View switchView = screen.getFragmentView().findViewById(R.id.swCheckBox);
        int[] at = new int[2];
        switchView.getLocationInWindow(at);
        // The touch point is the centre of the switch in window coordinates, so the events land on
        // the switch itself rather than elsewhere on its row.
        float x = at[0] + switchView.getWidth() / 2f;
        float y = at[1] + switchView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // The events go through the window's decor view, so they take the normal touch routing
        // down to the switch instead of calling a click method directly. The up event comes 50 ms
        // after the down event at the same point, which makes it a tap.
        activity.getWindow().getDecorView().dispatchTouchEvent(down);
        activity.getWindow().getDecorView().dispatchTouchEvent(up);
        // The events are recycled only after both have been dispatched.
        down.recycle();
        up.recycle();
        AppStart.settle(300);

        assertTrue("the backup connection is set", ConnectionsManager.getInstance(account).isChangeConnectType());
        screen.finishFragment();
        AppStart.settle(300);
        // A new screen instance is presented, so the switch's checked state has to be read back
        // from the connection setting, not kept by the old view.
        NetworkDiagnosisActivity reopened = new NetworkDiagnosisActivity();
        assertTrue(activity.presentFragment(reopened));
        AppStart.settle(200);
        assertTrue("and shows on when the page reopens", ((Switch) reopened.getFragmentView().findViewById(R.id.swCheckBox)).isChecked());
    }
}
