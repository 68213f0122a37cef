/*
 * Runs BuyCoinManager against a StandInServer that each test starts fresh on its own state file.
 * setUp adds a buyer and binds account 1's connection session to that buyer. Each test then chains
 * create, confirm, detail or cancel calls. Every callback is turned into a Reply by into(), and
 * await polls for that Reply while pumping the main looper.
 */
package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Buying coins through an order (BuyCoinManager against the stand-in server): the order
 * is priced, its detail read back, and once its payment is confirmed the coins are in the wallet;
 * a second unpaid order for the same coin is refused, and a cancelled order cannot be paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinManagerTest {

    /**
     * The one account slot whose connection and BuyCoinManager both tests use.
     */
    private static final int ACCOUNT = 1;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        // The server's actual port, read back with getPort, goes into
        // ConnectionsManager.PORT_PROPERTY before the connection is checked below.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        Store.User user = new Store.User();
        synchronized (store) {
            // Ids come from the store's counter, raised under its lock. For example, lastUserId 5
            // gives the buyer id 6.
            user.id = ++store.lastUserId;
            user.firstName = "Buyer";
            store.users.put(user.id, user);
            store.save();
        }
        userId = user.id;
        // The account's connection may be left from an earlier test: it reconnects to this server,
        // which opens a session for it, and that session is signed in as the buyer.
        ConnectionsManager connections = ConnectionsManager.getInstance(ACCOUNT);
        connections.setUserId(user.id);
        connections.checkConnection(true);
        // The store is polled every 20 ms for up to 60 seconds until it holds a session under the
        // connection's auth key id. The lock is released between polls so the session can be added
        // meanwhile.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (store) {
                Store.Session session = store.sessions.get(connections.getAuthKeyId());
                if (session != null) {
                    session.userId = user.id;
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
        // Only the server is closed; account 1's connection stays for the next setUp to reconnect.
        server.close();
    }

    /** The three arguments a BuyCoinManager callback was called with. */
    private static class Reply<T> {
        TLRPC.TL_error error;
        BuyCoinManager.BuyMoneyError jsonError;
        T response;
    }

    /**
     * The main looper is idled before each check so callbacks posted there can run. Each call gets
     * its own fresh AtomicReference, so an earlier reply is never taken for the next one.
     */
    private static <T> Reply<T> await(AtomicReference<Reply<T>> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ref.get() != null) {
                return ref.get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reply");
    }

    /**
     * Adapts a Reply holder to the Kotlin three-argument callback. All three values are stored in
     * one set, so await never sees a half-filled reply, and Unit is returned as Kotlin function
     * types require when written in Java.
     */
    private static <T> kotlin.jvm.functions.Function3<TLRPC.TL_error, BuyCoinManager.BuyMoneyError, T, kotlin.Unit> into(AtomicReference<Reply<T>> ref) {
        return (error, jsonError, response) -> {
            Reply<T> reply = new Reply<>();
            reply.error = error;
            reply.jsonError = jsonError;
            reply.response = response;
            ref.set(reply);
            return kotlin.Unit.INSTANCE;
        };
    }

    @Test
    public void paidOrderCreditsTheCoins() throws Exception {
        BuyCoinManager manager = new BuyCoinManager(ACCOUNT);
        AtomicReference<Reply<BuyCoinManager.CreateOrderResponse>> created = new AtomicReference<>();
        // A 50 USDT order; the amount comes back with two decimals, so 50f reads "50.00".
        manager.createOrder(new BuyCoinManager.CreateOrderRequest("USDT", 50f, 1, "en", "default", "Ann", "", 0), into(created));
        Reply<BuyCoinManager.CreateOrderResponse> order = await(created);
        assertNull(order.jsonError);
        String orderNo = order.response.getOrderNo();
        assertEquals("50.00", order.response.getAmount());

        AtomicReference<Reply<BuyCoinManager.CreateOrderResponse>> again = new AtomicReference<>();
        manager.createOrder(new BuyCoinManager.CreateOrderRequest("USDT", 20f, 1, "en", "default", "Ann", "", 0), into(again));
        // While the first order is unpaid, a second order for the same coin is refused, even at a
        // different amount (20). The refusal comes through jsonError as UNPAID_ORDER_EXISTS.
        assertEquals("UNPAID_ORDER_EXISTS", await(again).jsonError.getMessage());

        AtomicReference<Reply<BuyCoinManager.PaymentConfirmResponse>> paid = new AtomicReference<>();
        // Confirming the first order's payment echoes its order number, after which its detail
        // reads paid.
        manager.confirmPayment(new BuyCoinManager.PaymentConfirmRequest("Ann", "6222", orderNo, "en"), into(paid));
        assertEquals(orderNo, await(paid).response.getOrderNo());

        AtomicReference<Reply<BuyCoinManager.OrderDetailRequestResponse>> detail = new AtomicReference<>();
        manager.getOrderDetail(new BuyCoinManager.OrderDetailRequest(orderNo, "en"), into(detail));
        BuyCoinManager.OrderDetailRequestResponse d = await(detail).response;
        assertEquals("paid", d.getOrderStatus());
        assertEquals("50.00", d.getCoinCount());
        // The balance is read straight from the server's store, under its lock, to show the 50.00
        // was actually credited to the buyer's USDT wallet.
        synchronized (server.store()) {
            assertEquals("50.00", server.store().wallet.wallets.get(userId).balances.get("USDT"));
        }
    }

    @Test
    public void cancelledOrderCannotBePaid() throws Exception {
        BuyCoinManager manager = new BuyCoinManager(ACCOUNT);
        AtomicReference<Reply<BuyCoinManager.CreateOrderResponse>> created = new AtomicReference<>();
        manager.createOrder(new BuyCoinManager.CreateOrderRequest("BTC", 430f, 1, "en", "default", "", "", 0), into(created));
        String orderNo = await(created).response.getOrderNo();

        AtomicReference<Reply<BuyCoinManager.CancelOrderResponse>> cancelled = new AtomicReference<>();
        manager.cancelOrder(new BuyCoinManager.CancelOrderRequest(orderNo, "en"), into(cancelled));
        // Cancelling only has to return a response; the refused payment below is what shows it
        // took effect.
        assertNotNull(await(cancelled).response);

        AtomicReference<Reply<BuyCoinManager.PaymentConfirmResponse>> paid = new AtomicReference<>();
        manager.confirmPayment(new BuyCoinManager.PaymentConfirmRequest("", "", orderNo, "en"), into(paid));
        Reply<BuyCoinManager.PaymentConfirmResponse> reply = await(paid);
        // A refused payment gives a null response, with the reason ORDER_NOT_UNPAID in jsonError.
        assertNull(reply.response);
        assertEquals("ORDER_NOT_UNPAID", reply.jsonError.getMessage());
    }
}
