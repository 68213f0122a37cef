/*
 * Drives one account through the app by simulated taps. A LaunchActivity is built, the sign-up
 * pages are filled in with the code read straight out of the server's store, and the main screen
 * is reached. The test then walks from the Me page to the profile and the log-out confirmation,
 * and finally logs in again with the password. Every step finds its view by text or @id through
 * AppStart.find and waits with waitFor. A StandInServer on a free port backs each run, with its
 * state in a temporary folder; setup clears all account slots, and teardown closes the activity,
 * clears account 0 and stops the server.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.ptactivities.MineFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * On a fresh install a user signs up with a phone number and the code the stand-in sent,
 * lands on the main screen, logs out (Me page, profile, Log out) and logs in again with the password.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLoginTest {

    /**
     * The number is used both to sign up and to log in again; issuedCode matches it against stored
     * codes after reducing it with Store.digits.
     */
    private static final String PHONE = "+15550100";
    /**
     * Page text whose appearance shows the code page is up before the code is typed.
     */
    private static final String CODE_PAGE = "Verification code";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    /**
     * Built inside the test, so stop closes it only when it was built.
     */
    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take a free port; the chosen port is read back and handed to
        // ConnectionsManager through its PORT_PROPERTY system property.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        // Every account slot is cleared, not only 0, so the app starts with no signed-in user and
        // its first screen is LoginActivity, as the test asserts.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
        }
        UserConfig.selectedAccount = 0;
    }

    @After
    public void stop() throws Exception {
        if (activity != null) {
            AppStart.close(activity);
        }
        // Account 0 is cleared and saved with saveConfig(false) so that a later test does not
        // start signed in as this user.
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        UserConfig.selectedAccount = 0;
        server.close();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 60 seconds, settling the app 100 ms at a time; the final assertTrue
        // checks once more, so a timeout fails the test instead of going on.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View shown(String what) {
        // Waits until a view matching the text or @id appears, then looks it up again to return
        // it; a timeout fails inside waitFor.
        waitFor(() -> AppStart.find(root(), what) != null);
        return AppStart.find(root(), what);
    }

    private void tap(String what) {
        tap(shown(what));
    }

    private void tap(View view) {
        view.performClick();
        // the page a tap opens slides in: let that run its course however slow the machine is
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        AppStart.settle(100);
    }

    /** Types into the n-th text field on show. */
    private void type(int n, String text) {
        // Fields are counted in view-tree order among shown views only, so n=0 is the first
        // visible field and fields on hidden pages are skipped.
        ArrayList<EditText> fields = new ArrayList<>();
        collectFields(root(), fields);
        fields.get(n).setText(text);
    }

    private static void collectFields(View v, ArrayList<EditText> fields) {
        // A view that is not shown hides its whole subtree, so the walk stops here.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof EditText) {
            fields.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectFields(((ViewGroup) v).getChildAt(i), fields);
            }
        }
    }

    /** The code the stand-in's SMS gateway delivered to the phone. */
    private String issuedCode(String phone) {
        // Reads the codes map under the store's lock and returns the first code whose target
        // equals the phone's digits, or null when none has been issued yet.
        synchronized (server.store()) {
            for (Store.Code code : server.store().codes.values()) {
                if (code.target.equals(Store.digits(phone))) {
                    return code.code;
                }
            }
        }
        return null;
    }

    private static View inDialog(String text) {
        // Only the latest dialog is checked, and only while it is showing; otherwise the result is
        // null, which waitFor treats as not yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppStart.find(dialog.getWindow().getDecorView(), text) : null;
    }

    private static RecyclerView findList(View view) {
        // Depth-first, with the view itself checked first: returns the first RecyclerView found,
        // or null.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the list row that holds the view. */
    private static void tapRow(RecyclerView list, View view) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Converts the view's window position into the list's own coordinates and aims at the
        // view's centre; for example, a view at y=900 with height 100 inside a list at y=200 gives
        // y=750.
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point are dispatched to the list rather than
        // the view, so the list's own touch handling decides which row was hit.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // The obtained events are recycled once they have been dispatched.
        down.recycle();
        up.recycle();
        AppStart.settle(100);
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            // Finds only a field declared on the given type itself, not one inherited from a
            // superclass; a missing field fails the test as an AssertionError.
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static BaseFragment current() {
        return LaunchActivity.getActiveInstance();
    }

    @Test
    public void signsUpLandsOnMainScreenLogsOutAndLogsInWithPassword() {
        // setup() takes the activity through create, start and resume; with no user signed in, the
        // first fragment must be the login screen.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(current() instanceof LoginActivity);

        // sign up: the phone, the code the stand-in sent to it, a password
        tap("@id/mobileLoginButton");
        type(0, PHONE);
        tap("Next");
        shown(CODE_PAGE);
        // The code is read from the server's store only after the code page shows, so the request
        // that issues it has already been made.
        type(0, issuedCode(PHONE));
        tap("Next");
        shown("@id/etConfirm");
        // The two fields are the password and its confirmation, given the same text.
        type(0, "secret123");
        type(1, "secret123");
        tap("@id/tvNext");
        tap("@id/btnStart");
        // The main screen counts as reached only once its fragment view exists.
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        // The signed-in id must be the id the server gave the new user.
        assertEquals(server.store().userByPhone(PHONE).id, UserConfig.getInstance(0).getClientUserId());

        // log out as the app does it: the Me page from the main screen's avatar, the profile, Log out
        MainActionBarBuilder bar = (MainActionBarBuilder) field(current(), MainActivity_V2.class, "actionBarMenu");
        tap(bar.getLeftItem());
        waitFor(() -> current() instanceof MineFragment && current().getFragmentView() != null);
        // the info cell's top block (avatar and name) opens the profile; the cell itself only routes its buttons
        tap(((ViewGroup) field(current(), MineFragment.class, "infoCell")).getChildAt(0));
        waitFor(() -> current() instanceof ProfileEditFragment && current().getFragmentView() != null);
        RecyclerView list = findList(current().getFragmentView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Log out ends the list, so the list is scrolled to its last item before the row is looked
        // for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // tapRow is used instead of performClick, so the list itself receives the touch on the
        // row.
        tapRow(list, shown("Log out"));
        waitFor(() -> inDialog("OK") != null);
        inDialog("OK").performClick();
        waitFor(() -> current() instanceof LoginActivity && current().getFragmentView() != null);
        // After logging out, the client of account 0 must no longer be activated.
        assertFalse(UserConfig.getInstance(0).isClientActivated());

        // log in again with the password
        tap("@id/usernameLoginButton");
        type(0, PHONE);
        type(1, "secret123");
        tap("Next");
        tap("@id/btnStart");
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        assertEquals(server.store().userByPhone(PHONE).id, UserConfig.getInstance(0).getClientUserId());
    }
}
