/*
 * Runs the app's main screen against a StandInServer started for each test on a temporary state
 * file, with account 0 already signed in as Carol through a session stored both on the server and
 * in the "connections0" preferences. Private parts of the screen are reached by reflection through
 * field(), and waitFor() polls in 100 ms settles for up to a minute. Tests cover tabs and the "+"
 * menu, pinning via selection mode checked in the server's stored dialog, the action bar after
 * selection, the live-location bar, Discover settings, and secret chats between account 0 and a
 * second account 1 for Bob.
 */
package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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
import org.welnovel.host.AppStart;
import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ByteStream;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder;
import org.welnovel.ui.CreateGroupIntroFragment;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.main.DialogsView;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * On the main screen: its tabs and "+" menu, pinning a chat picked in the chat
 * list's selection (and the action bar after the selection), and the Discover tab's settings from
 * its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityV2Test {

    /**
     * A new folder per test, so the server's state.json never carries over from another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private Store.User carol;
    /**
     * Null until openMain() runs, which is why tearDown closes it only when set.
     */
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server's port is read back with getPort() and handed to the client through the
        // ConnectionsManager.PORT_PROPERTY system property.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        UserConfig.selectedAccount = 0;
        carol = user("Carol");
        Store.Session session = new Store.Session();
        // Every change to the store in this class is made inside synchronized (server.store()) and
        // ends with save(), so the running server never sees a half-written state.
        synchronized (server.store()) {
            // The same auth key id 5100 and key id 1 are written to the client's "connections0"
            // preferences below, so client and server name the same session for Carol.
            session.authKeyId = 5100L;
            session.keyId = 1;
            session.userId = carol.id;
            server.store().sessions.put(session.authKeyId, session);
            server.store().save();
        }
        // commit() writes synchronously, so the session values are stored before connect() runs
        // further down.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        // The local self user takes Carol's server id, so UserConfig, ConnectionsManager and
        // MessagesController all agree on account 0's user.
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = carol.id;
        self.self = true;
        self.first_name = "Carol";
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(carol.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
        AppStart.online();
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            AppStart.close(activity);
        }
        // Clearing and saving the current user keeps the next test from starting signed in as
        // Carol.
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    /**
     * Creates a server-side user whose id is the store's lastUserId plus one, e.g. 7 becomes 8 and
     * the user is stored under 8, so each call yields a new id.
     */
    private Store.User user(String name) {
        Store.User user = new Store.User();
        synchronized (server.store()) {
            user.id = ++server.store().lastUserId;
            user.firstName = name;
            server.store().users.put(user.id, user);
            server.store().save();
        }
        return user;
    }

    /**
     * Polls the condition, settling the app for 100 ms between tries, until it holds or 60 seconds
     * pass, then asserts it once more so a timeout fails the test on the final state.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static BaseFragment current() {
        return LaunchActivity.getActiveInstance();
    }

    /**
     * Searches the object's runtime class and then each superclass for a declared field of that
     * name, so a subclass field shadowing a superclass one wins. A name found nowhere, or a field
     * that cannot be read, fails the test with an AssertionError.
     */
    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Builds and sets up a LaunchActivity, keeps it for tearDown, and waits until the active
     * fragment is MainActivity_V2 with its view created.
     */
    private MainActivity_V2 openMain() {
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        return (MainActivity_V2) current();
    }

    /**
     * performClick() alone does not run posted work, so the app is settled for 300 ms afterwards.
     */
    private static void tap(View view) {
        view.performClick();
        AppStart.settle(300);
    }

    @Test
    public void tabsSwitchPagesAndThePlusMenuOpensNewGroup() {
        MainActivity_V2 main = openMain();
        BottomBar bar = (BottomBar) field(main, "bottomBar");
        MainActionBarBuilder menu = (MainActionBarBuilder) field(main, "actionBarMenu");

        tap(bar.getContactLayout());
        // The Contacts tab is checked through the action bar title containing the localized
        // "Contacts" string.
        assertTrue(main.getActionBar().getTitle().toString().contains(LocaleController.getString("Contacts", R.string.Contacts)));
        // Goes back to the chats tab before the "+" item is tapped.
        tap(bar.getChatLayout());
        tap(menu.getAddItem());
        // "New group" is looked up by its localized text inside the add item's popup content view.
        View newGroup = AppStart.find(menu.getAddItem().getPopupWindow().getContentView(),
                LocaleController.getString("NewGroup", R.string.NewGroup));
        tap(newGroup);
        waitFor(() -> current() instanceof CreateGroupIntroFragment);
    }

    @Test
    public void chatPickedInTheSelectionIsPinned() {
        // Bob is cached locally and sent a message so the chat list gets a row for him; it is the
        // only dialog this test creates, and the first row is taken to be his.
        Store.User bob = user("Bob");
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bob.id;
        tl.first_name = "Bob";
        MessagesController.getInstance(0).putUser(tl, false);
        SendMessagesHelper.getInstance(0).sendMessage("Hi Bob", bob.id, null, null, false, null, null, null);
        MainActivity_V2 main = openMain();
        DialogsView chats = (DialogsView) field(main, "chatsPage");
        RecyclerView list = chats.getRecyclerView();
        waitFor(() -> list.getChildCount() > 0);

        MainActionBarBuilder menu = (MainActionBarBuilder) field(main, "actionBarMenu");
        // The edit item turns on the chat list's selection mode, in which a tap selects the row
        // instead of opening it.
        tap(menu.getEditItem());
        assertTrue(chats.isSelectionMode());
        // The row is picked through touch events dispatched to the list.
        tapRow(list, list.getChildAt(0));
        tap(menu.getStickItem());
        // Success is judged on the server's stored dialog, not on the local list.
        waitFor(() -> pinnedOnServer(bob.id));
    }

    /** A pinned chat reads as pinned; a channel's chat (its flags carry the pts) does not. */
    @Test
    public void pinnedChatReadsAsPinnedAndAChannelsDoesNot() {
        TLRPC.TL_dialog pinned = new TLRPC.TL_dialog();
        pinned.pinned = true;
        // The channel dialog keeps pinned at its default and only has flags set to 1.
        TLRPC.TL_dialog channel = new TLRPC.TL_dialog();
        channel.flags = 1;
        assertTrue(DialogObject.isPinnedDialog(pinned));
        assertTrue(!DialogObject.isPinnedDialog(channel));
    }

    /** Leaving the chat list's selection gives the action bar back as it was. */
    @Test
    public void actionBarIsWholeAfterTheSelection() {
        MainActivity_V2 main = openMain();
        org.welnovel.ui.ActionBar.ActionBar bar = main.getActionBar();
        // The bar's background colour is captured before entering selection mode, so it can be
        // compared after leaving it.
        int background = ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor();
        MainActionBarBuilder menu = (MainActionBarBuilder) field(main, "actionBarMenu");
        DialogsView chats = (DialogsView) field(main, "chatsPage");
        tap(menu.getEditItem());
        assertTrue(chats.isSelectionMode());
        // The back press is what leaves selection mode here.
        activity.onBackPressed();
        AppStart.settle(300);
        assertTrue(!chats.isSelectionMode());
        assertEquals(background, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        // A back button may be absent entirely or merely hidden; both pass.
        assertTrue(bar.getBackButton() == null || !bar.getBackButton().isShown());
        assertEquals(LocaleController.getString("CustomChat", R.string.CustomChat), bar.getTitleTextView().getText().toString());
        // A title width at least its text width means the title is shown whole, not cut off.
        assertTrue(bar.getTitleTextView().isShown() && bar.getTitleTextView().getWidth() >= bar.getTitleTextView().getTextWidth());
    }

    /** The location bar comes up while a live location is shared and goes when the sharing ends. */
    @Test
    public void locationBarFollowsTheLiveLocationSharing() {
        MainActivity_V2 main = openMain();
        // The secondary context view starts hidden while nothing is being shared.
        assertEquals(View.GONE, main.getContextViewSecondary().getVisibility());
        TLRPC.TL_message message = new TLRPC.TL_message();
        // The sharing message is dated at the connection's current time.
        message.date = ConnectionsManager.getInstance(0).getCurrentTime();
        org.welnovel.messenger.LocationHelper.getInstance(0).addSharingLocation(1, 1, 900, message);
        AppStart.settle(300);
        assertEquals(View.VISIBLE, main.getContextViewSecondary().getVisibility());
        // Removing every sharing must hide the bar again.
        org.welnovel.messenger.LocationHelper.getInstance(0).removeAllLocationSharings();
        AppStart.settle(300);
        assertEquals(View.GONE, main.getContextViewSecondary().getVisibility());
    }

    @Test
    public void discoverySettingFromTheDiscoverTabIsSaved() {
        MainActivity_V2 main = openMain();
        BottomBar bar = (BottomBar) field(main, "bottomBar");
        MainActionBarBuilder menu = (MainActionBarBuilder) field(main, "actionBarMenu");
        // The settings item is tapped only after the Discover tab is selected.
        tap(bar.getDiscoveryLayout());
        tap(menu.getSettingItemAlt());
        waitFor(() -> current() instanceof DiscoverySettingActivity && current().getFragmentView() != null);
        DiscoverySettingActivity settings = (DiscoverySettingActivity) current();
        String moments = LocaleController.getString("Moments", R.string.Moments);
        waitFor(() -> AppStart.find(settings.getFragmentView(), moments) != null);
        // find() returns the label, so the row is tapped through the label's parent view.
        tap((View) AppStart.find(settings.getFragmentView(), moments).getParent());
        settings.finishFragment();
        // the server has taken the settings, and the switch is kept once it answered
        waitFor(() -> MessagesController.getInstance(0).getMainSettings().getBoolean("showUserMoment", false));
        synchronized (server.store()) {
            // The server store's profiles object is read by reflection; its "discovery" map must
            // hold an entry under Carol's id.
            assertNotNull(((java.util.Map<?, ?>) field(server.store().profiles, "discovery")).get(carol.id));
        }
    }

    /**
     * "+" -> "New secret chat" -> a contact -> OK asks the server; the contact's device
     * (account 1 here) accepts, both make the same key, and a message goes each way with its text.
     * A message written while the chat waits for the contact's device (offline then) reaches
     * it with its text once that device has caught up and accepted.
     * The chat opened from the list reads as read, in the list and as stored.
     */
    @Test
    public void secretChatFromThePlusMenuCarriesTextBothWays() {
        Store.User bob = user("Bob");
        synchronized (server.store()) {
            // Fresh contact data makes Carol and Bob each other's only contact, and a second
            // session 5200/1 is stored for Bob's device on account 1.
            server.store().contacts = new stubs.server.ContactHandlers.Data();
            server.store().contacts.contacts.put(carol.id, new java.util.ArrayList<>(java.util.List.of(bob.id)));
            server.store().contacts.contacts.put(bob.id, new java.util.ArrayList<>(java.util.List.of(carol.id)));
            Store.Session session = new Store.Session();
            session.authKeyId = 5200L;
            session.keyId = 1;
            session.userId = bob.id;
            server.store().sessions.put(session.authKeyId, session);
            server.store().save();
        }
        TLRPC.User bobSelf = new TLRPC.UserSelf();
        bobSelf.id = bob.id;
        bobSelf.self = true;
        bobSelf.first_name = "Bob";
        // Account 1 is set up as Bob with the same session keys in "connections1" as stored on the
        // server above.
        UserConfig.getInstance(1).setCurrentUser(bobSelf);
        RuntimeEnvironment.getApplication().getSharedPreferences("connections1", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", 5200L).putInt("keyId", 1).commit();
        ConnectionsManager.getInstance(1).setUserId(bob.id);
        ConnectionsManager.getInstance(1).connect();
        // Bob's device takes its update state, then goes offline while Carol starts the chat
        MessagesController bobSide = MessagesController.getInstance(1);
        bobSide.getDifference();
        // gettingDifference is read by reflection; the device goes offline only once its update
        // state has been fetched.
        waitFor(() -> !(Boolean) field(bobSide, "gettingDifference"));
        android.content.SharedPreferences bobSession = RuntimeEnvironment.getApplication().getSharedPreferences("connections1", Context.MODE_PRIVATE);
        ConnectionsManager.getInstance(1).cleanup();
        // cleanup() removes authKeyId from "connections1"; waiting for that shows the device is
        // fully offline.
        waitFor(() -> !bobSession.contains("authKeyId"));

        MainActivity_V2 main = openMain();
        // the contacts as the server has them now (an earlier test of the class may have loaded them)
        org.welnovel.messenger.ContactsController.getInstance(0).loadContacts(false, 0);
        MainActionBarBuilder menu = (MainActionBarBuilder) field(main, "actionBarMenu");
        tap(menu.getAddItem());
        tap(AppStart.find(menu.getAddItem().getPopupWindow().getContentView(),
                LocaleController.getString("NewSecretChat", R.string.NewSecretChat)));
        // The picker counts as ready only once Bob's row is shown, as contacts may arrive after
        // the screen opens.
        waitFor(() -> current() instanceof org.welnovel.ui.components.ContactsList.ContactsActivity
                && userRow(current().getFragmentView(), bob.id) != null);
        View row = userRow(current().getFragmentView(), bob.id);
        // userRow() returns only views whose parent is a RecyclerView, so this cast holds.
        tapRow((RecyclerView) row.getParent(), row);
        waitFor(() -> main.getVisibleDialog() instanceof org.welnovel.ui.ActionBar.AlertDialog2);
        ((org.welnovel.ui.ActionBar.AlertDialog2) main.getVisibleDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        MessagesController carolSide = MessagesController.getInstance(0);
        // A non-zero encrypted chat id for Bob shows the request reached the local state.
        waitFor(() -> carolSide.getEncryptedChatId(bob.id) != 0);
        int chatId = carolSide.getEncryptedChatId(bob.id);
        // The secret dialog id carries the chat id in the high 32 bits, e.g. chat id 3 gives 3 <<
        // 32 = 12884901888.
        long dialogId = ((long) chatId) << 32;
        // This message is sent while Bob's device is still offline and has not accepted.
        SendMessagesHelper.getInstance(0).sendMessage("Written while waiting", dialogId, null, null, false, null, null, null);
        AppStart.settle(1000);
        // Bob's device comes online again and catches up: it accepts the chat
        bobSession.edit().putLong("authKeyId", 5200L).putInt("keyId", 1).commit();
        ConnectionsManager.getInstance(1).setUserId(bob.id);
        ConnectionsManager.getInstance(1).connect();
        bobSide.getDifference();
        // Carol holding a non-empty key and Bob's chat becoming a TL_encryptedChat show both ends
        // finished the exchange; equal key hashes then show they made the same key.
        waitFor(() -> carolSide.getEncryptedChat(chatId).auth_key.length > 0);
        waitFor(() -> bobSide.getEncryptedChat(chatId) instanceof TLRPC.TL_encryptedChat);
        assertTrue(java.util.Arrays.equals(carolSide.getEncryptedChat(chatId).key_hash, bobSide.getEncryptedChat(chatId).key_hash));
        // The message written while waiting must reach Bob with its text once he has accepted.
        waitFor(() -> bobSide.dialogMessage.get(dialogId) != null && "Written while waiting".equals(bobSide.dialogMessage.get(dialogId).messageOwner.message));

        SendMessagesHelper.getInstance(0).sendMessage("Only for Bob", dialogId, null, null, false, null, null, null);
        waitFor(() -> bobSide.dialogMessage.get(dialogId) != null && "Only for Bob".equals(bobSide.dialogMessage.get(dialogId).messageOwner.message));
        // Account 1 sends on the same dialog id, since both ends share the chat id.
        SendMessagesHelper.getInstance(1).sendMessage("Only for Carol", dialogId, null, null, false, null, null, null);
        waitFor(() -> carolSide.dialogMessage.get(dialogId) != null && "Only for Carol".equals(carolSide.dialogMessage.get(dialogId).messageOwner.message));
        // Carol opens the chat from her list and reads it; her list and her stored counts drop it
        RecyclerView list = ((DialogsView) field(main, "chatsPage")).getRecyclerView();
        // Bob's one message is expected as Carol's only unread one, and its row must be on screen
        // before it can be tapped.
        waitFor(() -> carolSide.dialogsDict.get(dialogId).unread_count == 1 && dialogRow(list, dialogId) != null);
        tapRow(list, dialogRow(list, dialogId));
        waitFor(() -> current() instanceof org.welnovel.ui.ChatActivity);
        // Both the in-memory dialog and the stored secret unread count must drop to zero.
        waitFor(() -> carolSide.dialogsDict.get(dialogId).unread_count == 0 && carolSide.getMessagesStorage().getSecretUnreadCount() == 0);
        // Account 1 is shut down here because tearDown only handles account 0.
        ConnectionsManager.getInstance(1).cleanup();
        UserConfig.getInstance(1).setCurrentUser(null);
    }

    /** The relay answers a secret chat Carol asked for with a degenerate g^b (1): no key is made from it. */
    @Test
    public void secretChatTakesNoKeyFromADegenerateValue() {
        Store.User bob = user("Bob");
        TLRPC.User bobUser = new TLRPC.TL_user();
        bobUser.id = bob.id;
        // A one-element array lets the callback lambda hand back the started chat.
        TLRPC.EncryptedChat[] started = new TLRPC.EncryptedChat[1];
        org.welnovel.messenger.SecretChatHelper.getInstance(0).startSecretChat(null, bobUser, args -> started[0] = (TLRPC.EncryptedChat) args[0]);
        waitFor(() -> started[0] != null);
        // The accepted chat is built by hand with the started chat's id, Carol as admin and Bob as
        // participant, so it matches the chat Carol is waiting on.
        TLRPC.EncryptedChat accepted = new TLRPC.TL_encryptedChat();
        accepted.id = started[0].id;
        accepted.admin_id = carol.id;
        accepted.participant_id = bob.id;
        accepted.g_a_or_b = new byte[]{1};
        org.welnovel.messenger.SecretChatHelper.getInstance(0).processUpdateEncryption(accepted);
        TLRPC.EncryptedChat kept = MessagesController.getInstance(0).getEncryptedChat(started[0].id);
        // A null key and an empty key both count as no key made.
        assertTrue(kept.auth_key == null || kept.auth_key.length == 0);
    }

    /** The chat list's row of a dialog. */
    private static View dialogRow(RecyclerView list, long dialogId) {
        // Only the list's attached children are scanned, so a dialog scrolled out of view gives
        // null; callers retry through waitFor.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof org.welnovel.ui.Cells.DialogCell && ((org.welnovel.ui.Cells.DialogCell) row).getDialogId() == dialogId) {
                return row;
            }
        }
        return null;
    }

    /** The shown list row of a user (a picker's contact). */
    private static View userRow(View view, int userId) {
        // A match must be visible, a direct child of a RecyclerView and showing a TLRPC.User with
        // this id; otherwise children are searched depth-first.
        if (view instanceof org.welnovel.ui.ptcells.UserCell && view.getVisibility() == View.VISIBLE && view.getParent() instanceof RecyclerView
                && ((org.welnovel.ui.ptcells.UserCell) view).getUser() instanceof TLRPC.User
                && ((TLRPC.User) ((org.welnovel.ui.ptcells.UserCell) view).getUser()).id == userId) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = userRow(((ViewGroup) view).getChildAt(i), userId);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Whether the dialog with this user is pinned in the signed-in user's box on the server. */
    private boolean pinnedOnServer(int userId) {
        synchronized (server.store()) {
            Object messages = server.store().messages;
            // No messages object means nothing has been stored yet, so nothing can be pinned.
            if (messages == null) {
                return false;
            }
            // Boxes are keyed by user id; the dialogs map inside is keyed by a long peer id and
            // holds Base64 text.
            Object box = ((java.util.Map<?, ?>) field(messages, "boxes")).get(carol.id);
            // The (long) cast is needed because the map's keys are Long, and an Integer key never
            // equals a Long.
            String dialog = box == null ? null : (String) ((java.util.Map<?, ?>) field(box, "dialogs")).get((long) userId);
            // The text is Base64-decoded and parsed with TLRPC.readAny into a Dialog2, whose
            // pinned flag is the answer.
            return dialog != null && ((TLRPC.Dialog2) TLRPC.readAny(
                    new ByteStream(java.util.Base64.getDecoder().decode(dialog)), true)).pinned;
        }
    }

    /** A finger's tap on the list row. */
    private static void tapRow(RecyclerView list, View row) {
        // getLeft and getTop are relative to the list, the row's parent, so this is the row's
        // centre in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event comes 50 ms after the down at the same point, which reads as a tap rather
        // than a drag.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Obtained MotionEvents are recycled once dispatched.
        down.recycle();
        up.recycle();
        AppStart.settle(100);
    }
}
