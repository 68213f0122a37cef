/*
 * Drives the signed-in app from its main screen to a contact's chat, starts a voice call through
 * Attach and Call, and plays the contact's side over a SignalingClient until the call is
 * established. It then presses back on the call screen, waits for VoipOverlayManager's floating
 * window with its avatar view, and taps it to check that the very same call activity and window
 * come back on top. The signalling port, the audio permission and overlay drawing are set up
 * first, and the After method turns overlays off and stops any VoIP service left running.
 */
package org.welnovel.messenger.voip;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.SignedInScreen;
import org.welnovel.ui.VoIPActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.components.voip.VoipOverlayManager;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.Store;

/**
 * A user in a call (started from a contact's chat: Attach, Call) leaves the call screen;
 * the device's home screen shows the call's floating window with the peer's avatar, and a tap on it
 * brings the call screen back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFloatingWindowTest extends SignedInScreen {

    @After
    public void noOverlays() {
        ShadowSettings.setCanDrawOverlays(false);
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().stopSelf();
            VoIPService.getSharedInstance().onDestroy();
        }
    }

    @Test
    public void leavingTheCallScreenFloatsThePeersAvatarWhichReturnsToTheCall() throws Exception {
        System.setProperty(SignalingClient.PORT_PROPERTY, String.valueOf(server.signaling().getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        Store.User ben = contact("Ben");
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        // The contact list is loaded first so that Ben's row is there when the contacts tab opens.
        ContactsController.getInstance(0).loadContacts(false, 0);
        click(((BottomBar) AppStart.find(root(), "@id/bottomBarLayout")).getContactLayout());
        tapRowOf(shown("Ben"));
        waitFor(() -> current() instanceof ChatActivity && current().getFragmentView() != null);
        tap(root(), AppStart.find(current().getFragmentView(), "Attach"));
        tap(root(), shown("Call"));
        waitFor(() -> inDialog("Voice call") != null);
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), inDialog("Voice call"));
        Activity screen = AppStart.follow(activity);
        // The activity the app moved to must be the call screen.
        assertTrue(screen instanceof VoIPActivity);

        // Ben answers
        LinkedBlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
        // Ben can join only once the service holds a call, because his SignalingClient is opened
        // with that call's id.
        waitFor(() -> VoIPService.getSharedInstance() != null && VoIPService.getSharedInstance().getCurrentCall() != null);
        SignalingClient benSide = new SignalingClient(VoIPService.getSharedInstance().getCurrentCall().id, ben.id, new SignalingClient.Listener() {
            @Override
            public void onMessage(JSONObject message) {
                inbox.add(message);
            }

            @Override
            public void onClosed() {
            }
        });
        benSide.connect();
        benSide.sendMessage(VoIPService.createSignalMessage("accept", String.valueOf(ben.id)));
        JSONObject offer;
        // Messages before the offer are skipped; each poll waits up to 60 seconds, and settle lets
        // the app's main-thread work run between polls.
        do {
            offer = inbox.poll(60, TimeUnit.SECONDS);
            AppStart.settle(20);
        } while (!"offer".equals(offer.optString("action")));
        // Ben's answer is the offer's SDP text with "offer" replaced by "answer".
        benSide.sendMessage(new JSONObject().put("action", "answer").put("sdp", offer.getString("sdp").replace("offer", "answer"))
                .put("mid", String.valueOf(ben.id)).toString());
        waitFor(() -> VoIPService.getSharedInstance().getCallState() == VoIPBaseService.STATE_ESTABLISHED);

        screen.onBackPressed();
        Activity afterBack = AppStart.follow(screen);
        waitFor(() -> VoipOverlayManager.getInstance().isOverlayShowing());
        // After back, the first window of the activity now shown is no longer the call screen's.
        assertTrue(AppStart.windows(afterBack).get(0) != screen.getWindow().getDecorView());
        View avatar = VoipOverlayManager.getInstance().getOverlay().findViewById(R.id.iv_callsmall);
        assertTrue(avatar.isShown());

        VoipOverlayManager.getInstance().getOverlay().performClick();
        // The tap on the overlay brings back the same activity instance and puts its window first
        // again.
        assertSame(screen, AppStart.follow(screen));
        assertSame(screen.getWindow().getDecorView(), AppStart.windows(screen).get(0));
        benSide.close();
    }

    /** A finger's tap on the list row the view is in. */
    private static void tapRowOf(View row) {
        // Walks up the parents to the enclosing RecyclerView, so the row must be inside one.
        View list = row;
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The touch point is the row's centre relative to the list, e.g. a row 80 high at y 400 in
        // the window, in a list at y 100, gives 400 − 100 + 40 = 340.
        float x = at[0] - listAt[0] + row.getWidth() / 2f;
        float y = at[1] - listAt[1] + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP share one down time with a 50 ms settle between them, so the list sees a
        // short tap on that row; the 300 ms settle afterwards lets the click's effects run.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        AppStart.settle(50);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppStart.settle(300);
    }
}
