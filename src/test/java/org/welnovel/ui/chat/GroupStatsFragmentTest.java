package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.LaunchActivity;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * Job 49: a member opens a group's statistics and sees its member and admin counts as the server
 * keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupStatsFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(account);
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        UserConfig.getInstance(account).setCurrentUser(null);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    private Store.User user(String name) {
        Store store = server.store();
        Store.User user = new Store.User();
        synchronized (store) {
            user.id = ++store.lastUserId;
            user.firstName = name;
            store.users.put(user.id, user);
            store.save();
        }
        return user;
    }

    private void signIn(Store.User user) {
        Store store = server.store();
        Store.Session session = new Store.Session();
        synchronized (store) {
            session.authKeyId = 4000L;
            session.keyId = 1;
            session.userId = user.id;
            store.sessions.put(session.authKeyId, session);
            store.save();
        }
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

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static TextSettingsCell row(View view, String title) {
        if (view instanceof TextSettingsCell && title.contentEquals(((TextSettingsCell) view).getTextView().getText())) {
            return (TextSettingsCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextSettingsCell found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void statisticsShowTheGroupsMembersAndAdmins() throws Exception {
        Store.User alice = user("Alice");
        Store.User bob = user("Bob");
        signIn(alice);
        MessagesController controller = MessagesController.getInstance(account);
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bob.id;
        tl.first_name = bob.firstName;
        controller.putUser(tl, false);
        int[] created = new int[1];
        NotificationCenter.NotificationCenterDelegate delegate = (id, acc, args) -> created[0] = (Integer) args[0];
        NotificationCenter.getInstance(account).addObserver(delegate, NotificationCenter.chatDidCreated);
        ArrayList<Integer> picked = new ArrayList<>();
        picked.add(bob.id);
        controller.createChat("Book club", picked, new ArrayList<>(), null, 0, null, null, null, 0);
        idleUntil(() -> created[0] != 0);
        NotificationCenter.getInstance(account).removeObserver(delegate, NotificationCenter.chatDidCreated);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("chat_id", created[0]);
        GroupStatsFragment fragment = new GroupStatsFragment(args);
        activity.presentFragment(fragment);
        String members = LocaleController.getString("groupMemberCount", R.string.groupMemberCount);
        idleUntil(() -> {
            TextSettingsCell cell = row(fragment.getFragmentView(), members);
            return cell != null && "2".contentEquals(cell.getValueTextView().getText());
        });

        TextSettingsCell memberRow = row(fragment.getFragmentView(), members);
        assertNotNull(memberRow);
        assertEquals("2", memberRow.getValueTextView().getText().toString());
        TextSettingsCell adminRow = row(fragment.getFragmentView(), LocaleController.getString("groupAdminsCount", R.string.groupAdminsCount));
        assertEquals("1", adminRow.getValueTextView().getText().toString());
    }
}
