package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.moment.UrlConfig;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * A photo sent in a chat comes back from the stand-in server as the server's photo, and an image
 * receiver shows it: the file is fetched in parts, decoded and drawn from memory after that.
 * Photos sent as an album go out as one; with the server's URL config, media come over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {

    /**
     * Account slot used for the connection, the preferences file name and every per-account
     * singleton in the test.
     */
    private static final int ACCOUNT = 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Gives the app code the Robolectric application as its context before the server or any
        // account starts.
        AppContextHolder.attach(RuntimeEnvironment.getApplication());
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        ConnectionsManager.getInstance(ACCOUNT).cleanup();
        server.close();
    }

    private Store.User addUser(String name) {
        Store store = server.store();
        Store.User user = new Store.User();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            store.users.put(user.id, user);
        }
        return user;
    }

    /**
     * Idles the main looper, then tests the condition, every 20 ms for up to 60 seconds; a
     * condition met after the first idle returns without sleeping.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void sentPhotoLoadsFromTheServerIntoAnImageReceiver() throws Exception {
        Store.User me = addUser("Carol");
        Store.User friend = addUser("Dave");
        Store.Session session = new Store.Session();
        // 2000 plus the account slot; the same key goes into the preferences below.
        session.authKeyId = 2002L;
        session.keyId = 1;
        session.userId = me.id;
        synchronized (server.store()) {
            server.store().sessions.put(session.authKeyId, session);
            server.store().save();
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("connections" + ACCOUNT, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = me.id;
        self.self = true;
        self.first_name = me.firstName;
        UserConfig.getInstance(ACCOUNT).setCurrentUser(self);
        ConnectionsManager.getInstance(ACCOUNT).setUserId(me.id);
        ConnectionsManager.getInstance(ACCOUNT).connect();
        MessagesController controller = MessagesController.getInstance(ACCOUNT);
        controller.putUser(self, true);
        TLRPC.User dave = new TLRPC.TL_user();
        dave.id = friend.id;
        dave.first_name = friend.firstName;
        controller.putUser(dave, false);

        // A 64 by 48 solid red picture written as a JPEG at quality 95; its known size and colour
        // are what the receiver's bitmap is checked against.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = folder.newFile("picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        SendMessagesHelper.ImageLocation location = new SendMessagesHelper.ImageLocation();
        location.path = file.getAbsolutePath();
        ArrayList<SendMessagesHelper.ImageLocation> photos = new ArrayList<>();
        photos.add(location);
        // The album call below differs from this one in the fifth argument, true there.
        SendMessagesHelper.getInstance(ACCOUNT).sendMessages(photos, friend.id, null, null, false, false);

        // Waits until the friend's last dialog message has a positive, server-given id; the photo
        // sizes read next come from that message.
        waitFor("the photo to get its server id", () -> controller.dialogMessage.containsKey((long) friend.id)
                && controller.dialogMessage.get((long) friend.id).getId() > 0);
        TLRPC.PhotoSize size = controller.dialogMessage.get((long) friend.id).messageOwner.media.photo.sizes.get(0);
        File local = FileLoader.getPathToAttach(size.location);
        // The file is not on disk yet, so the receiver below has to download it.
        assertTrue(!local.exists());

        ImageReceiver receiver = new ImageReceiver();
        receiver.setCurrentAccount(ACCOUNT);
        // The filter string is passed as given; the checks below still expect the picture's own 64
        // by 48 size.
        receiver.setImage(size.location, "50_50", null, null, 0);
        waitFor("the picture in the receiver", receiver::hasMainDrawable);
        assertEquals(64, receiver.getBitmapWidth());
        assertEquals(48, receiver.getBitmapHeight());
        // The middle pixel is tested with wide margins because JPEG does not keep exact colours.
        int pixel = receiver.getBitmap().getPixel(32, 24);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        assertTrue(local.exists());

        // A second receiver of the same picture takes it from memory at once.
        ImageReceiver again = new ImageReceiver();
        again.setCurrentAccount(ACCOUNT);
        again.setImage(size.location, "50_50", null, null, 0);
        // No wait here: the drawable must be present right after setImage and equal to the first
        // receiver's.
        assertTrue(again.hasMainDrawable());
        assertEquals(receiver.getDrawable(), again.getDrawable());

        // Two photos as an album go one by one under one grouped id, which the server keeps; a
        // file that is no picture cannot go and shows its send error.
        SendMessagesHelper helper = SendMessagesHelper.getInstance(ACCOUNT);
        HashMap<Integer, Long> received = new HashMap<>();
        // Keyed by args[1], so two distinct messages give two entries, each mapped to the grouped
        // id of the message in args[2].
        NotificationCenter.getInstance(ACCOUNT).addObserver((id, account, args) -> received.put((Integer) args[1], ((TLRPC.Message2) args[2]).grouped_id), NotificationCenter.messageReceivedByServer);
        ArrayList<Integer> failed = new ArrayList<>();
        // Collects args[0] of each send error.
        NotificationCenter.getInstance(ACCOUNT).addObserver((id, account, args) -> failed.add((Integer) args[0]), NotificationCenter.messageSendError);
        // The same location is added again, making a two-photo list.
        photos.add(location);
        helper.sendMessages(photos, friend.id, null, null, true, false);
        SendMessagesHelper.ImageLocation broken = new SendMessagesHelper.ImageLocation();
        // newFile creates an empty file, which cannot be read as a picture.
        broken.path = folder.newFile("broken.jpg").getAbsolutePath();
        ArrayList<SendMessagesHelper.ImageLocation> single = new ArrayList<>();
        single.add(broken);
        helper.sendMessages(single, friend.id, null, null, false, false);
        // Both sends run together; the wait ends only when both album messages and exactly one
        // failure have been seen.
        waitFor("the album and the broken photo", () -> received.size() == 2 && failed.size() == 1);
        ArrayList<Long> groupIds = new ArrayList<>(received.values());
        // A nonzero grouped id shared by both messages shows the server kept the album together.
        assertTrue(groupIds.get(0) != 0 && groupIds.get(0).equals(groupIds.get(1)));
        // An empty groupedMessagesMap entry under group_ plus the grouped id is taken as the album
        // being done.
        waitFor("the album done", () -> helper.groupedMessagesMap.get("group_" + groupIds.get(0)).isEmpty());
        // History is loaded from the server so that storage holds the server's copies of both
        // album messages.
        controller.loadMessages(friend.id, 20, 0, false, 0);
        waitFor("the album in the history from the server", () -> sentAlbum(controller, friend.id).size() == 2);
        assertEquals(sentAlbum(controller, friend.id).get(0).grouped_id, sentAlbum(controller, friend.id).get(1).grouped_id);

        // With the server's URL config, media come from its HTTP service by ranges, with the
        // cookie token the server issued.
        UserConfig.selectedAccount = ACCOUNT;
        UploadConfigController.getInstance().refresh();
        // A non-empty user role is taken as the sign that the URL config has arrived.
        waitFor("the URL config", () -> !UrlConfig.getInstance().getUserRole().isEmpty());
        // The album's photo has not been fetched before, so this receiver has to download it, now
        // over HTTP.
        TLRPC.FileLocation albumPhoto = sentAlbum(controller, friend.id).get(0).media.photo.sizes.get(0).location;
        ImageReceiver overHttp = new ImageReceiver();
        overHttp.setCurrentAccount(ACCOUNT);
        overHttp.setImage(albumPhoto, "50_50", null, null, 0);
        waitFor("the album's photo over HTTP", overHttp::hasMainDrawable);
        assertEquals(64, overHttp.getBitmapWidth());
        // A media token on the FileLoader shows the token the server issued was taken up.
        assertFalse(TextUtils.isEmpty(FileLoader.getInstance(ACCOUNT).mediaToken));
    }

    /**
     * Reads at most 20 stored messages of the dialog and keeps only album members that also have a
     * positive, server-given id.
     */
    private static ArrayList<TLRPC.Message2> sentAlbum(MessagesController controller, int dialogId) {
        ArrayList<TLRPC.Message2> album = new ArrayList<>();
        for (TLRPC.Message2 message : controller.getMessagesStorage().getMessages(dialogId, 20, 0).messages) {
            if (message.grouped_id != 0 && message.id > 0) {
                album.add(message);
            }
        }
        return album;
    }
}
