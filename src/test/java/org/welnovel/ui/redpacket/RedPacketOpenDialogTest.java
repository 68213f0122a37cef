package org.welnovel.ui.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.KeyPair;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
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
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.welnovel.messenger.ExchgPubKey;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.ModelReq;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.redpacket.RedPacketManager;
import org.welnovel.messenger.wallet.WalletRequestFactory;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlSchema;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;

import stubs.server.StandInServer;
import stubs.server.Store;
import stubs.server.WalletHandlers;

/**
 * Alice sends Bob a red packet with her pay password; in his chat with her Bob taps
 * the packet's message, opens the envelope, takes the packet and lands on its detail, which shows the amount he took; the
 * chat message is marked received, and his records of the year list the packet.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = org.welnovel.host.RepeatingAnimatorShadow.class)
public class RedPacketOpenDialogTest {

    /**
     * Account slots for the two users. They index the client's per-account singletons and also
     * feed the session key ids in signIn.
     */
    private static final int ALICE = 3;
    private static final int BOB = 4;
    /**
     * Set as the pay password first, then encrypted again to pay for the send.
     */
    private static final String PASSWORD = "246810";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private int aliceId;
    private int bobId;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ALICE, BOB);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        aliceId = signIn(ALICE, "Alice", "15550001");
        bobId = signIn(BOB, "Bob", "15550002");
        // The sender starts with 10 USDT, enough for the 3 USDT packet. The wallet is changed
        // under the store lock because server threads share it.
        synchronized (server.store()) {
            WalletHandlers.wallet(server.store(), aliceId).balances.put("USDT", "10");
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private int signIn(int account, String name, String phone) {
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            user.phone = phone;
            store.users.put(user.id, user);
            session.authKeyId = 1000L + account;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // commit writes synchronously, so the key ids are in place when connect runs a few lines
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User tlUser = new TLRPC.UserSelf();
        tlUser.id = user.id;
        tlUser.self = true;
        tlUser.first_name = name;
        UserConfig.getInstance(account).setCurrentUser(tlUser);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(tlUser, true);
        MessagesController.getInstance(account).refresh(true);
        return user.id;
    }

    /**
     * Each pass advances the main looper's clock by 50 ms, which also runs delayed posts such as
     * animation steps, and only then checks the condition. After 60 seconds it throws with the
     * label, so the failure names what was awaited.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Callbacks store their result in the reference. This waits until one is set and returns it.
     */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        waitFor("an answer", () -> result.get() != null);
        return result.get();
    }

    /**
     * Sends on the sender's account and stores either the response or the error, so the wait ends
     * in both cases. The stored value is then cast to TlObject.
     */
    private static TlObject send(TlObject request) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        ConnectionsManager.getInstance(ALICE).sendRequest(request, (response, error) -> reply.set(response != null ? response : error));
        return (TlObject) await(reply);
    }

    /** Alice sets her pay password through the wallet's key exchange. */
    private void setPayPassword() throws InterruptedException {
        // A fresh key pair for each call. Its compressed public point, in hex, goes to the server
        // under "publickey".
        KeyPair keyPair = Utilities.generateKeyPair();
        JsonObject exchange = new JsonObject();
        exchange.addProperty("publickey", Utilities.bytesToHex(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        TlSchema.PrefixedDataHolder request = WalletRequestFactory.create(357696137L);
        request.data = new TLRPC.CaptchaAnswer();
        request.data.data = exchange.toString();
        // The reply's data is JSON holding the server's public key and that key's id. The next
        // request needs both, so the exchange has to come first.
        ExchgPubKey key = new Gson().fromJson(((TlSchema.PrefixedDataHolder) send(request)).data.data, ExchgPubKey.class);
        TlSchema.PrefixedDataHolder set = WalletRequestFactory.create(3177503579L);
        set.data = new TLRPC.CaptchaAnswer();
        // The password becomes an AES key derived from the password, the server's public key and
        // the local key pair. It is sent together with the key id from the exchange.
        set.data.data = new Gson().toJson(new ModelReq.ReqSetPayPwd(aliceId,
                Utilities.getAesPwdKey(PASSWORD, key.getData().getPublickey(), keyPair), key.getData().getPubkeyid()));
        send(set);
    }

    /** Alice sends Bob a packet of 3 USDT in one share; its id. */
    private long sendToBob() throws InterruptedException {
        RedPacketManager manager = RedPacketManager.getInstance(ALICE);
        KeyPair keyPair = Utilities.generateKeyPair();
        ExchangePublicKeyRequest exchange = new ExchangePublicKeyRequest();
        exchange.setPublicKey(Utilities.bytesToHex(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        AtomicReference<Object> keyReply = new AtomicReference<>();
        // The manager's exchange answers through a callback whose first argument is the result.
        manager.exchangePublicKey(exchange, args -> keyReply.set(args[0]));
        ExchangePublicKeyResult key = (ExchangePublicKeyResult) await(keyReply);
        RedPacketJsonData.RedPacketSendData data = new RedPacketJsonData.RedPacketSendData(
                null, "For you", 0, 1, 300, 1, 1, "USDT", "USDT", 0, "");
        data.setPassword(Utilities.getAesPwdKey(PASSWORD, key.getPublicKey(), keyPair));
        data.setPubKeyId(key.getPubKeyId());
        TLRPC.InputPeer peer = new TLRPC.InputPeer();
        peer.user_id = bobId;
        AtomicReference<Object> sent = new AtomicReference<>();
        // A callback with no arguments stores "none". The wait then ends and the cast below fails
        // the test at once, instead of after the full minute.
        manager.sendRpm(peer, data, args -> sent.set(args.length > 0 ? args[0] : "none"));
        RedPacketJsonData.RedPacketInfo info = (RedPacketJsonData.RedPacketInfo) await(sent);
        // The test requires code 0. The content is parsed as the packet's id.
        assertEquals(0, info.getCode());
        return Long.parseLong(info.getContent());
    }

    /**
     * Accepts any TextView whose text contains the given part, returning the first one found
     * depth-first, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Bob's chat with Alice, her packet's message tapped: the envelope with its Open. */
    private ChatActivity envelopeShown(LaunchActivity activity) throws Exception {
        // The password has to be set before the send, because the send encrypts it again.
        setPayPassword();
        sendToBob();

        TLRPC.User aliceUser = new TLRPC.TL_user();
        aliceUser.id = aliceId;
        aliceUser.first_name = "Alice";
        // The receiver's client is given the sender as a known user, so the chat opened below by
        // user_id has a user behind it.
        MessagesController.getInstance(BOB).putUser(aliceUser, false);
        // The receive sound, as Robolectric's media player knows it.
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's media player needs media info registered for each data source it is given.
        // This registers the resource URI of the raw receive sound, so that sound can be set as a
        // player's source.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                "android.resource://" + app.getPackageName() + "/" + org.welnovel.messenger.web.R.raw.rpm_receive_sound),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        Bundle args = new Bundle();
        args.putInt("user_id", aliceId);
        ChatActivity chat = new ChatActivity(args);
        // The chat runs on the receiver's account, not the default one.
        chat.setCurrentAccount(BOB);
        assertTrue(activity.presentFragment(chat));

        // The packet's message in the chat; tapping it checks the packet and shows the envelope.
        waitFor("the packet's message", () -> chat.messages.size() == 1);
        org.welnovel.ui.Cells.ChatMessageCell cell = RedPacketScreen.byClass(chat.getFragmentView(), org.welnovel.ui.Cells.ChatMessageCell.class);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point inside the cell, 50 ms apart, make a tap on the
        // packet's message.
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 20, 0));
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 50, 20, 0));
        // Done once the dialog's open button exists and is visible.
        waitFor("the envelope", () -> openButton() != null && openButton().getVisibility() == View.VISIBLE);
        return chat;
    }

    /**
     * Reads the private openButton field of the dialog's shared instance by reflection. A missing
     * field becomes an AssertionError.
     */
    private static View openButton() {
        try {
            java.lang.reflect.Field open = RedPacketOpenDialog.class.getDeclaredField("openButton");
            open.setAccessible(true);
            return (View) open.get(RedPacketOpenDialog.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Back on the envelope closes it and leaves the chat under it. */
    @Test
    public void backClosesTheEnvelope() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = envelopeShown(activity);
        // Back reaches the envelope first. The second of idling lets its closing finish.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(RedPacketOpenDialog.getInstance().isShowing());
        // The chat is still the last fragment, so back closed only the envelope.
        assertSame(chat, activity.getActionBarLayout().getLastFragment());
    }

    @Test
    public void receiverOpensThePacketAndSeesWhatHeTook() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = envelopeShown(activity);
        // Kept before the tap, so the same media object can be checked after the packet is taken.
        ApiTypes.RedPacketMessage media = (ApiTypes.RedPacketMessage) chat.messages.get(0).messageOwner.media;
        openButton().performClick();
        waitFor("the detail", () -> activity.getActionBarLayout().getLastFragment() instanceof RedPacketDetailFragment);
        // Taking the packet marks this message's media as received.
        assertTrue(media.received);
        View detail = activity.getActionBarLayout().getLastFragment().getFragmentView();
        // The detail loads its amount asynchronously. Once 3.00 shows, the loading view must be
        // gone and the packet's greeting must be shown.
        waitFor("the amount", () -> findText(detail, "3.00") != null);
        assertEquals(View.GONE, detail.findViewById(org.welnovel.messenger.web.R.id.loadingView).getVisibility());
        assertNotNull(findText(detail, "For you"));

        // The detail's records list it among this year's packets received.
        RedpacketHistoryFragment history = new RedpacketHistoryFragment();
        // The records screen also runs on the receiver's account, and it must list the taken
        // packet as 3.00 USDT.
        history.setCurrentAccount(BOB);
        assertTrue(activity.presentFragment(history));
        waitFor("the record", () -> history.getFragmentView() != null && findText(history.getFragmentView(), "3.00 USDT") != null);
    }

    /**
     * Calls a private method declared on the target's own class, looked up by name and parameter
     * types, and passes the arguments through. Lookup and invocation exceptions propagate to the
     * test.
     */
    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        java.lang.reflect.Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /** Alice's records of last year, picked on the received side, list no packet she sent this year. */
    @Test
    public void anotherYearReloadsTheOtherSide() throws Exception {
        setPayPassword();
        sendToBob();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        RedpacketHistoryFragment history = new RedpacketHistoryFragment();
        history.setCurrentAccount(ALICE);
        assertTrue(activity.presentFragment(history));
        // The parameter types of onTabSelected. The calls pass a null dialog and a tab index: 1
        // shows the sent side and 0 the received side, as the counts awaited below show.
        Class<?>[] tab = {android.content.DialogInterface.class, int.class};
        call(history, "onTabSelected", tab, null, 1);
        // This year the sender has one packet sent and none received.
        waitFor("this year's sent packet", () -> findText(history.getFragmentView(), "1 red packets sent") != null);
        call(history, "onTabSelected", tab, null, 0);
        waitFor("this year's received side", () -> findText(history.getFragmentView(), "0 red packets received") != null);
        call(history, "showYearPicker", new Class<?>[] {int.class}, 1);
        java.lang.reflect.Field wheel = RedpacketHistoryFragment.class.getDeclaredField("yearWheel");
        wheel.setAccessible(true);
        ((kankan.wheel.widget.WheelView) wheel.get(history)).setCurrentItem(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1 - 2019);
        // The year is confirmed while the received side is selected. Switching to sent afterwards
        // must reload for last year, which has 0 packets sent.
        call(history, "onYearPickerDone", new Class<?>[] {View.class}, (Object) null);
        call(history, "onTabSelected", tab, null, 1);
        waitFor("last year's sent packets", () -> findText(history.getFragmentView(), "0 red packets sent") != null);
    }
}
