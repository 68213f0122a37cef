package org.welnovel.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.config.FeatureFlags;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.Cells.DialogCell;
import org.welnovel.ui.Contact.AddContactActivity;
import org.welnovel.ui.chat.ChatMembersFragment;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.main.ContactsView;
import org.welnovel.ui.main.DialogsView;
import org.welnovel.ui.networkDetect.NetworkInviteCodeFragment;
import org.welnovel.ui.ptactivities.ArchivedDialogsActivity;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.Store;

/**
 * The main screen's jobs as a signed-in user reaches them, driven by the start's steps on the
 * top-most window: the stories strip (12) and a story's picture, archived chats (10), the chat
 * list's mute and unread mark (kept by the server), the Contacts tab's add-friend button, the
 * network diagnosis from the Me page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends MainScreenSteps {

    private Store.User bob;
    private MainActivity_V2 main;

    /** Bob, a contact with a story (its picture a file); the auto-start prompt ticked "no longer remind" on an earlier start. */
    @Override
    protected void configure() {
        bob = addUser("Bob");
        table("contacts", "{\"contacts\": {\"" + me.id + "\": [" + bob.id + "], \"" + bob.id + "\": [" + me.id + "]}}");
        java.io.File picture = new java.io.File(folder.getRoot(), "story.png");
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        table("stories", "{\"users\": {\"" + bob.id + "\": [{\"id\": 1, \"date\": 1765000000, \"picture\": \""
                + picture.getPath() + "\"}]}}");
        FeatureFlags.setShowAutoStartPrompt(false);
    }

    private void openMain() {
        main = waitForScreen(MainActivity_V2.class);
    }

    /** The screen point of the list's first row. */
    private static String firstRow(RecyclerView list) {
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        View row = list.getChildAt(0);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        return (at[0] + row.getWidth() / 2) + "," + (at[1] + row.getHeight() / 2);
    }

    private RecyclerView chatList() {
        return ((DialogsView) field(main, MainActivity_V2.class, "chatsPage")).getRecyclerView();
    }

    private void chatWithBob() {
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bob.id;
        tl.first_name = "Bob";
        MessagesController.getInstance(0).putUser(tl, false);
        SendMessagesHelper.getInstance(0).sendMessage("Hi Bob", bob.id, null, null, false, null, null, null);
    }

    @Test
    public void contactsStoryOpensFromTheStrip() throws Exception {
        openMain();
        // the strip lies below the action bar, leaving the Me avatar to its taps
        waitFor(() -> shows("My story"));
        int[] bar = new int[2];
        int[] cells = new int[2];
        main.getActionBar().getLocationOnScreen(bar);
        main.storiesListView.getChildAt(0).getLocationOnScreen(cells);
        assertTrue(cells[1] >= bar[1] + main.getActionBar().getHeight());
        step("tap:Bob");
        waitFor(() -> shows("1 / 1"));
        // the viewer shows the story's picture, fetched from the server
        View viewer = AppStart.reachable(activity).stream().filter(w -> AppStart.find(w, "1 / 1") != null).findFirst().get();
        BackupImageView picture = first(viewer, BackupImageView.class);
        waitFor(() -> picture.getImageReceiver().hasBitmapImage());
        assertEquals(8, picture.getImageReceiver().getBitmapWidth());
    }

    /** A story shown and the viewer closed before tapping past it counts as read: the strip's ring is seen. */
    @Test
    public void storyShownThenClosedIsRead() throws Exception {
        openMain();
        waitFor(() -> shows("My story"));
        step("tap:Bob");
        waitFor(() -> shows("1 / 1"));
        step("back");
        waitFor(() -> !shows("1 / 1"));
        assertFalse(MessagesController.getInstance(0).getStoriesController().hasUnreadStories(bob.id));
    }

    @Test
    public void chatArchivedFromItsSheetComesBackFromTheArchivePage() throws Exception {
        chatWithBob();
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Archive");
        waitFor(() -> MessagesController.getInstance(0).getDialogs(1).size() == 1);
        step("tap:" + firstRow(chatList()));
        ArchivedDialogsActivity archive = waitForScreen(ArchivedDialogsActivity.class);
        step("longtap:" + firstRow(first(archive.getFragmentView(), RecyclerView.class)));
        step("tap:Unarchive");
        waitFor(() -> MessagesController.getInstance(0).getDialogs(1).isEmpty()
                && MessagesController.getInstance(0).dialogsDict.get((long) bob.id).folder_id == 0);
    }

    /** A chat deleted on the archive page, its delete confirmed, is gone, not left there with its history cleared. */
    @Test
    public void chatDeletedOnTheArchivePageIsGone() throws Exception {
        chatWithBob();
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Archive");
        waitFor(() -> MessagesController.getInstance(0).getDialogs(1).size() == 1);
        step("tap:" + firstRow(chatList()));
        ArchivedDialogsActivity archive = waitForScreen(ArchivedDialogsActivity.class);
        step("longtap:" + firstRow(first(archive.getFragmentView(), RecyclerView.class)));
        step("tap:Delete");
        step("tap:Delete");
        waitFor(() -> MessagesController.getInstance(0).dialogsDict.get((long) bob.id) == null);
    }

    /** The first chat row's message line as drawn. */
    private String preview() {
        View row = chatList().getChildAt(0);
        Object layout = row instanceof DialogCell ? field(row, DialogCell.class, "messageLayout") : null;
        return layout == null ? "" : ((android.text.Layout) layout).getText().toString();
    }

    /**
     * A post in my channel shows in the chat list as the channel's own (no sender, no marker), as
     * sent and as a new device loads it from the server; the row's sheet reads on its white.
     */
    @Test
    public void channelPostShowsAsTheChannelsOwn() throws Exception {
        table("groups", "{\"groups\": {\"1000\": {\"id\": 1000, \"title\": \"Town news\", \"creator\": " + me.id
                + ", \"date\": 100, \"broadcast\": true, \"members\": [{\"userId\": " + me.id + "}]}}}");
        TLRPC.Chat channel = new TLRPC.Chat();
        channel.id = 1000;
        channel.title = "Town news";
        channel.broadcast = true;
        channel.creator = true;
        MessagesController controller = MessagesController.getInstance(0);
        controller.putChat(channel, false);
        SendMessagesHelper.getInstance(0).sendMessage("Ferry at 9 cancelled", -1000, null, null, false, null, null, null);
        openMain();
        waitFor(() -> preview().equals("Ferry at 9 cancelled") && controller.dialogMessage.get(-1000L).getId() > 0);
        Object sent = controller.dialogMessage.get(-1000L);
        java.util.Arrays.fill(UserConfig.getInstance(0).getDialogLoadOffsets(0), 0);
        controller.loadDialogs(0, 100, false);
        waitFor(() -> controller.dialogMessage.get(-1000L) != sent);
        AppStart.settle(500);
        assertEquals("Ferry at 9 cancelled", preview());
        step("longtap:" + firstRow(chatList()));
        View sheet = AppStart.reachable(activity).stream().filter(w -> AppStart.find(w, "Mute") != null).findFirst().get();
        assertTrue(android.graphics.Color.luminance(((android.widget.TextView) AppStart.find(sheet, "Mute")).getCurrentTextColor()) < 0.2f);
    }

    /** The creator's "Delete channel" of a channel listed by the server asks to delete the channel. */
    @Test
    public void channelDeletedFromTheSheetIsAskedOfAsAChannel() throws Exception {
        table("groups", "{\"groups\": {\"1000\": {\"id\": 1000, \"title\": \"Town news\", \"creator\": " + me.id
                + ", \"date\": 100, \"broadcast\": true, \"members\": [{\"userId\": " + me.id + "}]}}}");
        TLRPC.Chat channel = new TLRPC.Chat();
        channel.id = 1000;
        channel.title = "Town news";
        channel.broadcast = true;
        channel.creator = true;
        MessagesController controller = MessagesController.getInstance(0);
        controller.putChat(channel, false);
        SendMessagesHelper.getInstance(0).sendMessage("Ferry at 9 cancelled", -1000, null, null, false, null, null, null);
        openMain();
        waitFor(() -> controller.dialogMessage.get(-1000L) != null && controller.dialogMessage.get(-1000L).getId() > 0);
        java.util.Arrays.fill(UserConfig.getInstance(0).getDialogLoadOffsets(0), 0);
        controller.loadDialogs(0, 100, false);
        waitFor(() -> !controller.dialogsLoading.get(0));
        step("longtap:" + firstRow(chatList()));
        step("tap:Delete channel");
        assertTrue(shows("Delete the channel? All its posts will be lost for all its members."));
    }

    /** After a restart (the chat list read back from the device's store) the creator's "Delete channel" still asks to delete the channel. */
    @Test
    public void channelReadBackAfterARestartIsAskedOfAsAChannel() throws Exception {
        table("groups", "{\"groups\": {\"1000\": {\"id\": 1000, \"title\": \"Town news\", \"creator\": " + me.id
                + ", \"date\": 100, \"broadcast\": true, \"members\": [{\"userId\": " + me.id + "}]}}}");
        TLRPC.Chat channel = new TLRPC.Chat();
        channel.id = 1000;
        channel.title = "Town news";
        channel.broadcast = true;
        channel.creator = true;
        MessagesController controller = MessagesController.getInstance(0);
        controller.putChat(channel, false);
        SendMessagesHelper.getInstance(0).sendMessage("Ferry at 9 cancelled", -1000, null, null, false, null, null, null);
        openMain();
        waitFor(() -> controller.dialogMessage.get(-1000L) != null && controller.dialogMessage.get(-1000L).getId() > 0);
        AppStart.settle(1000);
        TLRPC.Dialog2 held = controller.dialogsDict.get(-1000L);
        controller.loadDialogs(0, 100, true);
        waitFor(() -> controller.dialogsDict.get(-1000L) != held);
        step("longtap:" + firstRow(chatList()));
        step("tap:Delete channel");
        assertTrue(shows("Delete the channel? All its posts will be lost for all its members."));
    }

    @Test
    public void muteFromTheSheetSendsOneRequest() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        server.on(TLRPC.UpdateNotifySettingsRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            requests.incrementAndGet();
            return new TLRPC.TL_boolTrue();
        });
        chatWithBob();
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Mute");
        waitFor(() -> requests.get() > 0 && MessagesController.getInstance(0).isDialogMuted(bob.id));
        AppStart.settle(1000);
        assertEquals(1, requests.get());
    }

    /**
     * A chat muted and set unread from its sheet is kept so by the server: the row shows the mark,
     * and a new device's list (nothing of it kept there) has the chat muted and marked.
     */
    @Test
    public void mutedAndUnreadChatStaysSoOnANewDevice() throws Exception {
        chatWithBob();
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Mute");
        step("longtap:" + firstRow(chatList()));
        step("tap:Mark as unread");
        waitFor(() -> ((DialogCell) chatList().getChildAt(0)).hasUnreadMark());
        AppStart.settle(1000);

        MessagesController controller = MessagesController.getInstance(0);
        controller.notificationsSettings.edit().clear().commit();
        controller.dialogsDict.get((long) bob.id).unread_mark = false;
        java.util.Arrays.fill(UserConfig.getInstance(0).getDialogLoadOffsets(0), 0);
        controller.loadDialogs(0, 100, false);
        waitFor(() -> controller.isDialogMuted(bob.id) && controller.dialogsDict.get((long) bob.id).unread_mark);
    }

    /** A group "Hikers" of the creator's with me and Bob, my message in it (its chat in my list). */
    private void hikers(int creator) {
        table("groups", "{\"groups\": {\"1000\": {\"id\": 1000, \"title\": \"Hikers\", \"creator\": " + creator
                + ", \"date\": 100, \"members\": [{\"userId\": " + me.id + "}, {\"userId\": " + bob.id + "}]}}}");
        TLRPC.Chat group = new TLRPC.Chat();
        group.id = 1000;
        group.title = "Hikers";
        group.megagroup = true;
        group.creator = creator == me.id;
        MessagesController.getInstance(0).putChat(group, false);
        SendMessagesHelper.getInstance(0).sendMessage("Trail map", -1000, null, null, false, null, null, null);
    }

    private boolean inHikers(int userId) {
        synchronized (server.store()) {
            return server.store().groups.groups.get(1000).members.stream().anyMatch(m -> m.userId == userId);
        }
    }

    /** A member's Delete of a group's chat (its confirm says she leaves) leaves the group, and the row stays gone. */
    @Test
    public void groupChatDeletedByAMemberLeavesItAndStaysGone() throws Exception {
        hikers(bob.id);
        openMain();
        MessagesController controller = MessagesController.getInstance(0);
        waitFor(() -> controller.dialogMessage.get(-1000L) != null && controller.dialogMessage.get(-1000L).getId() > 0);
        step("longtap:" + firstRow(chatList()));
        step("tap:Delete");
        assertTrue(shows("Leave the group and delete it from your chats?"));
        // the updates' thread is busy until the leave is answered, so what the server pushes comes after it
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        Utilities.stageQueue.postRunnable(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        step("tap:Delete");
        waitFor(() -> !inHikers(me.id));
        AppStart.settle(1000);
        busy.countDown();
        AppStart.settle(1500);
        assertNull(controller.dialogsDict.get(-1000L));
    }

    /** The creator's Delete asks her to hand the group over first, as "Delete and leave" does; she stays its owner. */
    @Test
    public void groupChatDeletedByItsCreatorAsksToHandItOver() throws Exception {
        hikers(me.id);
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Delete");
        assertTrue(shows("Choose a new owner before you leave."));
        step("tap:Hand over");
        ChatMembersFragment members = waitForScreen(ChatMembersFragment.class);
        waitFor(() -> AppStart.find(members.getFragmentView(), "Bob") != null);
        assertTrue(inHikers(me.id));
    }

    /** The creator's "Disband group" in the chat's sheet, confirmed, disbands the group (not a leave, which she may not) and its row goes. */
    @Test
    public void groupDisbandedFromTheSheetByItsCreatorIsGone() throws Exception {
        hikers(me.id);
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Disband group");
        assertTrue(shows("Disband the group? It will be gone for all its members."));
        step("tap:OK");
        waitFor(() -> {
            synchronized (server.store()) {
                return !server.store().groups.groups.containsKey(1000);
            }
        });
        waitFor(() -> MessagesController.getInstance(0).dialogsDict.get(-1000L) == null);
    }

    /** The chat's sheet closes once Leave or Delete is confirmed. */
    @Test
    public void sheetClosesOnceLeaveOrDeleteIsConfirmed() throws Exception {
        hikers(bob.id);
        openMain();
        step("longtap:" + firstRow(chatList()));
        step("tap:Leave group");
        step("tap:OK");
        waitFor(() -> !shows("Mute"));
        chatWithBob();
        step("longtap:" + firstRow(chatList()));
        step("tap:Delete");
        step("tap:Delete");
        waitFor(() -> !shows("Mute"));
    }

    /** The messages in Bob's box on the server (his copy of our chat, his only one). */
    private int bobsMessages() {
        synchronized (server.store()) {
            Object messages = server.store().messages;
            Object box = messages == null ? null : ((java.util.Map<?, ?>) field(messages, messages.getClass(), "boxes")).get(bob.id);
            return box == null ? 0 : ((java.util.Map<?, ?>) field(box, box.getClass(), "messages")).size();
        }
    }

    /** Delete with "Also delete for the other person" ticked deletes Bob's copy of the chat on the server too. */
    @Test
    public void chatDeletedAlsoForTheOtherPersonIsGoneFromHisBox() throws Exception {
        chatWithBob();
        openMain();
        waitFor(() -> bobsMessages() == 1);
        step("longtap:" + firstRow(chatList()));
        step("tap:Delete");
        step("tap:Also delete for the other person");
        step("tap:Delete");
        waitFor(() -> MessagesController.getInstance(0).dialogsDict.get((long) bob.id) == null);
        waitFor(() -> bobsMessages() == 0);
    }

    /** Under the chat list's last row (its count) the list is white, not the wallet's colour behind the pages. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chatListIsWhiteBelowItsLastRow() throws Exception {
        chatWithBob();
        openMain();
        View screen = main.getFragmentView();
        waitFor(() -> AppStart.find(screen, "1 chat") != null);
        View count = AppStart.find(screen, "1 chat");
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        int[] origin = new int[2];
        count.getLocationInWindow(at);
        screen.getLocationInWindow(origin);
        assertEquals(0xffffffff, drawn.getPixel(at[0] - origin[0] + count.getWidth() / 2, at[1] - origin[1] + count.getHeight() + 20));
    }

    /** Back on Chats from Contacts, the first of a screenful of chats lies whole below the stories strip (the list's top). */
    @Test
    public void firstChatShowsBelowTheStripBackFromContacts() throws Exception {
        for (String name : new String[] {"Cy", "Dan", "Eve", "Fay"}) {
            TLRPC.User user = new TLRPC.TL_user();
            user.id = addUser(name).id;
            MessagesController.getInstance(0).putUser(user, false);
            SendMessagesHelper.getInstance(0).sendMessage("Hi", user.id, null, null, false, null, null, null);
        }
        openMain();
        waitFor(() -> shows("My story") && MessagesController.getInstance(0).getDialogs(0).size() == 4);
        step("tap:Contact");
        step("tap:Chats");
        assertTrue(chatList().getChildAt(0).getTop() >= chatList().getPaddingTop());
    }

    @Test
    public void addFriendButtonOnTheContactsTabOpensAddContact() throws Exception {
        openMain();
        step("tap:Contact");
        ContactsView contacts = (ContactsView) field(main, MainActivity_V2.class, "contactsPage");
        View button = (View) field(contacts, ContactsView.class, "addFriendContainer");
        waitFor(() -> button.isShown());
        touch(button);
        waitForScreen(AddContactActivity.class);
    }

    /** The Me page's data settings lead to the network diagnosis, and on to the invite code. */
    @Test
    public void networkDiagnosisOpensFromTheDataSettings() throws Exception {
        openMain();
        tap(((MainActionBarBuilder) field(main, MainActivity_V2.class, "actionBarMenu")).getLeftItem());
        step("scroll:Data settings");
        step("tap:Data settings");
        step("scroll:Network diagnosis");
        step("tap:Network diagnosis");
        step("tap:Invite code");
        waitForScreen(NetworkInviteCodeFragment.class);
    }

    /** The Chats tab's action bar icons, each tinted one colour, still draw apart: their placeholders carry their word in their shape. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chatsActionBarIconsDrawApart() throws Exception {
        openMain();
        ActionBarMenu menu = first(main.getActionBar(), ActionBarMenu.class);
        List<Bitmap> icons = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (item.isShown()) {
                Bitmap drawn = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                item.draw(new Canvas(drawn));
                for (Bitmap other : icons) {
                    assertFalse(drawn.sameAs(other));
                }
                icons.add(drawn);
            }
        }
        assertEquals(3, icons.size());
    }
}
