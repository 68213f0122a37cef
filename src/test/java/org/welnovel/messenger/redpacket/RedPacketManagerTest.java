/*
 * Runs the red-packet managers of account 0 against a StandInServer that keeps its state in a
 * temporary file. setUp creates three users, connects as the sender and funds the sender's wallet
 * once the server holds the client's session. Each request goes through a manager callback and is
 * awaited by idling the Robolectric main looper, and actAs rebinds that one session to another
 * user so the same connection can grab as each receiver. Helpers run a key exchange and encrypt
 * the password with Utilities.getAesPwdKey before each paid request, and the group chat is made
 * once per test through MessagesController. Balances are read straight from the server's store
 * under its lock.
 */
package org.welnovel.messenger.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.KeyPair;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.welnovel.messenger.ExchgPubKey;
import org.welnovel.messenger.ModelReq;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.wallet.WalletRequestFactory;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlSchema;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyRequest;
import org.welnovel.ui.redpacket.jsondata.ExchangePublicKeyResult;
import org.welnovel.ui.redpacket.jsondata.RedPacketData;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.ui.redpacket.jsondata.RedPacketResult;

import stubs.server.StandInServer;
import stubs.server.Store;
import stubs.server.WalletHandlers;

/**
 * A lucky red packet paid with the pay password (exchanged keys) is split into
 * its shares; each user takes one share once, the detail lists who took what, and the history of
 * the year shows the packet taken; an exclusive packet opens only for its receiver, an expired one
 * for nobody (what was left goes back); and the same for a packet in a coin, sent with the older
 * manager's requests under their own key exchange and session.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketManagerTest {

    private static final int ACCOUNT = 0;
    /**
     * The sender's pay password; the tests that send "111111" rely on it being different.
     */
    private static final String PASSWORD = "246810";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * The server's session for the client's auth key; actAs changes its userId so that requests
     * from the one connection count as another user.
     */
    private Store.Session session;
    private int sender;
    private int first;
    private int second;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // The server's port is handed to ConnectionsManager through the system property before any
        // connection is made.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        // Ids come from incrementing lastUserId under the store's lock, so the three users get
        // consecutive ids, e.g. 5, 6 and 7 when it stood at 4.
        synchronized (store) {
            sender = ++store.lastUserId;
            first = ++store.lastUserId;
            second = ++store.lastUserId;
            for (int id : new int[]{sender, first, second}) {
                Store.User user = new Store.User();
                user.id = id;
                store.users.put(id, user);
            }
        }
        ConnectionsManager connections = ConnectionsManager.getInstance(ACCOUNT);
        connections.setUserId(sender);
        connections.checkConnection(true);
        long end = System.currentTimeMillis() + 60000;
        // The session only appears once the client's connection reaches the server; it is then
        // bound to the sender, whose wallet gets the 10 USDT every balance check starts from. The
        // wait fails after 60 seconds.
        while (session == null) {
            synchronized (store) {
                session = store.sessions.get(connections.getAuthKeyId());
                if (session != null) {
                    session.userId = sender;
                    WalletHandlers.wallet(store, sender).balances.put("USDT", "10");
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no session");
            }
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void actAs(int userId) {
        // Takes the store's lock, as every other access to the store here does.
        synchronized (server.store()) {
            session.userId = userId;
        }
    }

    /**
     * Polls every 20 ms and idles the main looper each time so callbacks posted to it run; a
     * callback that stores null never ends the wait, and after 60 seconds it fails with "no
     * answer".
     */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (result.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer");
            }
            Thread.sleep(20);
        }
        return result.get();
    }

    private static TlObject send(TlObject request) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Keeps the response, or the error when there is no response, so either one ends the wait.
        ConnectionsManager.getInstance(ACCOUNT).sendRequest(request, (response, error) -> reply.set(response != null ? response : error));
        return (TlObject) await(reply);
    }

    private static RedPacketManager manager() {
        return RedPacketManager.getInstance(ACCOUNT);
    }

    /** Sets the pay password through the wallet's own key exchange. */
    private void setPayPassword() throws InterruptedException {
        // The sender's compressed EC public key goes out as hex in the first wallet request; the
        // answer carries the server's public key and key id, from which getAesPwdKey encrypts
        // PASSWORD with the local key pair. The second request sets that password for the sender
        // and names the key id it was encrypted under.
        KeyPair keyPair = Utilities.generateKeyPair();
        JsonObject exchange = new JsonObject();
        exchange.addProperty("publickey", Utilities.bytesToHex(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        TlSchema.PrefixedDataHolder request = WalletRequestFactory.create(357696137L);
        request.data = new TLRPC.CaptchaAnswer();
        request.data.data = exchange.toString();
        ExchgPubKey key = new Gson().fromJson(((TlSchema.PrefixedDataHolder) send(request)).data.data, ExchgPubKey.class);
        String pwd = Utilities.getAesPwdKey(PASSWORD, key.getData().getPublickey(), keyPair);
        TlSchema.PrefixedDataHolder set = WalletRequestFactory.create(3177503579L);
        set.data = new TLRPC.CaptchaAnswer();
        set.data.data = new Gson().toJson(new ModelReq.ReqSetPayPwd(sender, pwd, key.getData().getPubkeyid()));
        send(set);
    }

    private int chatId;

    /** The sender's group with the two others, as the app makes it. */
    private int group() throws InterruptedException {
        // JUnit makes a new test instance for each test, so chatId starts at 0 and the chat is
        // made at most once per test. The chatDidCreated observer is added before createChat so
        // the new chat's id, its first argument, is caught, and both members are put into
        // MessagesController before the chat is created.
        if (chatId == 0) {
            AtomicReference<Object> created = new AtomicReference<>();
            org.welnovel.messenger.NotificationCenter.NotificationCenterDelegate delegate = (id, account, args) -> created.set(args[0]);
            org.welnovel.messenger.NotificationCenter.getInstance(ACCOUNT).addObserver(delegate, org.welnovel.messenger.NotificationCenter.chatDidCreated);
            java.util.ArrayList<Integer> members = new java.util.ArrayList<>(java.util.Arrays.asList(first, second));
            for (int id : members) {
                TLRPC.User user = new TLRPC.TL_user();
                user.id = id;
                org.welnovel.messenger.MessagesController.getInstance(ACCOUNT).putUser(user, false);
            }
            org.welnovel.messenger.MessagesController.getInstance(ACCOUNT).createChat("Family", members, new java.util.ArrayList<>(), null, 0, null, null, null, 0);
            chatId = (Integer) await(created);
        }
        return chatId;
    }

    /** Sends a lucky packet of amount hundredths in count shares, the password exchanged through the red-packet manager. */
    private Object sendPacket(String password, long amount, int count) throws InterruptedException {
        // Type 3 with no member id is what the lucky packets here use; e.g. 300 hundredths in 2
        // shares is 3.00 USDT split two ways.
        return sendPacket(password, amount, count, 3, 0);
    }

    /** Sends a packet of the type into the group, the password exchanged through the red-packet manager. */
    private Object sendPacket(String password, long amount, int count, int type, int memberId) throws InterruptedException {
        // Each packet gets a fresh key pair and its own exchange through the red-packet manager,
        // and the key id that comes back is sent with the encrypted password.
        KeyPair keyPair = Utilities.generateKeyPair();
        ExchangePublicKeyRequest exchange = new ExchangePublicKeyRequest();
        exchange.setPublicKey(Utilities.bytesToHex(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
        AtomicReference<Object> keyReply = new AtomicReference<>();
        manager().exchangePublicKey(exchange, args -> keyReply.set(args[0]));
        ExchangePublicKeyResult key = (ExchangePublicKeyResult) await(keyReply);

        RedPacketJsonData.RedPacketSendData data = new RedPacketJsonData.RedPacketSendData(
                null, "Happy new year", 0, 2, amount, count, type, "USDT", "USDT", memberId, "");
        data.setPassword(Utilities.getAesPwdKey(password, key.getPublicKey(), keyPair));
        data.setPubKeyId(key.getPubKeyId());
        TLRPC.InputPeer peer = new TLRPC.InputPeer();
        peer.chat_id = group();
        AtomicReference<Object> sent = new AtomicReference<>();
        // A callback with no arguments is stored as "none" so the wait still ends.
        manager().sendRpm(peer, data, args -> sent.set(args.length > 0 ? args[0] : "none"));
        return await(sent);
    }

    private RedPacketMessageJson.RedPacketMessage grab(long id) throws InterruptedException {
        // Grabs as whichever user the session is bound to at the time; the reply must be a
        // RedPacketMessage or the cast fails.
        RedPacketJsonData.RedPacketSendRequest request = new RedPacketJsonData.RedPacketSendRequest();
        request.setRpmId(id);
        AtomicReference<Object> reply = new AtomicReference<>();
        manager().receiveRpm(new TLRPC.InputPeer(), (int) id, request, args -> reply.set(args[0]));
        return (RedPacketMessageJson.RedPacketMessage) await(reply);
    }

    private String usdt(int userId) {
        synchronized (server.store()) {
            // A wallet without a USDT entry reads as "0".
            return WalletHandlers.wallet(server.store(), userId).balances.getOrDefault("USDT", "0");
        }
    }

    @Test
    public void luckyPacketIsSplitAndEachUserTakesOneShare() throws Exception {
        setPayPassword();
        RedPacketJsonData.RedPacketInfo info = (RedPacketJsonData.RedPacketInfo) sendPacket(PASSWORD, 300, 2);
        assertEquals(0, info.getCode());
        // The new packet's id comes back as the content string.
        long id = Long.parseLong(info.getContent());
        // 3.00 USDT in two shares leaves the sender 10 − 3 = 7.00.
        assertEquals("7.00", usdt(sender));

        actAs(first);
        RedPacketMessageJson.RedPacketMessage taken = grab(id);
        assertEquals(0, taken.getCode());
        assertTrue(taken.getAmount() > 0 && taken.getAmount() < 300);
        // A second grab by the same user is answered with code 1715 instead of a second share.
        assertEquals(1715, grab(id).getCode());

        actAs(second);
        RedPacketMessageJson.RedPacketMessage last = grab(id);
        // The two shares add up to the whole 300.
        assertEquals(300, taken.getAmount() + last.getAmount());
        // The first receiver's wallet holds exactly that share in USDT, e.g. 137 hundredths reads
        // "1.37".
        assertEquals(new java.math.BigDecimal(taken.getAmount()).movePointLeft(2).toPlainString(), usdt(first));

        actAs(sender);
        // With both shares gone, the sender's own grab gets code 1714.
        assertEquals(1714, grab(id).getCode());
        AtomicReference<Object> detail = new AtomicReference<>();
        manager().queryRpm(new RedPacketJsonData.RedPacketQueryRequest(id), args -> detail.set(args[0]));
        assertEquals(2, ((RedPacketMessageJson.RedPacketMessage) await(detail)).getReceivers().size());

        actAs(first);
        manager().loadHistory(0, Calendar.getInstance().get(Calendar.YEAR), 0);
        long end = System.currentTimeMillis() + 60000;
        // pagesSecondary stays null until the history answer is in, so it is polled while the main
        // looper is idled, for up to 60 seconds.
        while (manager().pagesSecondary == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The first user's history for this year holds one record: the packet they took.
        assertEquals(1, manager().pagesSecondary.getRecords().size());
        assertEquals(taken.getAmount(), manager().pagesSecondary.getRecords().get(0).getTime());
    }

    @Test
    public void historyOfOneSideStillLoadsAfterTheOtherSideIsOpened() throws Exception {
        org.welnovel.messenger.RedPacketManager coins = org.welnovel.messenger.RedPacketManager.getInstance(ACCOUNT);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A page for side 0 is started and still in flight when side 1's first page is asked for.
        coins.loadHistory(year, 0, 20);
        // the other side's first page cancels the page still in flight
        coins.loadHistory(year, 1, 0);
        long end = System.currentTimeMillis() + 60000;
        // The wait ends when side 1 is done loading, and by then side 0, whose page was cancelled,
        // must not be left marked as loading either.
        while (coins.isLoading[1] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(coins.isLoading[1]);
        assertFalse(coins.isLoading[0]);
    }

    @Test
    public void wrongPasswordOrLowBalanceTakesNothing() throws Exception {
        setPayPassword();
        // A wrong password gets code 17, and 5000 hundredths (50 USDT) against a 10 USDT balance
        // gets code 5.
        assertEquals(17, ((RedPacketJsonData.RedPacketInfo) sendPacket("111111", 100, 1)).getCode());
        assertEquals(5, ((RedPacketJsonData.RedPacketInfo) sendPacket(PASSWORD, 5000, 1)).getCode());
        // Neither attempt moved money, so the balance is still the "10" it was set to.
        assertEquals("10", usdt(sender));
    }

    @Test
    public void exclusivePacketOpensForItsReceiverOnlyAndAnExpiredOneForNobody() throws Exception {
        setPayPassword();
        // Type 4 names second as the only receiver; its 1.00 leaves the sender 9.00.
        long exclusive = Long.parseLong(((RedPacketJsonData.RedPacketInfo) sendPacket(PASSWORD, 100, 1, 4, second)).getContent());
        actAs(first);
        RedPacketJsonData.RedPacketSendRequest request = new RedPacketJsonData.RedPacketSendRequest();
        request.setRpmId(exclusive);
        AtomicReference<Object> refused = new AtomicReference<>();
        manager().receiveRpm(new TLRPC.InputPeer(), 1, request, args -> refused.set(args[0]));
        // The refusal to first arrives as a String rather than a message object.
        assertTrue(await(refused) instanceof String);
        actAs(second);
        assertEquals(0, grab(exclusive).getCode());

        actAs(sender);
        long lucky = Long.parseLong(((RedPacketJsonData.RedPacketInfo) sendPacket(PASSWORD, 300, 3)).getContent());
        // After the 3.00 lucky packet: 10 − 1 − 3 = 6.00.
        assertEquals("6.00", usdt(sender));
        synchronized (server.store()) {
            // Moving the creation time back 24 × 60 × 60 = 86400 seconds makes the packet a day
            // old, so it counts as expired at the next grab.
            server.store().redPackets.packets.get(lucky).created -= 24 * 60 * 60;
        }
        actAs(first);
        // The expired packet answers code 1713, and its three unclaimed shares go back to the
        // sender: 6 + 3 = 9.00.
        assertEquals(1713, grab(lucky).getCode());
        assertEquals("9.00", usdt(sender));
    }

    @Test
    public void coinPacketIsPaidUnderItsOwnKeyExchangeAndSession() throws Exception {
        setPayPassword();
        org.welnovel.messenger.RedPacketManager coins = org.welnovel.messenger.RedPacketManager.getInstance(ACCOUNT);
        AtomicReference<Object> config = new AtomicReference<>();
        // requestRpm yields the session id that every coin packet below carries.
        coins.requestRpm(args -> config.set(args[0]));
        RedPacketResult result = (RedPacketResult) await(config);
        // The wrong password is tried first, each attempt with its own key exchange; it is
        // answered −2 with one retry counted and no money moved, and then the right password is
        // accepted.
        for (String password : new String[]{"111111", PASSWORD}) {
            KeyPair keyPair = Utilities.generateKeyPair();
            ExchangePublicKeyRequest exchange = new ExchangePublicKeyRequest();
            exchange.setPublicKey(Utilities.bytesToHex(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true)));
            AtomicReference<Object> key = new AtomicReference<>();
            coins.exchangePublicKey(exchange, args -> key.set(args[0]));
            // A packet of 6 USDT in 2 shares, sent into the group.
            RedPacketData data = new RedPacketData("", "Cheers", group(), 2, "6", 2, 3, "USDT", "USDT", "default", 0);
            data.setSessionId(result.getSessionId());
            data.setPayType("pwdpay");
            data.setPassword(Utilities.getAesPwdKey(password, ((ExchangePublicKeyResult) await(key)).getPublicKey(), keyPair));
            TLRPC.InputPeer peer = new TLRPC.InputPeer();
            peer.chat_id = group();
            AtomicReference<Object> sent = new AtomicReference<>();
            coins.sendRpm(peer, data, args -> sent.set(args[0]));
            RedPacketMessageJson answer = (RedPacketMessageJson) await(sent);
            if (password.equals(PASSWORD)) {
                assertEquals(0, answer.getCode());
            } else {
                assertEquals(-2, answer.getCode());
                assertEquals(1, answer.getRetryCount());
                assertEquals("10", usdt(sender));
            }
        }
        // Only the accepted attempt is charged: 10 − 6 = 4.
        assertEquals("4", usdt(sender));

        long id;
        synchronized (server.store()) {
            // The newest packet is the one with the largest id in the server's store.
            id = java.util.Collections.max(server.store().redPackets.packets.keySet());
        }
        java.math.BigDecimal taken = java.math.BigDecimal.ZERO;
        // The grabs go first, second, then first again: the first two each get status 2 and a
        // share, and first's repeat gets status 4 and adds nothing. The taken.signum() > 0 check
        // keeps first's opening grab in the status-2 branch.
        for (int user : new int[]{first, second, first}) {
            actAs(user);
            org.welnovel.ui.redpacket.jsondata.RedPacketGrabRequest grab = new org.welnovel.ui.redpacket.jsondata.RedPacketGrabRequest();
            grab.setRpmId(Long.toString(id));
            AtomicReference<Object> reply = new AtomicReference<>();
            coins.receiveRpm(new TLRPC.InputPeer(), 1, grab, args -> reply.set(args[0]));
            org.welnovel.ui.redpacket.jsondata.RedPacketDetail detail = (org.welnovel.ui.redpacket.jsondata.RedPacketDetail) await(reply);
            if (taken.signum() > 0 && user == first) {
                assertEquals(4, detail.getStatus());
            } else {
                assertEquals(2, detail.getStatus());
                taken = taken.add(new java.math.BigDecimal(detail.getTotalAmount()));
            }
        }
        // The two shares sum to the whole 6, compared by value so the scale of the decimals does
        // not matter.
        assertEquals(0, taken.compareTo(new java.math.BigDecimal("6")));
    }
}
