/*
 * Drives Alice's chat with Bob on account 0 through the attach panel and checks the result on slot
 * 1, where Bob's account is signed in against the same test server. openChatWithBob sets up every
 * test: it fills a temporary gallery folder, hands it to DeviceMedia, makes Bob a contact, signs
 * him in and presents the chat. It also fills the bob and chat fields the tests read. The sending
 * tests pick through the panel, then call bobSees, which opens Alice's chat on Bob's account and
 * waits for incoming messages of the given types. The robots tests first write a bot square into
 * the server's store and give the account a chat with each bot.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.host.DeviceMedia;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.ui.components.ChatAttachView.ChatCameraPopup;
import org.welnovel.ui.components.ChatAttachView.RobotListView;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.SelectionActionBar;

import stubs.server.Store;

/**
 * From the chat with a contact, the attach panel's gallery, place, file and music
 * pickers send what is picked, and the contact's own chat (their account on the same device) shows
 * it; the chat's shared files are listed, and a file's action sheet shows it in the chat; the robots
 * list holds the bots of the account's chats, each in its own column, and the chat camera closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceMedia.Places.class)
public class ChatAttachPanelTest extends SignedInScreen {

    /**
     * Bob's slot; Alice stays on account 0, the one SendMessagesHelper.getInstance(0) sends from
     * below.
     */
    private static final int BOB_ACCOUNT = 1;

    private Store.User bob;
    private ChatActivity chat;

    /** The device's gallery folder, Bob as a contact signed in on the second account, and Alice's chat with him. */
    private void openChatWithBob(String... files) throws Exception {
        // TemporaryFolder.newFolder fails if the folder already exists, so this method runs at
        // most once per test.
        File gallery = folder.newFolder("gallery");
        for (String name : files) {
            File file = new File(gallery, name);
            // A .png name gets a real 64 by 48 red image. Any other name gets one line of text,
            // which is what the file and music lists are given here.
            if (name.endsWith(".png")) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(("the content of " + name).getBytes("UTF-8"));
                }
            }
        }
        DeviceMedia.install(gallery);
        // Bob is made a contact before signInBob, which reads his id.
        bob = contact("Bob");
        signInBob();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        chat = present(new ChatActivity(args));
    }

    private void signInBob() throws Exception {
        Store.Session session = new Store.Session();
        synchronized (server.store()) {
            // Bob gets a session of his own under the fixed key id 5200.
            session.authKeyId = 5200L;
            session.keyId = 1;
            session.userId = bob.id;
            server.store().sessions.put(session.authKeyId, session);
            server.store().save();
        }
        // Clears slot 1 before its connection preferences are written and the account connects.
        AppStart.forgetAccounts(BOB_ACCOUNT);
        // commit writes at once, so connect below finds the key in "connections1".
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + BOB_ACCOUNT, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = bob.id;
        self.self = true;
        self.first_name = bob.firstName;
        UserConfig.getInstance(BOB_ACCOUNT).setCurrentUser(self);
        UserConfig.getInstance(BOB_ACCOUNT).saveConfig(false);
        ConnectionsManager.getInstance(BOB_ACCOUNT).setUserId(bob.id);
        ConnectionsManager.getInstance(BOB_ACCOUNT).connect();
        // Bob's own user goes into slot 1's cache, marked as self.
        MessagesController.getInstance(BOB_ACCOUNT).putUser(self, true);
    }

    /** A finger's tap on the middle of the view, as the screen passes it down to whatever takes it. */
    private void tap(View view) {
        tap(root(), view);
    }

    /** The attach button, then the panel's entry. */
    private void attach(String entry) {
        tap(AppStart.find(chat.getFragmentView(), "Attach"));
        tap(shown(entry));
    }

    /** Bob's chat with Alice, as his account shows it, once it holds a message of each type. */
    private ChatActivity bobSees(int... types) {
        // Alice comes to Bob's account with her first message.
        waitFor(() -> MessagesController.getInstance(BOB_ACCOUNT).getUser(me.id) != null);
        Bundle args = new Bundle();
        args.putInt("user_id", me.id);
        // The chat is switched to Bob's account before it is presented.
        ChatActivity bobChat = new ChatActivity(args);
        bobChat.setCurrentAccount(BOB_ACCOUNT);
        present(bobChat);
        // Each type asked for needs at least one incoming message in Bob's chat, and with no types
        // the wait ends at once. For example, TYPE_PHOTO with TYPE_GEO waits for both the photo
        // and the place.
        waitFor(() -> {
            for (int type : types) {
                if (bobChat.messages.stream().noneMatch(m -> m.type == type && !m.isOut())) {
                    return false;
                }
            }
            return true;
        });
        return bobChat;
    }

    /**
     * Searches depth first and returns the first view of the type whose own visibility is VISIBLE.
     * Only the view itself is checked; a hidden parent is not.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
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

    @Test
    public void photoFromTheGalleryAndAPlaceReachTheContactsChat() throws Exception {
        openChatWithBob("photo.png");
        // Location permission and a GPS fix at 52.52, 13.40, stamped with the current wall and
        // elapsed clocks, give the place picker a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // One place, given by name and coordinates a few hundred metres from the fix; it is tapped
        // below by that name.
        System.setProperty("places", "Harbour Cafe@52.5201,13.4049");

        attach("Gallery");
        // A visible checkbox appears with the gallery's photo. Ticking it brings up the selection
        // bar, and its first image button sends.
        waitFor(() -> first(chat.getFragmentView(), CheckBox.class) != null);
        click(first(chat.getFragmentView(), CheckBox.class));
        SelectionActionBar bar = first(chat.getFragmentView(), SelectionActionBar.class);
        click(first(bar, android.widget.ImageView.class));

        attach("Location");
        tap(shown("Harbour Cafe"));


        // Both the photo and the place must arrive in Bob's chat, and the place's text carries its
        // name.
        ChatActivity bobChat = bobSees(MessageObject.TYPE_PHOTO, MessageObject.TYPE_GEO);
        assertTrue(bobChat.messages.stream().anyMatch(m -> m.messageText.toString().contains("Harbour Cafe")));
    }

    @Test
    public void fileOfTheDeviceReachesTheContactsChat() throws Exception {
        openChatWithBob("report.pdf");

        attach("File");
        tap(shown("Documents"));
        waitFor(() -> first(root(), SharedDocumentCell.class) != null);
        // The checkbox's parent is the file row, and clicking the row picks the file.
        click((View) first(first(root(), SharedDocumentCell.class), GeneralCheckBox.class).getParent());
        // The bar that holds the "1 file" count has the send control as its last child.
        ViewGroup bar = (ViewGroup) shown("1 file").getParent();
        click(bar.getChildAt(bar.getChildCount() - 1));

        ChatActivity bobChat = bobSees(MessageObject.TYPE_FILE);
        // A file message shows its file name as its text.
        assertTrue(bobChat.messages.stream().anyMatch(m -> "report.pdf".equals(m.messageText.toString())));
    }

    @Test
    public void musicOfTheDeviceReachesTheContactsChat() throws Exception {
        openChatWithBob("song.mp3");

        attach("Music");
        tap(shown("Local music"));
        waitFor(() -> first(root(), SharedDocumentCell.class) != null);
        click((View) first(first(root(), SharedDocumentCell.class), GeneralCheckBox.class).getParent());
        SelectionActionBar bar = first(root(), SelectionActionBar.class);
        click(first(bar, android.widget.ImageView.class));

        bobSees(MessageObject.TYPE_MUSIC);
    }

    /** A song of the device tapped in the music list goes to the app that plays it as the app's provider's address. */
    @Test
    public void songOfTheDeviceOpensThroughTheFileProvider() throws Exception {
        openChatWithBob("song.mp3");

        attach("Music");
        tap(shown("Local music"));
        waitFor(() -> first(root(), SharedDocumentCell.class) != null);
        // Clears earlier launches, so the next started activity is the one this click opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(first(root(), SharedDocumentCell.class));
        android.content.Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The song is handed over as a content address with the app's provider authority, not as a
        // plain file path.
        assertEquals("org.welnovel.messenger.web.provider", opened.getData().getAuthority());
    }

    @Test
    public void songPickedAgainWhileItsBarSlidesAwayIsSent() throws Exception {
        openChatWithBob("song.mp3");

        attach("Music");
        tap(shown("Local music"));
        waitFor(() -> first(root(), SharedDocumentCell.class) != null);
        View row = (View) first(first(root(), SharedDocumentCell.class), GeneralCheckBox.class).getParent();
        // The first click picks the song. The next two unpick it and pick it again with no
        // settling in between, while the bar is still sliding away.
        click(row);
        // unpicked, and picked again before the bar has slid away
        row.performClick();
        row.performClick();
        // Once the animations have run out, the bar must still be there to send.
        AppStart.settle(500);
        SelectionActionBar bar = first(root(), SelectionActionBar.class);
        assertTrue(bar != null);
        click(first(bar, android.widget.ImageView.class));

        bobSees(MessageObject.TYPE_MUSIC);
    }

    @Test
    public void closingTheAudioBarStopsTheSong() throws Exception {
        // Robolectric's MediaPlayer shadow needs media info for each data source. Empty info for
        // every source lets the text-filled song.mp3 play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        openChatWithBob("song.mp3");
        attach("Music");
        tap(shown("Local music"));
        waitFor(() -> first(root(), SharedDocumentCell.class) != null);
        click((View) first(first(root(), SharedDocumentCell.class), GeneralCheckBox.class).getParent());
        click(first(first(root(), SelectionActionBar.class), android.widget.ImageView.class));
        // The song is confirmed sent, with a positive id, before the shared media screen opens.
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).getId() > 0);

        Bundle args = new Bundle();
        args.putLong("dialog_id", bob.id);
        SharedMediaFragment media = present(new SharedMediaFragment(args));
        // the song sent plays, and the shared media's audio bar shows it
        assertTrue(org.welnovel.messenger.MediaController.getInstance().playMessage(chat.messages.get(0)));
        AppStart.settle(300);
        // The audio bar is a private field of SharedMediaFragment, so it is read by reflection.
        // The close button is read the same way, from the bar's own class.
        java.lang.reflect.Field bar = SharedMediaFragment.class.getDeclaredField("fragmentContextView");
        bar.setAccessible(true);
        View contextView = (View) bar.get(media);
        assertTrue(contextView.getVisibility() == View.VISIBLE);
        java.lang.reflect.Field close = contextView.getClass().getDeclaredField("closeButton");
        close.setAccessible(true);
        click((View) close.get(contextView));
        // Closing the bar stops playback, which leaves no playing message, and hides the bar.
        assertTrue(org.welnovel.messenger.MediaController.getInstance().getPlayingMessageObject() == null);
        assertFalse(contextView.getVisibility() == View.VISIBLE);
        // the device's files listed for this test's gallery are not the next test's
        org.welnovel.messenger.MediaController.resetMediaCache();
    }

    @Test
    public void sharedFilesOfTheChatAreListedAndOneOpensInTheChat() throws Exception {
        openChatWithBob("report.pdf");
        // A document with the PDF type and the file's size in bytes is sent from account 0 to Bob,
        // along with the file's path.
        TLRPC.Document document = new TLRPC.TL_document();
        document.mime_type = "application/pdf";
        File file = new File(folder.getRoot(), "gallery/report.pdf");
        document.size = (int) file.length();
        SendMessagesHelper.getInstance(0).sendDocument(document, null, file.getPath(), bob.id, null, null, null, 0);
        waitFor(() -> chat.messages.size() == 1 && chat.messages.get(0).getId() > 0);

        // The chat's shared media, as the contact's profile opens it.
        Bundle args = new Bundle();
        args.putLong("dialog_id", bob.id);
        present(new SharedMediaFragment(args));
        tap(shown("Files"));
        View row = shown("report.pdf");
        // Climbs from the name label to the row that holds it.
        while (!(row instanceof SharedDocumentCell)) {
            row = (View) row.getParent();
        }
        // A long press opens the file's action sheet, and its entry is tapped through the dialog's
        // own window.
        row.performLongClick();
        AppStart.settle(500);
        waitFor(() -> inDialog("Show in chat") != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), inDialog("Show in chat"));
        // Show in chat opens a new chat screen, not the one presented at the start.
        waitFor(() -> current() instanceof ChatActivity && current() != chat);
    }

    /** The bots in the bot square, each with a chat of the account's (a message sent to it). */
    private void botsWithChats(String... names) throws Exception {
        // The bot square is written with unquoted keys, which Gson's fromJson accepts leniently.
        // For two bots with ids 5 and 6, the list reads {userId:5},{userId:6}.
        StringBuilder square = new StringBuilder();
        Store.User[] users = new Store.User[names.length];
        for (int i = 0; i < names.length; i++) {
            users[i] = contact(names[i]);
            square.append(i == 0 ? "" : ",").append("{userId:").append(users[i].id).append("}");
        }
        // The store's public bots field is set by reflection under the store's lock. Gson parses
        // the text into the field's declared type.
        java.lang.reflect.Field bots = Store.class.getField("bots");
        synchronized (server.store()) {
            bots.set(server.store(), new com.google.gson.Gson().fromJson("{categories:[{name:'Tools',bots:[" + square + "]}]}", bots.getType()));
        }
        // Each bot gets a chat on the account: the test sends it "Hi" and waits for the message's
        // server id.
        for (Store.User bot : users) {
            Bundle args = new Bundle();
            args.putInt("user_id", bot.id);
            ChatActivity botChat = present(new ChatActivity(args));
            botChat.chatActivityEnterView.getEditField().setText("Hi");
            click(AppStart.find(botChat.getFragmentView(), "Send"));
            waitFor(() -> botChat.messages.size() == 1 && botChat.messages.get(0).getId() > 0);
        }
    }

    @Test
    public void robotsEntryListsTheBotsOfTheAccountsChatsAndOneRemovedStaysOff() throws Exception {
        botsWithChats("Helper");
        // openChatWithBob with no files still makes the gallery folder. It presents the chat with
        // Bob after the bot chats, so that chat is current.
        openChatWithBob();
        attach("Robots");
        waitFor(() -> AppStart.find(chat.getFragmentView(), "Helper") != null);
        View robot = AppStart.find(chat.getFragmentView(), "Helper");
        // Climbs from the name to the long-clickable cell; its long press brings a dialog that OK
        // confirms.
        while (!robot.isLongClickable()) {
            robot = (View) robot.getParent();
        }
        robot.performLongClick();
        tapInDialog("OK");

        // Tapping Attach again closes the panel, and the robots list is gone before the panel
        // reopens.
        tap(AppStart.find(chat.getFragmentView(), "Attach"));
        waitFor(() -> first(chat.getFragmentView(), RobotListView.class) == null);
        attach("Robots");
        // After the reopened list has had time to load, the list is shown but Helper is not in it.
        AppStart.settle(1500);
        assertTrue(first(chat.getFragmentView(), RobotListView.class) != null && AppStart.find(chat.getFragmentView(), "Helper") == null);
    }

    @Test
    public void twoRobotsBothShowWholeInTheRobotsGrid() throws Exception {
        botsWithChats("Helper", "Tutor");
        openChatWithBob();
        attach("Robots");
        waitFor(() -> AppStart.find(chat.getFragmentView(), "Tutor") != null);
        AppStart.settle(500);
        View second = AppStart.find(chat.getFragmentView(), "Tutor");
        android.graphics.Rect seen = new android.graphics.Rect();
        // The visible part of Tutor's cell is as wide as the cell, so the second column is not cut
        // off.
        assertTrue(second.getGlobalVisibleRect(seen) && seen.width() == second.getWidth());
    }

    @Test
    public void chatCameraClosesByItsCloseButton() throws Exception {
        openChatWithBob();
        attach("Camera");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatCameraPopup && ShadowDialog.getLatestDialog().isShowing());
        ChatCameraPopup popup = (ChatCameraPopup) ShadowDialog.getLatestDialog();
        // The popup container's third child is its close button, and its bottom edge must lie
        // inside the window.
        View close = popup.getContainerView().getChildAt(2);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        assertTrue(at[1] + close.getHeight() < popup.getWindow().getDecorView().getHeight());

        tap(popup.getWindow().getDecorView(), close);
        // Tapping the button through the popup's window dismisses the popup.
        assertFalse(popup.isShowing());
    }
}
