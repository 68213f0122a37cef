/*
 * Runs VoIPService against a StandInServer whose signalling room the test joins as Bob, so Bob's
 * side is scripted message by message while account 2 is Alice. setUp creates both users in the
 * store, signs Alice in by writing a session into the store and its key into the account's
 * preferences, and puts Bob into Alice's MessagesController. Each test starts a call, builds the
 * service from the intent it fired, and steps the call state through waitFor and nextForBob, both
 * of which idle the main looper while they wait. tearDown stops any running service, signs both
 * accounts out and closes the server.
 */
package org.welnovel.messenger.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.VoIPActivity;
import org.welnovel.ui.components.VoiceChatAvatarsView;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * A voice call from one account to a user of the stand-in server, whose side the test
 * plays in the call's signalling room, ends up in their chat; and a video call from that user,
 * which reaches this account through the stand-in, is accepted and hung up on the call screen,
 * connecting in between.
 */
@RunWith(RobolectricTestRunner.class)
public class VoIPServiceTest {

    /**
     * These are account slots, not user ids; the user ids come from the store.
     */
    private static final int ALICE = 2;
    private static final int BOB = 3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private int aliceId;
    private Store.User bob;
    private final LinkedBlockingQueue<JSONObject> bobInbox = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Both account slots are reset before this test's users sign in.
        org.welnovel.host.AppStart.forgetAccounts(ALICE, BOB);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        // The signalling client must know the server's signalling port before any call starts.
        System.setProperty(SignalingClient.PORT_PROPERTY, String.valueOf(server.signaling().getPort()));
        Store store = server.store();
        Store.User alice = new Store.User();
        bob = new Store.User();
        // Users get consecutive ids from lastUserId, and the store is saved while its lock is
        // held.
        synchronized (store) {
            alice.id = ++store.lastUserId;
            alice.firstName = "Alice";
            store.users.put(alice.id, alice);
            bob.id = ++store.lastUserId;
            bob.firstName = "Bob";
            store.users.put(bob.id, bob);
            store.save();
        }
        aliceId = alice.id;
        // Alice's session uses auth key 2000, while Bob's, when a test signs him in, uses 3000, so
        // the two accounts never share a session.
        signIn(ALICE, alice, 2000L);
        TLRPC.User tlBob = new TLRPC.TL_user();
        tlBob.id = bob.id;
        tlBob.first_name = "Bob";
        // Bob must be in Alice's MessagesController because the tests fetch him from there to
        // start calls.
        MessagesController.getInstance(ALICE).putUser(tlBob, false);
    }

    /** The account signs in as the user through a session of the stand-in. */
    private void signIn(int account, Store.User user, long authKeyId) {
        Store store = server.store();
        Store.Session session = new Store.Session();
        // The session is put into the store, keyed by its auth key id, before the client connects
        // with that key.
        synchronized (store) {
            session.authKeyId = authKeyId;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // The auth key id and key id are written into the account's "connections" preferences so
        // its connection presents this session; commit makes the write finish before connect.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = user.id;
        self.self = true;
        self.first_name = user.firstName;
        // The account counts as signed in as this user before it connects.
        UserConfig.getInstance(account).setCurrentUser(self);
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        // Any call left running is stopped so the shared service instance does not carry over into
        // the next test.
        if (VoIPService.getSharedInstance() != null) {
            VoIPService.getSharedInstance().stopSelf();
            VoIPService.getSharedInstance().onDestroy();
        }
        // the accounts sign out again (their connections stay, shared with other tests)
        for (int account : new int[]{ALICE, BOB}) {
            UserConfig.getInstance(account).setCurrentUser(null);
            ConnectionsManager.getInstance(account).cleanup();
        }
        server.close();
    }

    /**
     * Idles the main looper and then checks the condition, every 20 ms for up to 60 seconds; the
     * failure message names what was awaited.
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

    /**
     * Pops started services until VoIPService's intent comes up, failing if none is left; the
     * service is then built with that intent and onStartCommand is called by hand, since
     * Robolectric only records service starts.
     */
    private VoIPService startServiceFromIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!VoIPService.class.getName().equals(intent.getComponent().getClassName()));
        VoIPService service = Robolectric.buildService(VoIPService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * Bob joins the call's signalling room under his own id, and every message sent to him lands
     * in bobInbox.
     */
    private SignalingClient joinAsBob(long callId) {
        SignalingClient client = new SignalingClient(callId, bob.id, new SignalingClient.Listener() {
            @Override
            public void onMessage(JSONObject message) {
                bobInbox.add(message);
            }

            @Override
            public void onClosed() {
            }
        });
        client.connect();
        return client;
    }

    /**
     * Waits up to 60 seconds for the next message with that action, idling the main looper between
     * 50 ms polls; other actions are dropped but listed in the failure message.
     */
    private JSONObject nextForBob(String action) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        StringBuilder seen = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            JSONObject message = bobInbox.poll(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (message != null && action.equals(message.optString("action"))) {
                return message;
            }
            if (message != null) {
                seen.append(' ').append(message.optString("action"));
            }
        }
        throw new AssertionError("Bob got no " + action + ", only:" + seen);
    }

    @Test
    public void voiceCallRingsIsAnsweredConnectsAndEndsWhenThePeerHangsUp() throws Exception {
        TLRPC.User tlBob = MessagesController.getInstance(ALICE).getUser(bob.id);
        // startCall only fires the service intent; startServiceFromIntent is what runs it.
        VoIPService.startCall(RuntimeEnvironment.getApplication(), ALICE, tlBob, VoIPService.CALL_TYPE_AUDIO);
        VoIPService service = startServiceFromIntent();
        Intent screen = shadowOf(service).getNextStartedActivity();
        assertEquals(VoIPActivity.class.getName(), screen.getComponent().getClassName());
        // WAITING means the server has taken the call, so it has an id Bob can join with.
        waitFor("the server to take the call", () -> service.getCallState() == VoIPBaseService.STATE_WAITING);

        SignalingClient bobSide = joinAsBob(service.getCurrentCall().id);
        JSONObject invite = nextForBob("invite");
        // The invite carries the call type and Alice's id as mid.
        assertEquals(VoIPService.CALL_TYPE_AUDIO, invite.getInt("type"));
        assertEquals(String.valueOf(aliceId), invite.getString("mid"));
        bobSide.sendMessage(VoIPService.createSignalMessage("ringing", String.valueOf(bob.id)));
        waitFor("the ringing at Bob", () -> service.getCallState() == VoIPBaseService.STATE_RINGING);

        bobSide.sendMessage(VoIPService.createSignalMessage("accept", String.valueOf(bob.id)));
        JSONObject offer = nextForBob("offer");
        // Bob answers with the offer's SDP text, with "offer" replaced by "answer".
        bobSide.sendMessage(new JSONObject().put("action", "answer").put("sdp", offer.getString("sdp").replace("offer", "answer"))
                .put("mid", String.valueOf(bob.id)).toString());
        waitFor("the call to connect", () -> service.getCallState() == VoIPBaseService.STATE_ESTABLISHED);

        bobSide.sendMessage(VoIPService.createSignalMessage("hangup", String.valueOf(bob.id)));
        waitFor("the call to end", () -> service.getCallState() == VoIPBaseService.STATE_ENDED);
        // The end came from Bob's hangup, so the reason is a hangup and isHungUpByMe is false.
        assertTrue(service.getCurrentCall().reason instanceof TLRPC.TL_phoneCallDiscardReasonHangup);
        assertTrue(!service.isHungUpByMe());
        // The stand-in puts the ended call into the chat with Bob.
        long callId = service.getCurrentCall().id;
        // The last message of the chat with Bob must be the discarded-call action for this call
        // id, sent by Alice, and it must show the outgoing-call text.
        waitFor("the call-ended message", () -> {
            MessageObject last = MessagesController.getInstance(ALICE).dialogMessage.get((long) bob.id);
            return last != null && last.messageOwner.action instanceof TLRPC.ActionPhoneCallDiscarded
                    && last.messageOwner.action.call_id == callId && last.messageOwner.out;
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.OutGoingCall),
                MessagesController.getInstance(ALICE).dialogMessage.get((long) bob.id).messageText.toString());
        bobSide.close();
    }

    @Test
    public void microphoneMutedWhileRingingStaysMutedOnceThePeerAccepts() throws Exception {
        TLRPC.User tlBob = MessagesController.getInstance(ALICE).getUser(bob.id);
        VoIPService.startCall(RuntimeEnvironment.getApplication(), ALICE, tlBob, VoIPService.CALL_TYPE_AUDIO);
        VoIPService service = startServiceFromIntent();
        waitFor("the server to take the call", () -> service.getCallState() == VoIPBaseService.STATE_WAITING);
        SignalingClient bobSide = joinAsBob(service.getCurrentCall().id);
        nextForBob("invite");
        // Muting while the call still waits for Bob must hold in the peer connection by the time
        // the offer goes out.
        service.setMicMute(true);

        bobSide.sendMessage(VoIPService.createSignalMessage("accept", String.valueOf(bob.id)));
        nextForBob("offer");
        assertTrue(!service.getPeerConnectionClient().isAudioEnabled());
        bobSide.close();
    }

    @Test
    public void incomingCallFromTheServerRingsIsAcceptedConnectsAndIsHungUp() throws Exception {
        // Bob calls from his own account; the stand-in tells Alice's.
        signIn(BOB, bob, 3000L);
        // Call id 77 is the id that Alice's service and Bob's signalling room both use below.
        TLRPC.TLRPCCallRequest request = new TLRPC.TLRPCCallRequest();
        request.id = 77;
        request.date = 1;
        request.user_id = new TLRPC.TL_inputUser();
        request.user_id.user_id = aliceId;
        // The reply is ignored; only the service start on Alice's side is awaited.
        ConnectionsManager.getInstance(BOB).sendRequest(request, (response, error) -> { });
        waitFor("the incoming call to start the service", () -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(started -> VoIPService.class.getName().equals(started.getComponent().getClassName())));
        VoIPService service = startServiceFromIntent();
        // The call came in, so the service is not outgoing and keeps the server's id 77.
        assertTrue(!service.isOutgoing());
        assertEquals(77, service.getCurrentCall().id);

        SignalingClient bobSide = joinAsBob(77);
        // Bob's video invite puts the service into WAITING_INCOMING, and Alice's side answers with
        // ringing.
        bobSide.sendMessage(new JSONObject().put("action", "invite").put("type", VoIPService.CALL_TYPE_VIDEO).put("mid", String.valueOf(bob.id)).toString());
        waitFor("the ringing", () -> service.getCallState() == VoIPBaseService.STATE_WAITING_INCOMING);
        nextForBob("ringing");
        Intent screen = shadowOf(service).getNextStartedActivity();
        assertEquals(VoIPActivity.class.getName(), screen.getComponent().getClassName());
        // The call screen is built from the intent the service started, so its buttons act on this
        // call.
        VoIPActivity activity = Robolectric.buildActivity(VoIPActivity.class, screen).setup().get();

        activity.findViewById(R.id.ivAccept).performClick();
        nextForBob("accept");
        // Here Bob is the caller and sends the offer; a bare "v=0" SDP is enough to get Alice's
        // answer.
        bobSide.sendMessage(new JSONObject().put("action", "offer").put("sdp", "v=0").put("mid", String.valueOf(bob.id)).toString());
        nextForBob("answer");
        waitFor("the call to connect", () -> service.getCallState() == VoIPBaseService.STATE_ESTABLISHED);
        assertEquals(activity.getString(R.string.VoIPConnected), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ivHangUp).performClick();
        nextForBob("hangup");
        // The call is already ENDED when Bob sees the hangup; idling 3 seconds of main-looper time
        // lets the screen finish.
        assertEquals(VoIPBaseService.STATE_ENDED, service.getCallState());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        // The call ends up in both accounts' chats, each keyed by the other user's id.
        waitFor("the call in both chats", () -> MessagesController.getInstance(ALICE).dialogMessage.containsKey((long) bob.id)
                && MessagesController.getInstance(BOB).dialogMessage.containsKey((long) aliceId));
        bobSide.close();
    }

    /** Bob is in another call and answers busy: the call screen closes. */
    @Test
    public void callScreenClosesWhenThePeerIsBusy() throws Exception {
        TLRPC.User tlBob = MessagesController.getInstance(ALICE).getUser(bob.id);
        VoIPService.startCall(RuntimeEnvironment.getApplication(), ALICE, tlBob, VoIPService.CALL_TYPE_AUDIO);
        VoIPService service = startServiceFromIntent();
        VoIPActivity activity = Robolectric.buildActivity(VoIPActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        waitFor("the server to take the call", () -> service.getCallState() == VoIPBaseService.STATE_WAITING);
        SignalingClient bobSide = joinAsBob(service.getCurrentCall().id);
        nextForBob("invite");
        // busy puts the service into STATE_BUSY, and after three seconds of idled time the screen
        // is finishing.
        bobSide.sendMessage(VoIPService.createSignalMessage("busy", String.valueOf(bob.id)));
        waitFor("the busy answer", () -> service.getCallState() == VoIPBaseService.STATE_BUSY);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        bobSide.close();
    }

    /** The call screen listens to the phone's signal while it is open and stops once it is closed. */
    @Test
    public void closedCallScreenStopsListeningToTheSignal() throws Exception {
        TLRPC.User tlBob = MessagesController.getInstance(ALICE).getUser(bob.id);
        VoIPService.startCall(RuntimeEnvironment.getApplication(), ALICE, tlBob, VoIPService.CALL_TYPE_AUDIO);
        VoIPService service = startServiceFromIntent();
        ActivityController<VoIPActivity> screen = Robolectric.buildActivity(VoIPActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        ShadowTelephonyManager phone = shadowOf(screen.get().getSystemService(TelephonyManager.class));
        PhoneStateListener listener = phone.getListener();
        assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS, phone.getEventFlags());
        // After destroy the same listener is registered again with LISTEN_NONE, which is how a
        // PhoneStateListener stops getting events.
        screen.pause().stop().destroy();
        assertSame(listener, phone.getListener());
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
    }

    @Test
    public void theCallScreenShowsTheCallsParticipants() throws Exception {
        TLRPC.User tlBob = MessagesController.getInstance(ALICE).getUser(bob.id);
        VoIPService.startCall(RuntimeEnvironment.getApplication(), ALICE, tlBob, VoIPService.CALL_TYPE_AUDIO);
        VoIPService service = startServiceFromIntent();
        VoIPActivity activity = Robolectric.buildActivity(VoIPActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
        waitFor("the server to take the call", () -> service.getCallState() == VoIPBaseService.STATE_WAITING);
        // the voice-chat avatars: Alice while it rings, Bob too once connected
        VoiceChatAvatarsView participants = participantsView(activity.getWindow().getDecorView());
        // While the call rings, only Alice is listed.
        assertEquals(java.util.List.of(aliceId), participants.controller.getUserIds());
        SignalingClient bobSide = joinAsBob(service.getCurrentCall().id);
        nextForBob("invite");
        bobSide.sendMessage(VoIPService.createSignalMessage("accept", String.valueOf(bob.id)));
        JSONObject offer = nextForBob("offer");
        bobSide.sendMessage(new JSONObject().put("action", "answer").put("sdp", offer.getString("sdp").replace("offer", "answer"))
                .put("mid", String.valueOf(bob.id)).toString());
        waitFor("the call to connect", () -> service.getCallState() == VoIPBaseService.STATE_ESTABLISHED);
        // Once the call connects, Bob is listed after Alice, in that order.
        waitFor("Bob among the participants", () -> participants.controller.getUserIds().equals(java.util.List.of(aliceId, bob.id)));
        bobSide.close();
    }

    /**
     * Searches the view tree depth-first and returns the first VoiceChatAvatarsView found, or null
     * when there is none.
     */
    private static VoiceChatAvatarsView participantsView(View view) {
        if (view instanceof VoiceChatAvatarsView) {
            return (VoiceChatAvatarsView) view;
        }
        // The loop only runs for ViewGroups, so a leaf view ends its branch at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            VoiceChatAvatarsView found = participantsView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
