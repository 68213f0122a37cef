package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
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
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.LanguageFragment;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.LoginActivity;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The Me page opened from the main screen's avatar leads to the settings screens
 * and to customer service (the page the URL config names, with the user's details), and adds a
 * second account (signed up there) and switches back to the first from its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        // Users are cleared on every account slot, not only 0 and 1, so the login screen is what
        // signUp() finds.
        AppStart.forgetAccounts(0, 1);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
        }
        UserConfig.selectedAccount = 0;
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        signUp("+15550161");
    }

    @After
    public void tearDown() throws Exception {
        AppStart.close(activity);
        // Only accounts 0 and 1 are cleaned, the two the tests sign in.
        for (int a = 0; a < 2; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
            UserConfig.getInstance(a).saveConfig(false);
            ConnectionsManager.getInstance(a).cleanup();
        }
        // Resetting the selection keeps a test that fails while account 1 is selected from
        // affecting the next one.
        UserConfig.selectedAccount = 0;
        server.close();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static BaseFragment current() {
        return LaunchActivity.getActiveInstance();
    }

    /**
     * Waits until the current fragment's view contains the label or id, then returns that view.
     */
    private View shown(String what) {
        waitFor(() -> AppStart.find(current().getFragmentView(), what) != null);
        return AppStart.find(current().getFragmentView(), what);
    }

    private static void tap(View view) {
        view.performClick();
        // Runs 500 ms of the main looper's queued work before settling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        AppStart.settle(100);
    }

    /**
     * Sets the text of the n-th shown EditText in tree order; on the password screen indexes 0 and
     * 1 both get "secret123".
     */
    private void type(int n, String text) {
        ArrayList<EditText> fields = new ArrayList<>();
        collectFields(current().getFragmentView(), fields);
        fields.get(n).setText(text);
    }

    private static void collectFields(View v, ArrayList<EditText> fields) {
        // A hidden view's whole subtree is skipped, so indexes count only fields on screen.
        if (!v.isShown()) {
            return;
        }
        // An EditText's own children are not searched.
        if (v instanceof EditText) {
            fields.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectFields(((ViewGroup) v).getChildAt(i), fields);
            }
        }
    }

    /** Signs a phone up on the login screen on show, as a user does, and waits for its main screen. */
    private void signUp(String phone) {
        waitFor(() -> current() instanceof LoginActivity && current().getFragmentView() != null);
        tap(shown("@id/mobileLoginButton"));
        type(0, phone);
        tap(shown("Next"));
        shown("Verification code");
        // The code is read from the server's store, since no message is actually delivered.
        type(0, issuedCode(phone));
        tap(shown("Next"));
        shown("@id/etConfirm");
        type(0, "secret123");
        type(1, "secret123");
        tap(shown("@id/tvNext"));
        tap(shown("@id/btnStart"));
        // Sign-up is complete once MainActivity_V2 is on top with its view.
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
    }

    private String issuedCode(String phone) {
        // Waits until the store holds a code whose target matches the phone after Store.digits(),
        // then returns the first such code under the same lock.
        waitFor(() -> {
            synchronized (server.store()) {
                return server.store().codes.values().stream().anyMatch(c -> c.target.equals(Store.digits(phone)));
            }
        });
        synchronized (server.store()) {
            for (Store.Code code : server.store().codes.values()) {
                if (code.target.equals(Store.digits(phone))) {
                    return code.code;
                }
            }
        }
        return null;
    }

    private MineFragment openMe() {
        // The action bar builder is read by reflection from the current main fragment; its left
        // item opens the Me page.
        MainActionBarBuilder bar = (MainActionBarBuilder) field(current(), "actionBarMenu");
        tap(bar.getLeftItem());
        waitFor(() -> current() instanceof MineFragment && current().getFragmentView() != null);
        return (MineFragment) current();
    }

    /** A finger's tap on the Me page's row showing this text. */
    private void tapRow(String text) {
        tapRow(shown(text));
    }

    /**
     * Window positions of the view and the list are subtracted so the tap lands at the view's
     * centre in the list's coordinates, e.g. a 1080x120 row at window (0, 400) inside a list at
     * (0, 200) gives (540, 260).
     */
    private void tapRow(View view) {
        RecyclerView list = (RecyclerView) field(current(), "listView");
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.settle(300);
    }

    /** The first web view in the view. */
    private static android.webkit.WebView firstWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = firstWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void meRowOpensItsSettingsScreen() {
        MineFragment me = openMe();
        RecyclerView list = (RecyclerView) field(me, "listView");
        int row = (Integer) field(me, "languageRow");
        // The row is scrolled to first so its view holder exists before it is tapped.
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        tapRow(list.findViewHolderForAdapterPosition(row).itemView);
        waitFor(() -> current() instanceof LanguageFragment);
    }

    @Test
    public void customerServiceOpensTheServersPageWithTheUsersExtra() {
        // The Me page is opened only once the stored web URL config has a non-empty customer
        // address.
        waitFor(() -> org.welnovel.messenger.SharedPreferencesUtilities.Companion.getWebUrlConfig() != null
                && !org.welnovel.messenger.SharedPreferencesUtilities.Companion.getWebUrlConfig().getCustomerUrl().isEmpty());
        MineFragment me = openMe();
        RecyclerView list = (RecyclerView) field(me, "listView");
        int row = (Integer) field(me, "serviceRow");
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        tapRow(list.findViewHolderForAdapterPosition(row).itemView);
        waitFor(() -> current() instanceof InnerBrowseActivity && current().getFragmentView() != null);
        android.webkit.WebView web = firstWebView(current().getFragmentView());
        assertTrue(web != null);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded address must be the server's "/customer?from=app" page followed by an extra
        // parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.http().baseUrl() + "/customer?from=app&extra="));
    }

    @Test
    public void accountAddedFromMePageAndSwitchedBack() {
        int first = UserConfig.getInstance(0).getClientUserId();
        openMe();
        tapRow("Add account");
        // The login screen must belong to account 1, which shows the new account is being added
        // rather than account 0 reused.
        waitFor(() -> current() instanceof LoginActivity && current().getCurrentAccount() == 1);
        signUp("+15550162");
        assertEquals(1, UserConfig.selectedAccount);
        // The server's user for the second phone must be account 1's client user.
        assertEquals(server.store().userByPhone("+15550162").id, UserConfig.getInstance(1).getClientUserId());

        openMe();
        // accountRows maps an adapter position to an account index.
        @SuppressWarnings("unchecked") android.util.SparseArray<Integer> rows = (android.util.SparseArray<Integer>) field(current(), "accountRows");
        RecyclerView list = (RecyclerView) field(current(), "listView");
        // indexOfValue(0) finds account 0's entry and keyAt turns it into that row's position.
        int row = rows.keyAt(rows.indexOfValue(0));
        tapRow(list.findViewHolderForAdapterPosition(row).itemView);
        waitFor(() -> UserConfig.selectedAccount == 0 && current() instanceof MainActivity_V2);
        // Switching back must restore the first user on account 0.
        assertEquals(first, UserConfig.getInstance(0).getClientUserId());
    }
}
