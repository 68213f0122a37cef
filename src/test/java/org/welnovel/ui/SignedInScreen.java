package org.welnovel.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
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

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The frame of the screen tests: a stand-in server of the class's own, a user of it signed in on
 * account 0 (as a finished login leaves the app) and the main activity; ways to find, tap and wait.
 */
public abstract class SignedInScreen {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StandInServer server;
    protected Store.User me;
    protected LaunchActivity activity;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.setProperty(org.welnovel.messenger.MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        // a channel to an earlier test's moments server is let go, as are the nearby requests its server never answered
        org.welnovel.messenger.MomentsProtoController.getInstance(0).reset();
        org.welnovel.ui.nearby.NearbyManager.Companion.getInstance(0).getActiveRequests().clear();
        AppStart.forgetAccounts(0);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
        }
        UserConfig.selectedAccount = 0;
        me = user("Alice");
        Store.Session session = new Store.Session();
        synchronized (server.store()) {
            me.phone = "15550140";
            session.authKeyId = 5100L;
            session.keyId = 1;
            session.userId = me.id;
            server.store().sessions.put(session.authKeyId, session);
            server.store().save();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = me.id;
        self.self = true;
        self.first_name = me.firstName;
        self.phone = me.phone;
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(me.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
        AppStart.online();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void signOut() throws Exception {
        AppStart.close(activity);
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    /** A user of the stand-in server. */
    protected Store.User user(String name) {
        Store.User user = new Store.User();
        synchronized (server.store()) {
            user.id = ++server.store().lastUserId;
            user.firstName = name;
            server.store().users.put(user.id, user);
            server.store().save();
        }
        return user;
    }

    /** A user who is a contact of the signed-in user, on the server and as the app knows them. */
    protected Store.User contact(String name) {
        Store.User user = user(name);
        synchronized (server.store()) {
            if (server.store().contacts == null) {
                server.store().contacts = new stubs.server.ContactHandlers.Data();
            }
            server.store().contacts.contacts.computeIfAbsent(me.id, k -> new java.util.ArrayList<>()).add(user.id);
        }
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = user.id;
        tl.first_name = name;
        tl.contact = true;
        MessagesController.getInstance(0).putUser(tl, false);
        return user;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    protected static BaseFragment current() {
        return LaunchActivity.getActiveInstance();
    }

    /** Shows the fragment as the screen before it would, and waits until its view is laid out. */
    protected <T extends BaseFragment> T present(T fragment) {
        assertTrue(activity.presentFragment(fragment));
        waitFor(() -> current() == fragment && fragment.getFragmentView() != null);
        AppStart.settle(300);
        return fragment;
    }

    /** Waits until a view shows the text (or has the id {@code @id/name}) and returns it. */
    protected View shown(String what) {
        waitFor(() -> AppStart.find(root(), what) != null);
        return AppStart.find(root(), what);
    }

    protected static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppStart.find(dialog.getWindow().getDecorView(), text) : null;
    }

    /** Waits for the dialog's button and taps it. */
    protected static void tapInDialog(String text) {
        waitFor(() -> inDialog(text) != null);
        inDialog(text).performClick();
        AppStart.settle(200);
    }

    /** A finger's tap on the middle of the view, as the window passes it down to whatever takes it. */
    protected static void tap(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.settle(500);
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle(100);
    }

    protected static RecyclerView findList(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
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

    /** Scrolls the fragment's list to the row showing the text and taps it with a finger. */
    protected void tapRow(BaseFragment fragment, String text) {
        pressRow(fragment, text, 0);
    }

    /** As tapRow, the finger held down for holdMillis first (past the long-press time: a long press). */
    protected void pressRow(BaseFragment fragment, String text, long holdMillis) {
        RecyclerView list = findList(fragment.getFragmentView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount() && AppStart.find(list, text) == null; i++) {
            list.scrollToPosition(i);
            AppStart.settle(20);
        }
        View view = shown(text);
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        MotionEvent up = MotionEvent.obtain(now, Math.max(now + 50, SystemClock.uptimeMillis()), MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle(100);
    }
}
