/*
 * Drives ShareReceiverActivity with an ACTION_SEND intent under Robolectric and checks which
 * fragment ends up on top of the activity's ActionBarLayout. Account 0 is signed in as Dana
 * against a local StandInServer before each test. setUp seeds the server store with a user and a
 * session, writes the matching key to the connections0 preferences and connects, so the activity
 * starts already logged in; tearDown undoes this in reverse. A PNG share must show
 * MomentsSendActivity holding the file's path, and an MP4 share must show no fragment.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.ui.MomentsSendActivity;

import stubs.server.StandInServer;
import stubs.server.Store;

/** An image shared from another app through the share sheet opens the moment composer holding it. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiverActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private ActivityController<ShareReceiverActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, and its state file lives in this test's own
        // temporary folder.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // The client finds the server through this property, so it is set before any connection is
        // made below.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        UserConfig.selectedAccount = 0;
        Store store = server.store();
        Store.User dana = new Store.User();
        Store.Session session = new Store.Session();
        // The store is changed only while its monitor is held; the session ties auth key 3300 to
        // the new user's id.
        synchronized (store) {
            dana.id = ++store.lastUserId;
            dana.firstName = "Dana";
            store.users.put(dana.id, dana);
            session.authKeyId = 3300L;
            session.keyId = 1;
            session.userId = dana.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // The client's half of the same session: authKeyId and keyId here must match the session
        // just stored so that the connection belongs to Dana.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // Local self user with the same id as the server's user, installed in UserConfig,
        // ConnectionsManager and MessagesController so that client and server agree on who is
        // signed in.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = dana.id;
        self.self = true;
        self.first_name = "Dana";
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(dana.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test fails before share builds the activity.
        if (controller != null) {
            AppStart.close(controller.get());
        }
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    /**
     * Polls the condition for up to 30 s, letting AppStart.settle run pending work for 100 ms on
     * each pass; the final assertTrue fails the test if time ran out.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What the share sheet sends this activity. */
    private BaseFragment share(String type, Uri stream) {
        // Built the way the share sheet builds it: ACTION_SEND with the MIME type, and the file
        // URI in EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
        // setup() takes the activity through create, start and resume, so it has handled the
        // intent before the settle below.
        controller = Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup();
        AppStart.settle(100);
        // The fragment stack is the first child of the content view; getLastFragment gives the
        // fragment on top, which the unsupported-type test expects to be null.
        ActionBarLayout layout = (ActionBarLayout) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        return layout.getLastFragment();
    }

    @Test
    public void sharedImageOpensTheMomentComposerHoldingIt() throws Exception {
        File image = folder.newFile("shared.png");
        // A solid red 40×30 bitmap saved as PNG gives the composer a real image it can decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BaseFragment shown = share("image/png", Uri.fromFile(image));

        assertTrue(shown instanceof MomentsSendActivity);
        // photoPaths is private, so it is read by reflection; it must hold exactly one entry, the
        // shared file's absolute path.
        java.lang.reflect.Field paths = MomentsSendActivity.class.getDeclaredField("photoPaths");
        paths.setAccessible(true);
        assertEquals(java.util.Collections.singletonList(image.getAbsolutePath()), paths.get(shown));
        View photo = AppStart.find(shown.getFragmentView(), "@id/photo");
        assertTrue(photo.isShown());
        // the composer's photo tile shows the shared file, decoded
        waitFor(() -> ((BackupImageView) photo).getImageDrawable() != null);
    }

    @Test
    public void shareOfAnUnsupportedTypeShowsNothing() throws Exception {
        // The file is left empty; the test only checks that nothing is shown for the video/mp4
        // type.
        File video = folder.newFile("shared.mp4");

        assertNull(share("video/mp4", Uri.fromFile(video)));
    }
}
