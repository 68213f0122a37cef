/*
 * Checks the reward range page for one channel message. Setup seeds the server with an owner user
 * and a session, writes the matching keys into the current account's connections preferences and
 * signs that account in. The test presents SetRewardActivity with chatID 77 and messageId 5 and
 * takes the last three inputs in view order as the min field, the max field and confirm. It waits
 * for the coin list to set the min hint, checks that confirm stays off while min exceeds max and
 * turns on for a valid range, and after confirm checks that the server's rewards hold the message
 * key, the coin and the max.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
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
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The channel's owner sets the min/max reward of a message; the coin list comes from the
 * server, a min above the max keeps confirm off, a valid range is kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRewardActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * The account is whatever UserConfig.selectedAccount holds when the test object is built;
     * setup and teardown both use this one slot.
     */
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        // Forgets this account before seeding, so no earlier sign-in remains.
        org.welnovel.host.AppStart.forgetAccounts(account);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        Store store = server.store();
        Store.User user = new Store.User();
        Store.Session session = new Store.Session();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = "Owner";
            store.users.put(user.id, user);
            // Same ids as the ones written to the preferences below, so the app's saved key
            // matches this session.
            session.authKeyId = 5100L;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
        // The preferences name is built from the account number, so whichever slot is in use reads
        // its own keys; commit() writes them before connect() runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections" + account, Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = user.id;
        self.self = true;
        self.first_name = user.firstName;
        UserConfig.getInstance(account).setCurrentUser(self);
        ConnectionsManager.getInstance(account).setUserId(user.id);
        ConnectionsManager.getInstance(account).connect();
        MessagesController.getInstance(account).putUser(self, true);
    }

    @After
    public void tearDown() throws Exception {
        UserConfig.getInstance(account).setCurrentUser(null);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs the queued main-looper tasks and sleeps 20 ms between rounds for up to 60 seconds;
        // it never asserts, so callers assert afterwards.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void collect(View view, ArrayList<View> found) {
        // Every EditText or Button is taken as a leaf and any ViewGroup is walked child by child,
        // so the list follows view order and includes hidden views.
        if (view instanceof EditText || view instanceof Button) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void rangeIsCheckedAndSaved() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("chatID", 77);
        args.putInt("messageId", 5);
        SetRewardActivity fragment = new SetRewardActivity();
        fragment.setArguments(args);
        assertTrue(activity.presentFragment(fragment));

        ArrayList<View> views = new ArrayList<>();
        collect(fragment.getFragmentView(), views);
        // the currency row, the min row and the max row each hold an input; confirm is last
        EditText min = (EditText) views.get(views.size() - 3);
        EditText max = (EditText) views.get(views.size() - 2);
        Button confirm = (Button) views.get(views.size() - 1);
        // the first coin (BTC, 6 decimals) is preselected once the list arrives
        idleUntil(() -> "0.000001".contentEquals(String.valueOf(min.getHint())));
        // Asserted again because idleUntil does not fail on its own.
        assertEquals("0.000001", String.valueOf(min.getHint()));

        // With min 5 and max 3 the range is invalid, and confirm must be off after the text
        // changes alone, with no tap.
        min.setText("5");
        max.setText("3");
        assertFalse("min above max", confirm.isEnabled());
        // Raising max to 50 makes the range valid, which enables confirm.
        max.setText("50");
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // The page finishing is taken as the end of the save.
        idleUntil(() -> fragment.isFinishing());
        assertTrue(fragment.isFinishing());
        String saved;
        synchronized (server.store()) {
            // The rewards are turned into JSON under the store's lock, so the check need not know
            // their types.
            saved = new com.google.gson.Gson().toJson(server.store().rewards);
        }
        // The JSON must contain the key "77:5" built from chatID and messageId, the coin BTC and
        // the max 50; on failure the JSON is shown as the message.
        assertTrue(saved, saved.contains("\"77:5\"") && saved.contains("\"BTC\"") && saved.contains("\"50\""));
    }
}
