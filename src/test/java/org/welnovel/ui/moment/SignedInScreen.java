package org.welnovel.ui.moment;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Test support (no tests of its own): starts a stand-in server (TL and moments), signs account 0 in
 * as a fresh user "Ann" with a session the server knows, opens LaunchActivity (the main screen) and
 * drives its views.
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
        System.setProperty(MomentsProtoController.PORT_PROPERTY, String.valueOf(server.moments().getPort()));
        AppStart.forgetAccounts(0);
        for (int a = 1; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
        }
        UserConfig.selectedAccount = 0;
        me = addUser("Ann");
        Store.Session session = new Store.Session();
        synchronized (server.store()) {
            session.authKeyId = 5200L;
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
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(me.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
        MomentsProtoController.getInstance(0).reset();
        AppStart.online();
        // the features the user switched on in the discovery settings, kept by the server:
        // applet, bot mall, market, game center, moments, live streaming, nearby people, stickers
        synchronized (server.store()) {
            if (server.store().profiles == null) {
                server.store().profiles = new stubs.server.ProfileHandlers.Data();
            }
            server.store().profiles.discovery.put(me.id, new boolean[] {false, false, false, false, true, false, false, true});
            server.store().save();
        }
        MessagesController.getInstance(0).getMainSettings().edit().putBoolean("showUserMoment", true)
                .putBoolean("showSticker", true).commit();
        configure();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** What a test gives the server before the app starts. */
    protected void configure() {
    }

    @After
    public void signOut() throws Exception {
        if (activity != null) {
            AppStart.close(activity);
        }
        MomentsProtoController.getInstance(0).reset();
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    /** The main screen (landed on after login), its Discover tab opened. */
    protected MainActivity_V2 openDiscover() {
        MainActivity_V2 main = waitForScreen(MainActivity_V2.class);
        tap(((BottomBar) field(main, MainActivity_V2.class, "bottomBar")).getDiscoveryLayout());
        return main;
    }

    protected static Object field(Object owner, Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Store.User addUser(String name) {
        Store.User user = new Store.User();
        synchronized (server.store()) {
            user.id = ++server.store().lastUserId;
            user.firstName = name;
            server.store().users.put(user.id, user);
            server.store().save();
        }
        return user;
    }

    protected static BaseFragment current() {
        return LaunchActivity.getActiveInstance();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        if (!condition.getAsBoolean()) {
            BaseFragment top = current();
            throw new AssertionError("on " + (top == null ? null : top.getClass().getName()) + ":\n"
                    + (top == null || top.getFragmentView() == null ? "" : AppStart.viewTree(top.getFragmentView().getRootView())));
        }
    }

    /** Waits until the screen on top is of this type and has its views. */
    protected static <T extends BaseFragment> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(current()) && current().getFragmentView() != null);
        return type.cast(current());
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    /** The view showing the text (or {@code @id/name}) once it shows. */
    protected View shown(String what) {
        waitFor(() -> AppStart.find(root(), what) != null);
        return AppStart.find(root(), what);
    }

    protected void tap(String what) {
        tap(shown(what));
    }

    /** A click on the view, or on the nearest clickable view holding it. */
    protected static void tap(View view) {
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        AppStart.settle(300);
    }

    /** A finger's tap on the middle of the view, given to the list holding it (or to its window). */
    protected static void touch(View view) {
        View target = view.getRootView();
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof RecyclerView) {
                target = (View) v.getParent();
                break;
            }
        }
        int[] at = new int[2];
        int[] targetAt = new int[2];
        view.getLocationInWindow(at);
        target.getLocationInWindow(targetAt);
        float x = at[0] - targetAt[0] + view.getWidth() / 2f;
        float y = at[1] - targetAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.settle(300);
    }

    /** The view showing the text, the screen's list scrolled down to it. */
    protected View reveal(String text) {
        RecyclerView list = first(current().getFragmentView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < 20 && AppStart.find(root(), text) == null; i++) {
            list.scrollBy(0, 200);
            AppStart.settle(100);
        }
        return shown(text);
    }

    /** Taps the list row showing the text. */
    protected void touchRow(String text) {
        touch(reveal(text));
    }

    /** Whether the first comment list under the view shows a comment holding the text. */
    protected static boolean showsComment(View view, String text) {
        android.widget.TextView comment = first(first(view, org.welnovel.ui.moment.componets.CommentListView.class), android.widget.TextView.class);
        return comment != null && comment.isShown() && comment.getText().toString().contains(text);
    }

    /** A picture file (a plain blue PNG) in the test's folder. */
    protected File picture(String name) throws java.io.IOException {
        File file = new File(folder.getRoot(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1e8cc8);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first view of the type under the view, or null. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
