/*
 * Signs two accounts, Alice (3) and Bob (4), in to one StandInServer within the same Robolectric
 * process, then runs ShareToFragment end to end. setUp seeds a server user and session for each
 * account and writes matching per-account preferences. The test has Bob message Alice so that she
 * has a dialog with him. It then presents the share fragment on a LaunchActivity, taps Bob's row
 * and the Send button, and checks two things: that the callback got only Bob's dialog id, and that
 * the text the callback sends reaches Bob's client. waitFor idles the main looper between polls so
 * that posted work can run.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.common.RecyclerListView;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Forward / share to chats: Alice's share screen lists her dialogs; she ticks her chat
 * with Bob and taps Send, the screen hands the picked dialog to its caller, which sends the text
 * there, and Bob receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToFragmentTest {

    /**
     * Account slots for the two users; signIn also derives each one's preferences file name and
     * auth key id from them (1003 and 1004).
     */
    private static final int ALICE = 3;
    private static final int BOB = 4;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private int aliceId;
    private int bobId;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(ALICE, BOB);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        // Server ids come from incrementing lastUserId, so Alice, created first, gets the lower
        // id.
        aliceId = signIn(ALICE, "Alice", "15550001");
        bobId = signIn(BOB, "Bob", "15550002");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Creates the server user and session, stores the key in connections<account> preferences,
     * installs a self user in UserConfig and MessagesController, connects and refreshes; returns
     * the server id. For example, account 3 with "Alice" gets auth key 1003.
     */
    private int signIn(int account, String name, String phone) {
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            user.phone = phone;
            store.users.put(user.id, user);
            // Offsetting by the account number keeps the two sessions' keys apart: 1003 for Alice
            // and 1004 for Bob.
            session.authKeyId = 1000L + account;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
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

    /**
     * Each pass idles the main looper before testing the condition, so callbacks posted to the UI
     * thread run between checks; after 60 s it fails with the given label.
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

    /**
     * Depth-first search returning the first view of the type, checking the parent before its
     * children; with non-null text, only a TextView whose text equals it exactly matches. Returns
     * null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedChatGetsTheSharedText() throws Exception {
        MessagesController alice = MessagesController.getInstance(ALICE);
        MessagesController bob = MessagesController.getInstance(BOB);
        // A non-zero lastDateValue in each account's storage is taken as the sign that both are
        // ready before any message is sent.
        waitFor("both update states", () -> alice.getMessagesStorage().lastDateValue != 0 && bob.getMessagesStorage().lastDateValue != 0);
        // Alice's client learns Bob's name, so her dialog row can show "Bob" for find to match
        // later.
        TLRPC.User bobUser = new TLRPC.TL_user();
        bobUser.id = bobId;
        bobUser.first_name = "Bob";
        alice.putUser(bobUser, false);
        // Bob writes first so that Alice has a dialog with him for the share list to show.
        SendMessagesHelper.getInstance(BOB).sendMessage("Hi Alice", aliceId, null, null, false, null, null, null);
        waitFor("Alice's dialog with Bob", () -> alice.dialogsDict.containsKey((long) bobId));

        // setup() brings the activity to the resumed state so it can present fragments.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShareToFragment share = new ShareToFragment();
        share.setArguments(new Bundle());
        share.setCurrentAccount(ALICE);
        List<Long> picked = new ArrayList<>();
        // The callback receives the picked dialog ids; it records them and sends the text from
        // Alice to each one.
        share.setCallback(dialogs -> {
            picked.addAll(dialogs);
            for (long did : dialogs) {
                SendMessagesHelper.getInstance(ALICE).sendMessage("Look at this", did, null, null, false, null, null, null);
            }
        });
        assertTrue(activity.presentFragment(share));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerListView list = find(share.getFragmentView(), RecyclerListView.class, null);
        // The list is measured and laid out at 720×1280 so that its rows have real bounds for the
        // touch coordinates below.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = find(list, TextView.class, "Bob");
        assertNotNull("Bob's chat in the list", row);
        // The matched TextView sits inside the row, so climbing to the list's direct child gives
        // bounds in the list's own coordinates.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        long now = SystemClock.uptimeMillis();
        // Centre of the row in list coordinates; for example, a row with top 0 and height 100
        // gives y = 50.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at the same point, 50 ms apart, make a tap that selects Bob's dialog.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The "Send" label need not be the clickable view itself, so the search walks up to the
        // first ancestor with click listeners.
        View send = find(share.getFragmentView(), TextView.class, "Send");
        while (!send.hasOnClickListeners()) {
            send = (View) send.getParent();
        }
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one dialog, Bob's, must have been handed to the callback.
        assertEquals(List.of((long) bobId), picked);
        // The wait succeeds once Bob's client holds a message for its dialog with Alice and that
        // message's text is the shared one.
        waitFor("the shared text at Bob", () -> bob.dialogMessage.containsKey((long) aliceId)
                && "Look at this".equals(bob.dialogMessage.get((long) aliceId).messageOwner.message));
    }
}
