/*
 * Sets up each wallet test with a new server whose state lives in a temporary file. Bob and his
 * session are stored there and matched in the app's preferences and account config, and the launch
 * activity is brought to the main screen. Teardown closes the app, then the connections, then the
 * server. The helpers wait by letting the app settle, find views by text or id, and tap by click
 * or by touch on a list row. They also read private fields by reflection and seed a pay password
 * or a bound pay e-mail.
 */
package org.welnovel.ui.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.messenger.wallet.WalletRequestManager;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.StandInServer;
import stubs.server.Store;
import stubs.server.WalletHandlers;

/**
 * What the wallet screen tests share: a stand-in server with a signed-in user "Bob" holding 100 USDT,
 * the app started on the main screen, and waiting and tapping on the views.
 */
public abstract class WalletScreenBase {

    /**
     * JUnit gives each test a new folder, so each server starts from a state file of its own.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StandInServer server;
    protected LaunchActivity activity;
    /**
     * Bob's user id, taken from the store's counter in signIn and used to find his wallet.
     */
    protected int bob;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // The port is handed to the app through this property before connect() runs below.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        // Clears every account slot so no user from an earlier test stays signed in.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
        }
        UserConfig.selectedAccount = 0;
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            // Incrementing lastUserId gives Bob the next free id; a store whose last id is 0 makes
            // Bob 1.
            user.id = bob = ++store.lastUserId;
            user.firstName = "Bob";
            user.lastName = "Stone";
            user.phone = "15550188";
            store.users.put(user.id, user);
            session.authKeyId = 4300L;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            // Stored as the string "100"; the wallet tab shows it as "100.00 USD", which tests
            // wait on.
            WalletHandlers.wallet(store, user.id).balances.put("USDT", "100");
            store.save();
        }
        // These preferences carry the same auth key id and key id as the stored session, tying the
        // app's connection to Bob's session. commit() writes them before the connection starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = user.id;
        self.self = true;
        self.first_name = "Bob";
        self.last_name = "Stone";
        self.phone = user.phone;
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(user.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
        AppStart.online();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
    }

    @After
    public void signOut() throws Exception {
        if (activity != null) {
            AppStart.close(activity);
        }
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        // The server closes last, after the app has dropped its connection.
        server.close();
    }

    protected static BaseFragment current() {
        return LaunchActivity.getActiveInstance();
    }

    /**
     * Re-checks after each AppStart.settle(100) until the condition holds or 60 000 ms of
     * wall-clock time pass. The final assert evaluates once more, so a timeout fails the test.
     * Conditions may run many times and should not change state.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the fragment of that class to be on top with its view. */
    @SuppressWarnings("unchecked")
    protected static <T extends BaseFragment> T opened(Class<T> type) {
        waitFor(() -> type.isInstance(current()) && current().getFragmentView() != null);
        return (T) current();
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    /** The view showing the text (or with the id @id/name), once it shows. */
    protected View shown(String what) {
        waitFor(() -> AppStart.find(root(), what) != null);
        return AppStart.find(root(), what);
    }

    protected static void tap(View view) {
        view.performClick();
        // Runs main-looper tasks due in the next 500 ms of emulated time, so that posted click
        // work finishes before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle(100);
    }

    /** A finger's tap on the list row that holds the view (lists that take touches, not clicks). */
    protected static void tapRow(View view) {
        View list = view;
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // This is the view's centre in the list's coordinates. For example, a 200×60 view at
        // window (40, 300) in a list at (0, 100) gives x = 40 + 100 = 140 and y = 200 + 30 = 230.
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        // An up event 50 ms after the down, at the same point, reaches the list as a tap rather
        // than a drag.
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle(100);
    }

    protected static View inDialog(String what) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches only the most recent dialog, and only while it is showing; otherwise returns
        // null.
        return dialog != null && dialog.isShowing() ? AppStart.find(dialog.getWindow().getDecorView(), what) : null;
    }

    protected static String text(View view) {
        // String.valueOf turns null text into "null"; a view that is not a TextView throws
        // ClassCastException.
        return String.valueOf(((android.widget.TextView) view).getText());
    }

    /** The first view of that class under the view. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first: the view itself comes first, then each child's subtree in order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Object field(Object owner, Class<?> type, String name) {
        try {
            // Looks the field up on the given class, so passing a superclass reaches its private
            // fields. A failure becomes an AssertionError that fails the test.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        // Unlike field(), this sees only fields declared on the owner's own runtime class.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    protected WalletHandlers.Wallet wallet() {
        synchronized (server.store()) {
            // The lock is held only while the wallet is fetched; callers read its fields
            // afterwards.
            return WalletHandlers.wallet(server.store(), bob);
        }
    }

    /** The pay password 135790, kept as the stand-in keeps it (no salt). */
    protected static void setPayPassword(WalletHandlers.Wallet wallet) throws Exception {
        // Callers hold the store's lock while the hash is written into the wallet's private field.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(MessageDigest.getInstance("SHA-256").digest("135790".getBytes(StandardCharsets.UTF_8)));
        byte[] value = sha.digest("PCPAY".getBytes(StandardCharsets.UTF_8));
        java.lang.reflect.Field hash = WalletHandlers.Wallet.class.getDeclaredField("payPasswordHash");
        hash.setAccessible(true);
        hash.set(wallet, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value)));
    }

    /** Binds the pay e-mail through the app's own e-mail requests and the code the stand-in sent. */
    protected void bindPayEmail() {
        WalletRequestManager requests = WalletRequestManager.Companion.getInstance(0);
        Object[] reply = new Object[1];
        requests.sendJsonRequest(1, "{\"uid\":" + bob + ",\"action\":\"getcode\",\"email\":\"bob@example.com\",\"type\":1}", args -> reply[0] = args[0]);
        waitFor(() -> reply[0] != null);
        // The code the server sent is read from the wallet's private emailCode field once the
        // getcode reply is in.
        String code = (String) field(wallet(), WalletHandlers.Wallet.class, "emailCode");
        // Cleared so the slot can take the second reply; completion is judged by the wallet's
        // e-mail instead.
        reply[0] = null;
        requests.sendJsonRequest(1, "{\"keyId\":" + bob + ",\"action\":\"setemail\",\"email\":\"bob@example.com\",\"code\":\"" + code + "\"}", args -> reply[0] = args[0]);
        waitFor(() -> "bob@example.com".equals(wallet().email));
    }

    /** Opens the USDT detail page from the wallet tab's total and my assets. */
    protected AssetDetailActivity openUsdt() {
        // the coins' configuration (which pages each coin offers), as the wallet refreshes it
        WalletRequestManager.Companion.getInstance(0).refreshWalletInfo();
        // Waits for the refreshed coin configuration so the asset pages have coins to offer.
        waitFor(() -> !org.welnovel.ui.wallet.model.WalletModelKt.getCurrentWalletInfo().getCoin_conf().isEmpty());
        BottomBar bar = (BottomBar) field(current(), MainActivity_V2.class, "bottomBar");
        tap(bar.getWalletLayout());
        tap(shown("100.00 USD"));
        opened(MyAssetFragment.class);
        // The USDT label's parent is its row, which opens the coin's detail page.
        tap((android.view.View) shown("USDT").getParent());
        AssetDetailActivity detail = opened(AssetDetailActivity.class);
        waitFor(() -> AppStart.find(detail.getFragmentView(), "100.00") != null);
        return detail;
    }
}
