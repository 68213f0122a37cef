package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Two accounts of the app talk through the stand-in server: what one sends shows up in the
 * other's dialog list and history, and what is stored survives a new MessagesController.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesSendReceiveTest {

    /**
     * Account slots; they also fix the session key ids at 1003 and 1004.
     */
    private static final int ALICE = 3;
    private static final int BOB = 4;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * Server-side user ids of the two accounts, set in setUp and used as their private dialog ids.
     */
    private int aliceId;
    private int bobId;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ALICE, BOB);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        aliceId = signIn(ALICE, "Alice", "15550001");
        bobId = signIn(BOB, "Bob", "15550002");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * A user of the stand-in server with a session, and an account of the app signed in to it.
     */
    private int signIn(int account, String name, String phone) {
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            // The phone is set on the server's user and, below, on the app's user alike.
            user.phone = phone;
            store.users.put(user.id, user);
            // 1000 plus the account slot keeps the two sessions' keys apart; the same values go
            // into that account's preferences below.
            session.authKeyId = 1000L + account;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User tlUser = new TLRPC.UserSelf();
        tlUser.id = user.id;
        tlUser.self = true;
        tlUser.first_name = name;
        tlUser.phone = phone;
        UserConfig.getInstance(account).setCurrentUser(tlUser);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(tlUser, true);
        // Refreshing after connect starts loading state from the server; tests wait for a nonzero
        // lastDateValue as the sign it arrived.
        MessagesController.getInstance(account).refresh(true);
        return user.id;
    }

    /**
     * Idles the main looper before each check, polls every 20 ms and fails after 60 seconds with
     * the given description.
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
    public void textSentByOneAccountReachesTheOtherAndStaysStored() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        // A nonzero lastDateValue is taken as the sign that Bob's update state is in place before
        // anything is sent to him.
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);

        // sendMessage takes only Bob's id, so his user is cached on Alice's side first.
        MessagesController.getInstance(ALICE).putUser(bobUser(), false);
        SendMessagesHelper.getInstance(ALICE).sendMessage("Hello Bob", bobId, null, null, false, null, null, null);

        // A private dialog is keyed by the other user's id, so Alice's message lands under aliceId
        // at Bob.
        waitFor("the message in Bob's dialog list", () -> bob.dialogMessage.containsKey((long) aliceId));
        ArrayList<TLRPC.Dialog2> dialogs = bob.getDialogs(0);
        assertEquals(1, dialogs.size());
        assertEquals(aliceId, dialogs.get(0).id);
        assertEquals(1, dialogs.get(0).unread_count);
        assertEquals("Hello Bob", bob.dialogMessage.get((long) aliceId).messageText.toString());
        assertFalse(bob.dialogMessage.get((long) aliceId).isOut());
        // The stored history is polled on its own rather than assumed from the in-memory row.
        waitFor("the message in Bob's stored history", () -> !bob.getMessagesStorage().getMessages(aliceId, 20, 0).messages.isEmpty());
        assertEquals("Hello Bob", bob.getMessagesStorage().getMessages(aliceId, 20, 0).messages.get(0).message);

        MessagesController alice = MessagesController.getInstance(ALICE);
        // Alice's own copy is checked only once it has its positive, server-given id.
        waitFor("Alice's message to get its server id", () -> alice.dialogMessage.containsKey((long) bobId) && alice.dialogMessage.get((long) bobId).getId() > 0);
        assertTrue(alice.dialogMessage.get((long) bobId).isOut());

        // A new controller for the same account starts with nothing in memory, so what it shows
        // has to come from storage.
        MessagesController restarted = new MessagesController(BOB);
        restarted.loadDialogs(0, 100, true);
        waitFor("the stored dialogs", () -> !restarted.getDialogs(0).isEmpty());
        assertEquals(aliceId, restarted.getDialogs(0).get(0).id);
        assertNotNull(restarted.getUser(aliceId));
        assertEquals("Hello Bob", restarted.dialogMessage.get((long) aliceId).messageOwner.message);

        // An update Bob never got (his pts one behind): the next push leaves a gap, and the
        // difference brings both messages, the one he has once only.
        Utilities.stageQueue.postRunnable(() -> bob.getMessagesStorage().lastPtsValue--);
        SendMessagesHelper.getInstance(ALICE).sendMessage("Second", bobId, null, null, false, null, null, null);
        waitFor("the second message at Bob", () -> "Second".equals(bob.dialogMessage.get((long) aliceId).messageOwner.message));
        // Two stored messages, not three: the difference repeats the first message, yet it is
        // stored once.
        waitFor("both messages stored at Bob", () -> bob.getMessagesStorage().getMessages(aliceId, 20, 0).messages.size() == 2);
        // The difference has finished by the time both messages are stored.
        assertFalse(bob.gettingDifference);
    }

    /**
     * Bob misses the update of a group Alice makes with him and Carol (his pts one behind): the
     * difference brings the group, which his list then shows by its title, and Carol, whom its
     * service message names.
     */
    @Test
    public void groupFirstMetInTheDifferenceComesWithItsTitleAndTheUsersItNames() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);
        Store.User carol = new Store.User();
        synchronized (server.store()) {
            carol.id = ++server.store().lastUserId;
            carol.firstName = "Carol";
            server.store().users.put(carol.id, carol);
        }
        MessagesController alice = MessagesController.getInstance(ALICE);
        alice.putUser(bobUser(), false);
        TLRPC.User carolUser = new TLRPC.TL_user();
        carolUser.id = carol.id;
        carolUser.first_name = "Carol";
        alice.putUser(carolUser, false);
        // Bob's pts is wound back before the group exists, so its creation reaches him through the
        // difference.
        Utilities.stageQueue.postRunnable(() -> bob.getMessagesStorage().lastPtsValue--);
        alice.createChat("Hikers", new ArrayList<>(java.util.List.of(bobId, carol.id)), new ArrayList<>(), null, 0, null, null, null, 0);

        // Group rows have negative ids, the chat id negated, which is why getChat takes -groupId.
        waitFor("the group's row at Bob", () -> bob.getDialogs(0).size() == 1 && bob.getDialogs(0).get(0).id < 0);
        long groupId = bob.getDialogs(0).get(0).id;
        waitFor("the group known at Bob", () -> bob.getChat((int) -groupId) != null);
        assertEquals("Hikers", bob.getChat((int) -groupId).title);
        // Carol was never put into Bob's cache, so finding her there shows the difference brought
        // her.
        assertNotNull(bob.getUser(carol.id));
    }

    /**
     * Alice disbands a group Bob has a row of while his app missed an update (his pts one
     * behind, as a kept device's that was offline): the difference brings him the notice that he is let
     * go, and his row goes.
     */
    @Test
    public void disbandedGroupsRowGoesFromAMembersApp() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);
        MessagesController alice = MessagesController.getInstance(ALICE);
        alice.putUser(bobUser(), false);
        alice.createChat("Hikers", new ArrayList<>(java.util.List.of(bobId)), new ArrayList<>(), null, 0, null, null, null, 0);
        waitFor("the group's row at Bob", () -> bob.getDialogs(0).size() == 1 && bob.getDialogs(0).get(0).id < 0);
        long groupId = bob.getDialogs(0).get(0).id;
        // Wound back only after the row exists, so the creation arrives normally and only the
        // disbanding comes through the difference.
        Utilities.stageQueue.postRunnable(() -> bob.getMessagesStorage().lastPtsValue--);
        alice.deleteChat((int) -groupId);
        waitFor("the group's row gone at Bob", () -> !bob.dialogsDict.containsKey(groupId));
    }

    /**
     * Alice removes Bob from a group ("Remove from the group" in Restrictions): his row goes, and
     * the dialog list from the server (a new device's) has none of it either.
     */
    @Test
    public void removedMembersRowStaysGoneInTheServersList() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);
        MessagesController alice = MessagesController.getInstance(ALICE);
        alice.putUser(bobUser(), false);
        alice.createChat("Hikers", new ArrayList<>(java.util.List.of(bobId)), new ArrayList<>(), null, 0, null, null, null, 0);
        waitFor("the group's row at Bob", () -> bob.getDialogs(0).size() == 1 && bob.getDialogs(0).get(0).id < 0);
        long groupId = bob.getDialogs(0).get(0).id;
        TLRPC.ChatBannedRights rights = new TLRPC.ChatBannedRights();
        // Banning view_messages is what removes Bob from the group.
        rights.view_messages = true;
        alice.setParticipantBannedRole((int) -groupId, bobUser(), rights, null, null);
        waitFor("the group's row gone at Bob", () -> !bob.dialogsDict.containsKey(groupId));
        // Zeroing the saved load offsets makes the next loadDialogs start from the top, as a
        // device with no list would.
        java.util.Arrays.fill(UserConfig.getInstance(BOB).getDialogLoadOffsets(0), 0);
        bob.loadDialogs(0, 100, false);
        // dialogsLoading for folder 0 turns false once the server's list has been handled.
        waitFor("the server's list at Bob", () -> !bob.dialogsLoading.get(0));
        assertFalse(bob.dialogsDict.containsKey(groupId));
    }

    /** A group's row whose last line removes Carol names her after a restart (the stored list loads her). */
    @Test
    public void storedRowLoadsTheUserItsLastLineRemoves() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);
        MessagesController alice = MessagesController.getInstance(ALICE);
        TLRPC.User carol = new TLRPC.TL_user();
        synchronized (server.store()) {
            Store.User user = new Store.User();
            // One chained assignment gives the server's user and the app's user the same new id.
            carol.id = user.id = ++server.store().lastUserId;
            carol.first_name = user.firstName = "Carol";
            server.store().users.put(user.id, user);
        }
        alice.putUser(bobUser(), false);
        alice.putUser(carol, false);
        alice.createChat("Hikers", new ArrayList<>(java.util.List.of(bobId, carol.id)), new ArrayList<>(), null, 0, null, null, null, 0);
        waitFor("the group's row at Bob", () -> bob.getDialogs(0).size() == 1 && bob.getDialogs(0).get(0).id < 0);
        long groupId = bob.getDialogs(0).get(0).id;
        // Removing Carol makes her removal the group's last message, the line the restarted row
        // must name.
        alice.deleteUserFromChat((int) -groupId, carol, null);
        // Reads only the group's latest stored message and looks for an action naming Carol.
        waitFor("the removal stored at Bob", () -> bob.getMessagesStorage().getMessages(groupId, 1, 0).messages.stream()
                .anyMatch(message -> message.action != null && message.action.user_id == carol.id));
        // The restarted controller never cached Carol, so finding her shows loadDialogs loaded the
        // user its last message names.
        MessagesController restarted = new MessagesController(BOB);
        restarted.loadDialogs(0, 100, true);
        waitFor("the stored dialogs", () -> !restarted.getDialogs(0).isEmpty());
        assertNotNull(restarted.getUser(carol.id));
    }

    /** Alice deletes her chat's last message: its row reads the one before, also read back from storage. */
    @Test
    public void rowReadsThePreviousMessageAfterTheLastOneIsDeleted() throws Exception {
        MessagesController alice = MessagesController.getInstance(ALICE);
        alice.putUser(bobUser(), false);
        SendMessagesHelper.getInstance(ALICE).sendMessage("Schedule at 9", bobId, null, null, false, null, null, null);
        waitFor("the first message sent", () -> alice.dialogMessage.containsKey((long) bobId) && alice.dialogMessage.get((long) bobId).getId() > 0);
        SendMessagesHelper.getInstance(ALICE).sendMessage("Wear gloves", bobId, null, null, false, null, null, null);
        waitFor("the second message sent", () -> "Wear gloves".equals(alice.dialogMessage.get((long) bobId).messageOwner.message)
                && alice.dialogMessage.get((long) bobId).getId() > 0);

        // Deletes the dialog's current last message by its server id.
        alice.deleteMessages(new ArrayList<>(java.util.List.of(alice.dialogMessage.get((long) bobId).getId())), null, null, 0, false);
        waitFor("the row's previous message", () -> alice.dialogMessage.containsKey((long) bobId)
                && "Schedule at 9".equals(alice.dialogMessage.get((long) bobId).messageOwner.message));

        // A fresh controller reads the row back from storage, showing the previous message was
        // stored as the row's line too.
        MessagesController restarted = new MessagesController(ALICE);
        restarted.loadDialogs(0, 100, true);
        waitFor("the stored dialogs", () -> !restarted.getDialogs(0).isEmpty());
        assertNotNull(restarted.dialogMessage.get((long) bobId));
        assertEquals("Schedule at 9", restarted.dialogMessage.get((long) bobId).messageOwner.message);
    }

    /** A sticker of a set goes by its id, with no upload: Bob gets the set's own document, a sticker. */
    @Test
    public void stickerOfASetGoesAsTheSetsDocument() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);
        MessagesController.getInstance(ALICE).putUser(bobUser(), false);
        TLRPC.TL_getStickerSet req = new TLRPC.TL_getStickerSet();
        req.stickerset = new TLRPC.TL_inputStickerSet();
        req.stickerset.short_name = "dogs";
        TLRPC.StickerSetCovered[] set = new TLRPC.StickerSetCovered[1];
        // Fetched directly through ConnectionsManager; the one-slot array holds the answer because
        // the lambda cannot assign a local.
        ConnectionsManager.getInstance(ALICE).sendRequest(req, (response, error) -> set[0] = (TLRPC.StickerSetCovered) response);
        waitFor("the set", () -> set[0] != null);

        // The set's second document is sent as it is, with no upload.
        SendMessagesHelper.getInstance(ALICE).sendSticker(set[0].documents.get(1), bobId, null);
        waitFor("the sticker at Bob", () -> bob.dialogMessage.containsKey((long) aliceId));
        // Bob's message carries the same document id as the set's, so the sticker went by id.
        assertEquals(set[0].documents.get(1).id, bob.dialogMessage.get((long) aliceId).getDocument().id);
        assertTrue(bob.dialogMessage.get((long) aliceId).isSticker());
    }

    /** A channel's message goes from storage; a message of the same id in another chat stays. */
    @Test
    public void deletingAChannelsMessageLeavesTheSameIdInAnotherChat() throws Exception {
        // Works on Alice's storage alone; no request goes to the server.
        MessagesStorage storage = MessagesStorage.getInstance(ALICE);
        TLRPC.Message2 inChat = new TLRPC.TL_message();
        // Both messages share id 900000; only their peers differ, Bob's chat and channel 777 with
        // dialog -777.
        inChat.id = 900000;
        inChat.dialog_id = bobId;
        inChat.to_id = new TLRPC.TL_peerUser();
        inChat.to_id.user_id = bobId;
        inChat.message = "In Bob's chat";
        TLRPC.Message2 inChannel = new TLRPC.TL_message();
        inChannel.id = 900000;
        inChannel.dialog_id = -777;
        inChannel.to_id = new TLRPC.PeerChannel();
        inChannel.to_id.channel_id = 777;
        inChannel.message = "In the channel";
        storage.putMessages(new ArrayList<>(java.util.List.of(inChat, inChannel)), false, true, false, 0);
        // The channel id 777 limits the deletion to that channel's message.
        storage.markMessagesAsDeleted(new ArrayList<>(java.util.List.of(900000)), 777);
        waitFor("the channel's message gone", () -> storage.getMessages(-777, 20, 0).messages.isEmpty());
        // Bob's chat still holds its one message with the same id.
        assertEquals(1, storage.getMessages(bobId, 20, 0).messages.size());
    }

    /**
     * A fresh user object on each call, holding only Bob's id and first name.
     */
    private TLRPC.User bobUser() {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = bobId;
        user.first_name = "Bob";
        return user;
    }
}
