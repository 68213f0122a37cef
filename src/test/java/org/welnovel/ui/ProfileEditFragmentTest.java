/*
 * Each test starts a StandInServer and seeds it with one user, Bob, and a session. The same auth
 * key id is written into the connections0 preferences, and a matching self user is placed in
 * UserConfig and MessagesController for account 0, so the app opens already signed in. Each test
 * then presents ProfileEditFragment on a LaunchActivity and acts on it: logging out through the
 * last list row and its OK dialog, submitting a bad username from AccountSetupFragment, or picking
 * a gallery picture through an ACTION_PICK result. The checks read both the app's state and the
 * server's store.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.host.DeviceMedia;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Logging out from the profile screen forgets the account and returns to the login screen;
 * a picture picked from the gallery becomes the profile photo, kept by the server; a
 * malformed username is refused in words.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The state file sits in the per-test temporary folder, so each test starts from an empty
        // store.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        // the only signed-in account is the one logged out here
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            UserConfig.getInstance(a).setCurrentUser(null);
        }
        UserConfig.selectedAccount = 0;
        // Bob's id comes from incrementing lastUserId, so he takes the next free id; the user and
        // the session are added and saved inside one locked block.
        Store store = server.store();
        Store.User bob = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            bob.id = ++store.lastUserId;
            bob.firstName = "Bob";
            bob.phone = "15550177";
            store.users.put(bob.id, bob);
            // These auth key and key ids must equal the ones written to the connections0
            // preferences below, so that the app's saved key matches this session.
            session.authKeyId = 4100L;
            session.keyId = 1;
            session.userId = bob.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // commit() writes synchronously, so the keys are in place before connect() runs below.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // The self user mirrors Bob's id, name and phone, so the app and the server agree on who
        // is signed in.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = bob.id;
        self.self = true;
        self.first_name = "Bob";
        self.phone = bob.phone;
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(bob.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        // Only closes an activity when a test built one.
        if (activity != null) {
            AppStart.close(activity);
        }
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 30 seconds, settling 100 ms at a time, and then asserts once more so
        // that a timeout fails the test.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppStart.find(dialog.getWindow().getDecorView(), text) : null;
    }

    private static RecyclerView findList(View view) {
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
    private static void tap(RecyclerView list, View view) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // Aims at the view's centre in the list's coordinates; the down and up events, 50 ms
        // apart, go to the list so it can pick the row.
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        AppStart.settle(100);
    }

    @Test
    public void logOutForgetsTheAccountAndShowsLogin() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ProfileEditFragment fragment = new ProfileEditFragment();
        // presentFragment must report that the fragment was shown, or the test fails here.
        assertTrue(activity.presentFragment(fragment));
        View root = activity.getWindow().getDecorView();
        // the log-out button ends the list
        RecyclerView list = findList(fragment.getFragmentView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Scrolling to the last item brings the log-out row into view, because only rows that are
        // laid out can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> AppStart.find(root, "Log out") != null);

        tap(list, AppStart.find(root, "Log out"));
        waitFor(() -> inDialog("OK") != null);
        // OK confirms the log-out.
        inDialog("OK").performClick();

        waitFor(() -> LaunchActivity.getActiveInstance() instanceof LoginActivity);
        // Logged out means no current user, no activated client and the login screen's mobile
        // button on show.
        assertNull(UserConfig.getInstance(0).getCurrentUser());
        assertFalse(UserConfig.getInstance(0).isClientActivated());
        assertNotNull(AppStart.find(activity.getWindow().getDecorView(), "@id/mobileLoginButton"));
    }

    /** A malformed username is refused by the server, and the refusal reads as words. */
    @Test
    public void malformedUsernameIsRefusedInWords() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ProfileEditFragment fragment = new ProfileEditFragment();
        assertTrue(activity.presentFragment(fragment));
        View root = activity.getWindow().getDecorView();
        RecyclerView list = findList(fragment.getFragmentView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Scrolls rows into view one position at a time, settling 20 ms each, until the Username
        // row shows or every position has been tried.
        for (int i = 0; AppStart.find(root, "Username") == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppStart.settle(20);
        }
        tap(list, AppStart.find(root, "Username"));
        waitFor(() -> LaunchActivity.getActiveInstance() instanceof AccountSetupFragment);
        BaseFragment page = LaunchActivity.getActiveInstance();
        ((android.widget.EditText) ((ViewGroup) page.getFragmentView()).getChildAt(0)).setText("a-b");
        // Invokes action-bar item 1 directly through the page's item-click handler.
        page.getActionBar().getActionBarMenuOnItemClick().onItemClick(1);
        // The server's refusal must reach the user as this sentence.
        waitFor(() -> inDialog("A username has 5 to 32 letters, digits or underscores and starts with a letter") != null);
        // The stored username stays empty, which shows the server did not keep "a-b".
        assertEquals("", server.store().users.get(UserConfig.getInstance(0).getClientUserId()).username);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheGalleryBecomesTheProfilePhoto() throws Exception {
        File gallery = folder.newFolder("gallery");
        // A 300×200 solid blue PNG is written into the folder that DeviceMedia.install then uses
        // as the gallery.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "beach.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceMedia.install(gallery);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ProfileEditFragment fragment = new ProfileEditFragment();
        assertTrue(activity.presentFragment(fragment));
        // The avatar view is private, so it is reached by reflection.
        java.lang.reflect.Field avatar = ProfileEditFragment.class.getDeclaredField("avatarView");
        avatar.setAccessible(true);
        ((View) avatar.get(fragment)).performClick();
        waitFor(() -> inDialog("Choose from gallery") != null);
        View item = inDialog("Choose from gallery");
        // The matched text view may not be clickable itself, so the loop climbs its parents until
        // it reaches a clickable one.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        AppStart.settle(300);

        // the gallery app answers the pick with the picture's media index address
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery pick must have been started as an ACTION_PICK intent for a result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Bob's store record is fetched once; its photoId is then polled under the store's lock.
        Store.User bob = server.store().users.get(UserConfig.getInstance(0).getClientUserId());
        waitFor(() -> {
            synchronized (server.store()) {
                return bob.photoId != 0;
            }
        });
        // The uploaded photo must exist as a non-empty file, named by its photo id, under files/
        // in the temporary folder.
        assertTrue(new File(folder.getRoot(), "files/" + bob.photoId).length() > 0);
        waitFor(() -> {
            // The app's cached self user must end up with a small photo whose volume_id equals the
            // server's photo id.
            TLRPC.User self = MessagesController.getInstance(0).getUser(bob.id);
            return self.photo != null && self.photo.photo_small != null && self.photo.photo_small.volume_id == bob.photoId;
        });
    }
}
