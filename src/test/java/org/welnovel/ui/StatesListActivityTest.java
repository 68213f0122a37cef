/*
 * Tests the emoji status list StatesListActivity and its editor EditOnlineStatusActivity inside a
 * LaunchActivity, with Carol signed in on account 0 against a StandInServer. Each test opens the
 * list through openList, which waits for the "Busy" row and for Carol's status. It then taps rows
 * with synthetic touches, presses buttons with performClick and works the picker sheets through
 * ShadowDialog's latest dialog. Results are checked on the client (UserConfig's emoji status, the
 * statusApplied notification) and on the server, whose store is read under its lock through
 * currentTitle or statuses.own. collect, first, row and firstEmoji search view trees depth-first.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.StatusHandlers;
import stubs.server.Store;

/**
 * The signed-in user picks or clears their emoji status on the status list, and
 * creates a status of their own (emoji, title, duration) from its "Customize" row.
 */
@RunWith(RobolectricTestRunner.class)
public class StatesListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private Store.User carol;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and its own state file in the temporary folder.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        UserConfig.selectedAccount = 0;
        Store store = server.store();
        carol = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            carol.id = ++store.lastUserId;
            carol.firstName = "Carol";
            store.users.put(carol.id, carol);
            // Auth key 4700 with keyId 1 is also written to the client's connections0 preferences
            // below, so the connection is Carol's.
            session.authKeyId = 4700L;
            session.keyId = 1;
            session.userId = carol.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // Local self user carrying Carol's server id, made current in UserConfig and registered in
        // MessagesController.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = carol.id;
        self.self = true;
        self.first_name = "Carol";
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(carol.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
        // the device is online (the editor checks before it saves)
        AppStart.online();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is closed first; then the account is cleared, the connection cleaned up and
        // the server stopped.
        AppStart.close(activity);
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    /**
     * Polls for up to 30 s, settling 100 ms between checks; the last assertTrue fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Appends every view of the type, each parent before its children, so found keeps tree order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * First match in tree order, or null when there is none.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list row showing the status of this title, or the "Customize" row for null. */
    private static StatesListActivity.StatusItemView row(View root, String title) {
        // Only rows currently attached to the list are seen, which is why rowAtEnd scrolls before
        // searching.
        ArrayList<StatesListActivity.StatusItemView> rows = new ArrayList<>();
        collect(root, StatesListActivity.StatusItemView.class, rows);
        for (StatesListActivity.StatusItemView row : rows) {
            // For a null title, the match is a row without a status whose name reads "Customize";
            // otherwise it is a row whose status title equals the given title.
            if (title == null ? row.getStatus() == null && "Customize".contentEquals(row.getNameView().getText())
                    : row.getStatus() != null && title.equals(row.getStatus().title)) {
                return row;
            }
        }
        return null;
    }

    /** The row, looked for at the list's end (own statuses and "Customize" come last). */
    private static StatesListActivity.StatusItemView rowAtEnd(StatesListActivity fragment, String title) {
        // Scrolling to the last adapter position brings the own statuses and Customize into the
        // attached rows; with 12 items, it scrolls to position 11.
        RecyclerView list = first(fragment.getFragmentView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.settle(50);
        return row(list, title);
    }

    /** A finger's tap on the list row. */
    private static void tap(View row) {
        // The row must be a direct child of the RecyclerView, since its left and top are used as
        // coordinates inside the list.
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // A down and an up at the same point, 50 ms apart, make a tap; both events are recycled
        // after dispatch because obtain takes them from a pool.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.settle(100);
    }

    /**
     * The list is ready once the "Busy" row exists and Carol's user has a status, meaning the
     * status in use has arrived from the server.
     */
    private StatesListActivity openList() {
        StatesListActivity fragment = new StatesListActivity();
        assertTrue(activity.presentFragment(fragment));
        // the offered statuses are listed and the status in use is known
        waitFor(() -> row(fragment.getFragmentView(), "Busy") != null
                && MessagesController.getInstance(0).getUser(carol.id).status != null);
        return fragment;
    }

    /** The title of the status the server has in use for the user, null for none. */
    private String currentTitle() {
        // Read under the store lock; the server's user record holds the status in use, which is
        // null after clearing.
        synchronized (server.store()) {
            StatusHandlers.Status current = server.store().users.get(carol.id).status;
            return current == null ? null : current.title;
        }
    }

    @Test
    public void pickedStatusIsAppliedAndAnnounced() {
        // A one-element array lets the lambda count the statusApplied notifications.
        int[] applied = {0};
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> applied[0]++;
        // The observer is registered before the list opens so that no notification is missed, and
        // it is removed at the end of the test.
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.statusApplied);
        StatesListActivity fragment = openList();

        tap(row(fragment.getFragmentView(), "Busy"));
        // The menu item tagged 1 serves as the done button, which must be enabled once a row is
        // picked.
        View done = fragment.getActionBar().getMenu().findViewWithTag(1);
        assertTrue(done.isEnabled());
        done.performClick();

        // Exactly one statusApplied notification must follow the tap on done.
        waitFor(() -> applied[0] == 1);
        ApiTypes.EmojiStatusItem status = UserConfig.getInstance(0).getEmojiStatus();
        assertEquals("Busy", status.title);
        assertNotNull("the online state is kept inside", status.onlineStatus);
        // After applying the status, the list closes itself.
        assertTrue(fragment.isFinishing());
        assertEquals("Busy", currentTitle());
        NotificationCenter.getInstance(0).removeObserver(observer, NotificationCenter.statusApplied);
    }

    @Test
    public void customStatusIsSavedWithEmojiTitleAndDuration() {
        StatesListActivity list = openList();
        // A null title selects the Customize row.
        waitFor(() -> rowAtEnd(list, null) != null);
        tap(rowAtEnd(list, null));
        // Tapping Customize brings EditOnlineStatusActivity up as the active fragment.
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof EditOnlineStatusActivity);
        EditOnlineStatusActivity editor = (EditOnlineStatusActivity) LaunchActivity.getActiveInstance();
        View editorView = editor.getFragmentView();

        // the emoji from the picker sheet
        AppStart.find(editorView, "@id/svEmoji").performClick();
        AppStart.settle(300);
        // The emoji picker opens as a dialog and is taken as the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        View emoji = firstEmoji(sheet.getWindow().getDecorView());
        // An emoji cell's tag is its emoji string, which must reach the server's saved status
        // unchanged.
        String picked = (String) emoji.getTag();
        emoji.performClick();
        AppStart.settle(300);

        // getGlobalVisibleRect returning true is taken to mean that the title field and the
        // duration label are both on screen.
        EditText title = (EditText) AppStart.find(editorView, "@id/etName");
        // the title field and "End time" show below the emoji
        assertTrue(title.getGlobalVisibleRect(new android.graphics.Rect()) && AppStart.find(editorView, "@id/tvDurationLabel").getGlobalVisibleRect(new android.graphics.Rect()));
        title.setText("Reading");
        // the duration from the picker sheet
        AppStart.find(editorView, "@id/tvDurationLabel").performClick();
        AppStart.settle(300);
        View durations = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // In the duration sheet, "4 hours" is chosen and confirmed with OK, after which the
        // editor's label must read "4 hours".
        AppStart.find(durations, "4 hours").performClick();
        AppStart.find(durations, "OK").performClick();
        AppStart.settle(300);
        assertEquals("4 hours", ((TextView) AppStart.find(editorView, "@id/tvDuration")).getText().toString());
        // Done on the editor saves the status, which then shows as the "Reading" row at the end of
        // the list.
        editor.getActionBar().getMenu().findViewWithTag(1).performClick();

        waitFor(() -> rowAtEnd(list, "Reading") != null);
        synchronized (server.store()) {
            // The first own status stored for Carol is the one just created; its duration is in
            // seconds, 4 × 60 × 60 = 14400.
            StatusHandlers.Status saved = server.store().statuses.own.get(carol.id).get(0);
            assertEquals("Reading", saved.title);
            assertEquals(picked, saved.emoji);
            assertEquals(4 * 60 * 60L, saved.duration);
        }
    }

    /** A title with room beside it keeps its duration on its line, from the list's first showing. */
    @Test
    public void aShortTitleKeepsItsDurationBesideIt() {
        // The row's name text holds both title and duration; a single line that starts with "Busy"
        // and ends with "4 hours" means nothing wrapped.
        String name = row(openList().getFragmentView(), "Busy").getNameView().getText().toString();
        assertTrue(name, name.startsWith("Busy") && name.endsWith("4 hours") && !name.contains("\n"));
    }

    /** A custom end time begun and then cancelled leaves the duration picked before it. */
    @Test
    public void cancelledCustomTimeKeepsThePickedDuration() {
        StatesListActivity list = openList();
        waitFor(() -> rowAtEnd(list, null) != null);
        tap(rowAtEnd(list, null));
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof EditOnlineStatusActivity);
        EditOnlineStatusActivity editor = (EditOnlineStatusActivity) LaunchActivity.getActiveInstance();
        View editorView = editor.getFragmentView();
        AppStart.find(editorView, "@id/svEmoji").performClick();
        AppStart.settle(300);
        firstEmoji(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        AppStart.settle(300);
        ((EditText) AppStart.find(editorView, "@id/etName")).setText("Reading");
        AppStart.find(editorView, "@id/tvDurationLabel").performClick();
        AppStart.settle(300);
        View durations = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The custom-time cell is opened and then cancelled, so the editor must keep the duration
        // it had before.
        RecyclerView cells = (RecyclerView) AppStart.find(durations, "@id/rvDurations");
        // the last cell is Customize
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        AppStart.find(durations, "Cancel").performClick();
        AppStart.settle(300);
        editor.getActionBar().getMenu().findViewWithTag(1).performClick();

        waitFor(() -> rowAtEnd(list, "Reading") != null);
        synchronized (server.store()) {
            // No duration was chosen in this test, so the saved value must be the one the editor
            // started with, 30 × 60 = 1800 seconds, not the cancelled custom time.
            assertEquals(30 * 60L, server.store().statuses.own.get(carol.id).get(0).duration);
        }
    }

    /** The status list's back is the back arrow the other pages show. */
    @Test
    public void backIsTheBackArrow() {
        // Robolectric's shadow records the resource id a drawable was created from, which must be
        // ic_ab_back.
        assertEquals(org.welnovel.messenger.web.R.drawable.ic_ab_back,
                org.robolectric.Shadows.shadowOf(openList().getActionBar().getBackButton().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearedStatusLeavesTheOnlineStateAndANewOneCanBePicked() {
        // The status is put on Carol's server record before the list opens, so the client starts
        // with "Sleeping" in use.
        StatusHandlers.Status sleeping = new StatusHandlers.Status();
        sleeping.id = -3;
        sleeping.emoji = "\uD83D\uDE34";
        sleeping.title = "Sleeping";
        synchronized (server.store()) {
            server.store().users.get(carol.id).status = sleeping;
        }
        StatesListActivity fragment = openList();
        waitFor(() -> UserConfig.getInstance(0).getEmojiStatus() != null);
        assertEquals("Sleeping", UserConfig.getInstance(0).getEmojiStatus().title);

        RecyclerView listView = first(fragment.getFragmentView(), RecyclerView.class);
        // "Clear status" sits at the end of the list, so the list is scrolled there first.
        listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);
        waitFor(() -> AppStart.find(fragment.getFragmentView(), "Clear status") != null);
        AppStart.find(fragment.getFragmentView(), "Clear status").performClick();

        // Clearing removes the status on the server and closes the list.
        waitFor(() -> currentTitle() == null && fragment.isFinishing());
        TLRPC.User self = MessagesController.getInstance(0).getUser(carol.id);
        assertNull(UserConfig.getInstance(0).getEmojiStatus());
        // After clearing, the user keeps a plain TLRPC.UserStatus, that is, the online state.
        assertTrue(self.status instanceof TLRPC.UserStatus);

        // A list opened again after clearing must still be able to apply a new status.
        StatesListActivity again = openList();
        tap(row(again.getFragmentView(), "In a meeting"));
        again.getActionBar().getMenu().findViewWithTag(1).performClick();
        waitFor(() -> "In a meeting".equals(currentTitle()));
    }

    /**
     * Depth-first search for the first shown view whose class simple name is EmojiItemView and
     * whose tag is a String; the class is matched by name rather than by type.
     */
    private static View firstEmoji(View root) {
        if (root.getTag() instanceof String && root.getClass().getSimpleName().equals("EmojiItemView") && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstEmoji(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

