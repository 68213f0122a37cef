package org.welnovel.messenger.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.KeyPair;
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
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlSchema;
import org.welnovel.ui.wallet.model.PaySetRes;
import org.welnovel.ui.wallet.model.TransferInfoReq;
import org.welnovel.ui.wallet.model.TransferInfoRes;
import org.welnovel.ui.wallet.model.TransferReq;

import stubs.server.StandInServer;
import stubs.server.Store;
import stubs.server.WalletHandlers;

/**
 * Coins sent to a chat user. The pay password is set through the key exchange (the app's
 * EC keys and AES password value); a transfer takes the coins only with that password, and a
 * transfer only its recipient can send back.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTransferTest {

    /**
     * Every ConnectionsManager.getInstance call here uses this index, so all requests share one
     * connection and one session.
     */
    private static final int ACCOUNT = 0;

    /**
     * Holds the server's state.json, so each test starts from an empty store.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * Set in setUp by incrementing store.lastUserId, so the two ids are consecutive and differ
     * from any user already stored.
     */
    private int payer;
    private int payee;

    @Before
    public void setUp() throws Exception {
        // The port the server actually listens on is read back through getPort below.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // Must be set before checkConnection below, or the manager would connect elsewhere.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        // Both ids and users are added under one lock, so server threads never see one user
        // without the other.
        synchronized (store) {
            payer = ++store.lastUserId;
            payee = ++store.lastUserId;
            for (int id : new int[]{payer, payee}) {
                Store.User user = new Store.User();
                user.id = id;
                store.users.put(id, user);
            }
        }
        ConnectionsManager connections = ConnectionsManager.getInstance(ACCOUNT);
        connections.setUserId(payer);
        connections.checkConnection(true);
        // The session wait polls every 20 ms and fails after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (store) {
                // The session is keyed by the connection's auth key id and stays null until the
                // handshake reaches the server, so the loop retries.
                Store.Session session = store.sessions.get(connections.getAuthKeyId());
                if (session != null) {
                    // With the session bound to the payer, the server treats every later request
                    // as coming from the payer. The balance is seeded under the same lock, so it
                    // is in place before any request.
                    session.userId = payer;
                    WalletHandlers.wallet(store, payer).balances.put("USDT", "100");
                    break;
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

    /**
     * The delegate runs on another thread, so the reply goes through an AtomicReference. The error
     * is kept whenever there is no response, and the main looper is idled so callbacks posted to
     * it can run.
     */
    private static TlObject send(TlObject request) throws InterruptedException {
        AtomicReference<TlObject> reply = new AtomicReference<>();
        ConnectionsManager.getInstance(ACCOUNT).sendRequest(request, (response, error) -> reply.set(response != null ? response : error));
        long end = System.currentTimeMillis() + 60000;
        // The loop also ends only when a reply arrives. A callback with both values null keeps it
        // waiting until the 60-second AssertionError.
        while (reply.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply");
            }
            Thread.sleep(20);
        }
        return reply.get();
    }

    /**
     * Serializes the body with Gson into the holder that WalletRequestFactory builds for the given
     * head. It returns the reply's JSON text, and the cast to PrefixedDataHolder fails if the
     * reply is a TL_error.
     */
    private static String payment(long head, Object body) throws InterruptedException {
        TlSchema.PrefixedDataHolder request = WalletRequestFactory.create(head);
        request.data = new TLRPC.CaptchaAnswer();
        request.data.data = new Gson().toJson(body);
        return ((TlSchema.PrefixedDataHolder) send(request)).data.data;
    }

    /** The password as the wallet sends it: encrypted for a fresh key exchange, with its id. */
    private static Object[] encrypt(String password) throws InterruptedException {
        // A new key pair on each call gives every password its own exchange.
        KeyPair keyPair = Utilities.generateKeyPair();
        // The public key is sent as the hex of its compressed EC point.
        String publicKey = Utilities.bytesToHex(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(true));
        JsonObject exchange = new JsonObject();
        exchange.addProperty("keyid", 1L);
        exchange.addProperty("publickey", publicKey);
        ExchgPubKey key = new Gson().fromJson(payment(357696137L, exchange), ExchgPubKey.class);
        // Checked before key.getData() is used, so a refused exchange fails here and not with a
        // NullPointerException.
        assertEquals("ERR_OK", key.getErrno());
        // The array holds the encrypted password string at index 0 and the key id Integer at index
        // 1, and callers cast it in that order.
        return new Object[]{Utilities.getAesPwdKey(password, key.getData().getPublickey(), keyPair), key.getData().getPubkeyid()};
    }

    /**
     * Every call runs a new exchange and sends USDT to the payee. The reply is parsed as a plain
     * JsonObject because refusals carry "message" and a success carries "trans_id" and a status.
     */
    private JsonObject transfer(String amount, String password) throws InterruptedException {
        Object[] pwd = encrypt(password);
        TransferReq req = new TransferReq();
        req.setCoin_type("USDT");
        req.setAmount(amount);
        req.setTo(payee);
        req.setPwd((String) pwd[0]);
        req.setPubkeyid((Integer) pwd[1]);
        ApiTypes.HeaderData request = new ApiTypes.HeaderData();
        request.header = 7;
        request.data = req.toJson();
        return new Gson().fromJson(((TLRPC.CaptchaAnswer) send(request)).data, JsonObject.class);
    }

    @Test
    public void transferMovesCoinsOnlyWithThePayPassword() throws Exception {
        Object[] pwd = encrypt("135790");
        // The pay password is set for the payer with the ciphertext and the key id from that
        // exchange.
        String set = payment(3177503579L, new ModelReq.ReqSetPayPwd(payer, (String) pwd[0], (Integer) pwd[1]));
        assertEquals("ERR_OK", new Gson().fromJson(set, JsonObject.class).get("errno").getAsString());

        // The wrong password is refused while the balance is still 100.
        assertEquals("Wrong pay password", transfer("30", "000000").get("message").getAsString());
        // 300 exceeds the balance of 100, so the transfer is refused even with the right password.
        assertEquals("BALANCE_NOT_ENOUGH", transfer("300", "135790").get("message").getAsString());
        JsonObject done = transfer("30", "135790");
        assertEquals(0, new Gson().fromJson(done, PaySetRes.class).getStatus());
        Store store = server.store();
        synchronized (store) {
            // Only the successful transfer took coins: 100 − 30 = 70.
            assertEquals("70", WalletHandlers.wallet(store, payer).balances.get("USDT"));
        }

        // The session still belongs to the payer, so this asks to send back the payer's own
        // transfer by its trans_id.
        ApiTypes.HeaderData refund = new ApiTypes.HeaderData();
        refund.header = 29;
        refund.data = new TransferInfoReq("", done.get("trans_id").getAsString()).toJson();
        TransferInfoRes info = new Gson().fromJson(((TLRPC.CaptchaAnswer) send(refund)).data, TransferInfoRes.class);
        assertEquals("TRANSFER_NOT_YOURS", info.getMessage());
        synchronized (store) {
            // Nothing moved: the payer keeps 70 and the payee has no USDT entry at all.
            assertEquals("70", WalletHandlers.wallet(store, payer).balances.get("USDT"));
            assertEquals(null, WalletHandlers.wallet(store, payee).balances.get("USDT"));
        }
    }
}
