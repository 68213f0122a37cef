/*
 * Runs two accounts of the app in one process, Alice in slot 3 and Bob in slot 4, against a test
 * server whose state lives in a temporary file. setUp clears both slots, starts the server,
 * publishes its port and signs each account in. Signing in writes a user and a session straight
 * into the server's store, and the matching key into the app's preferences. openChat then shows a
 * chat on Alice's side inside a LaunchActivity. waitFor polls a condition while running the main
 * looper, so the app's posted work keeps going during the wait.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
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
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The chat screen: Alice opens her chat with Bob, types and sends a text, Bob receives it; Bob's
 * answer shows up in Alice's open chat and is marked read, which Bob hears of. A text to a user
 * the server does not know is shown as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final int ALICE = 3;
    private static final int BOB = 4;

    /**
     * Holds state.json, so each test starts the server on a fresh file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private int aliceId;
    private int bobId;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ALICE, BOB);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        // Published before signIn, which connects both accounts.
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        // Alice is signed in first, so she gets the lower user id.
        aliceId = signIn(ALICE, "Alice", "15550001");
        bobId = signIn(BOB, "Bob", "15550002");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private int signIn(int account, String name, String phone) {
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            // Takes the id after the highest one used so far; e.g. with lastUserId 0, Alice gets 1
            // and Bob 2.
            user.id = ++store.lastUserId;
            user.firstName = name;
            user.phone = phone;
            store.users.put(user.id, user);
            // Each account gets its own session: slot 3 gets key 1003 and slot 4 gets key 1004.
            session.authKeyId = 1000L + account;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // commit writes synchronously, so the key is in "connections3" or "connections4" before
        // connect runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User tlUser = new TLRPC.UserSelf();
        tlUser.id = user.id;
        tlUser.self = true;
        tlUser.first_name = name;
        UserConfig.getInstance(account).setCurrentUser(tlUser);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(tlUser, true);
        MessagesController.getInstance(account).refresh(true);
        return user.id;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The wait lasts sixty seconds in all. Each pass runs the main looper's queued tasks,
        // checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // The message names the condition that never held.
        throw new AssertionError("timed out waiting for " + what);
    }

    private static View findByDescription(View view, String description) {
        // A view without a description compares as the text "null". The search goes depth first
        // and returns the first match.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Alice's chat with a user, opened on the app's screen stack. */
    private ChatActivity openChat(int userId, String name) throws InterruptedException {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = userId;
        user.first_name = name;
        // Puts the peer into Alice's user cache, so the chat has a user to show even for an id the
        // server lacks.
        MessagesController.getInstance(ALICE).putUser(user, false);
        // Waits until Alice's storage holds a nonzero lastDateValue before the screen opens.
        waitFor("Alice's update state", () -> MessagesController.getInstance(ALICE).getMessagesStorage().lastDateValue != 0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        ChatActivity chat = new ChatActivity(args);
        // The account is set before presenting, so the chat works on Alice's account.
        chat.setCurrentAccount(ALICE);
        assertTrue(activity.presentFragment(chat));
        return chat;
    }

    private static void typeAndSend(ChatActivity chat, String text) {
        chat.chatActivityEnterView.getEditField().setText(text);
        // The send button is found by its "Send" content description.
        findByDescription(chat.getFragmentView(), "Send").performClick();
    }

    @Test
    public void typedTextReachesThePeerAndTheAnswerIsShownAndRead() throws Exception {
        MessagesController bob = MessagesController.getInstance(BOB);
        // Bob's update state is awaited too before Alice sends.
        waitFor("Bob's update state", () -> bob.getMessagesStorage().lastDateValue != 0);
        ChatActivity chat = openChat(bobId, "Bob");

        typeAndSend(chat, "Hello Bob");
        assertEquals("", chat.chatActivityEnterView.getEditField().getText().toString());
        waitFor("the message at Bob", () -> bob.dialogMessage.containsKey((long) aliceId));
        assertEquals("Hello Bob", bob.dialogMessage.get((long) aliceId).messageOwner.message);
        // A positive id is taken as the server's confirmation of the sent message.
        waitFor("the message sent in Alice's chat", () -> chat.messages.size() == 1 && chat.messages.get(0).getId() > 0);
        assertTrue(chat.messages.get(0).isOut());

        // Bob answers from his own account, so the text arrives in Alice's open chat as an
        // incoming message.
        SendMessagesHelper.getInstance(BOB).sendMessage("Hi Alice", aliceId, null, null, false, null, null, null);
        waitFor("the answer in Alice's chat", () -> chat.messages.size() == 2);
        MessageObject answer = chat.messages.get(1);
        assertEquals("Hi Alice", answer.messageOwner.message);
        // Bob's read-outbox maximum for Alice must reach the id of his last message. That happens
        // once Alice's open chat marks the answer read.
        waitFor("Bob told his answer was read", () -> {
            MessageObject sent = bob.dialogMessage.get((long) aliceId);
            Integer read = bob.dialogsReadOutboxMax.get((long) aliceId);
            return sent != null && sent.getId() > 0 && read != null && read >= sent.getId();
        });
    }

    @Test
    public void textToAUserTheServerDoesNotKnowIsShownFailed() throws Exception {
        // An id 100 above Bob's, for which no user was created in the store.
        ChatActivity chat = openChat(bobId + 100, "Nobody");

        typeAndSend(chat, "Anyone there?");
        waitFor("the message in the chat", () -> chat.messages.size() == 1);
        waitFor("the message failed", () -> chat.messages.get(0).isSendError());
    }
}
