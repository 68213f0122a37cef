/*
 * Robolectric tests that drive the main screen's Contacts tab against a server started fresh for
 * each test, with its state file in a temporary folder. setUp creates Carol and Bob, registers a
 * session for Carol on the server and writes the same key ids into the app's connection
 * preferences. It then sets Carol as the current user and connects. Each test seeds the store's
 * tables from JSON, opens LaunchActivity through openContacts, drives it with taps, swipes and
 * touch presses, and polls the store or the views with waitFor. tearDown finishes the open
 * screens, closes the activity, signs out, stops the connection and closes the server, in that
 * order.
 */
package org.welnovel.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowDialog;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.Contact.ChannelListFragment;
import org.welnovel.ui.Contact.GroupChannelFragment;
import org.welnovel.ui.Contact.NewFriendsFragment;
import org.welnovel.ui.Contact.RecommendFriendFragment;
import org.welnovel.ui.EditNoteFragment;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.bottombar.BottomBar;
import org.welnovel.ui.myviews.slidelayout.SlideLayout;
import org.welnovel.ui.ptactivities.MainActivity_V2;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * From the main screen's Contacts tab: a note kept on a contact
 * (long press, Edit note), a friend request accepted on New friends, the recommended friends of the
 * add-contact page, leaving a group on Group chats and a channel on Channels, the channel list
 * shown from the list Group chats kept, a contact's profile from their chat's title and the reward
 * range of a channel's post set by its owner.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsViewTest {

    /**
     * A new folder for each test, so no state file carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and closed in tearDown; its store() object is the lock held around every
     * read or write of its tables.
     */
    private StandInServer server;
    /**
     * Carol is the signed-in user in every test.
     */
    private Store.User carol;
    private Store.User bob;
    /**
     * Set only by openContacts; tearDown closes it only when it was set, and press needs it for
     * its window.
     */
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        // The port the server reports is passed to ConnectionsManager through its system property,
        // so the app connects to this server.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
        AppStart.forgetAccounts(0);
        // Clears the ContactsController slot for account 0, so no instance left from an earlier
        // test is reused.
        java.lang.reflect.Field contacts = ContactsController.class.getDeclaredField("INSTANCES");
        contacts.setAccessible(true);
        ((Object[]) contacts.get(null))[0] = null;
        UserConfig.selectedAccount = 0;
        // Ids come from lastUserId in order, so Carol's id is one less than Bob's.
        carol = user("Carol");
        bob = user("Bob");
        // The session maps its auth key id to Carol on the server; the same authKeyId and keyId
        // are written to the "connections0" preferences so the client presents a key the server
        // knows.
        Store.Session session = new Store.Session();
        synchronized (server.store()) {
            session.authKeyId = 5200L;
            session.keyId = 1;
            session.userId = carol.id;
            server.store().sessions.put(session.authKeyId, session);
            server.store().save();
        }
        // commit writes synchronously, so the key is stored before connect runs below.
        RuntimeEnvironment.getApplication().getSharedPreferences("connections0", Context.MODE_PRIVATE).edit()
                .putLong("authKeyId", session.authKeyId).putInt("keyId", session.keyId).commit();
        TLRPC.User self = new TLRPC.UserSelf();
        self.id = carol.id;
        self.self = true;
        self.first_name = "Carol";
        // The current user is set and saved, ConnectionsManager gets Carol's id before connect,
        // and putUser caches the same object in MessagesController.
        UserConfig.getInstance(0).setCurrentUser(self);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).setUserId(carol.id);
        ConnectionsManager.getInstance(0).connect();
        MessagesController.getInstance(0).putUser(self, true);
        AppStart.online();
    }

    @After
    public void tearDown() throws Exception {
        // the screens opened go, so none of them hears the next test's notifications
        for (int i = 0; i < 20 && current() != null; i++) {
            current().finishFragment(false);
        }
        if (activity != null) {
            AppStart.close(activity);
        }
        // Clears the current user, then cleans up the connection before closing the server it was
        // talking to.
        UserConfig.getInstance(0).setCurrentUser(null);
        UserConfig.getInstance(0).saveConfig(false);
        ConnectionsManager.getInstance(0).cleanup();
        server.close();
    }

    /**
     * Takes the next id from lastUserId under the store's lock, adds the user to the users map and
     * saves; the returned object is the same one the map holds.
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

    /** Fills one of the stand-in's tables (a Store field) from JSON, as its state file holds it. */
    private void seed(String table, String json) throws Exception {
        // The table must be a public field of Store; Gson builds an object of that field's
        // declared type from the JSON, and this replaces the whole table rather than merging into
        // it.
        java.lang.reflect.Field field = Store.class.getField(table);
        synchronized (server.store()) {
            field.set(server.store(), new com.google.gson.Gson().fromJson(json, field.getType()));
            server.store().save();
        }
    }

    /** Bob's channel "News", Carol a member. */
    private void seedNewsChannel() throws Exception {
        // Channel 1000 is marked broadcast, has Bob as creator and has two members, so Carol's
        // leaving it drops the member count to one.
        seed("groups", "{\"groups\":{\"1000\":{\"id\":1000,\"title\":\"News\",\"creator\":" + bob.id
                + ",\"date\":100,\"broadcast\":true,\"members\":[{\"userId\":" + bob.id + "},{\"userId\":" + carol.id + "}]}}}");
    }

    /** A field of an object whose class the test can't name (the stand-in's tables, the screens' views). */
    private static Object field(Object owner, String name) {
        // Walks from the runtime class up through its superclasses, so private fields declared in
        // a parent class are found too; reaching the top without a match fails the test, naming
        // the field.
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

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 60 s, settling 100 ms between checks; the condition is checked once more
        // at the end, so a timeout fails the assertion. Example: a condition first true on its
        // third check returns after about 200 ms of settling.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppStart.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static BaseFragment current() {
        // The fragment LaunchActivity reports as active; tearDown allows for it being null.
        return LaunchActivity.getActiveInstance();
    }

    private static View shown(View root, String what) {
        // Waits until the view matching the text is found, then finds it again to return it.
        waitFor(() -> AppStart.find(root, what) != null);
        return AppStart.find(root, what);
    }

    /** Taps the view or the nearest view around it that takes taps. */
    private static void tap(View view) {
        // Climbs while the view has neither a click listener nor the clickable flag; at the root
        // of the tree it stops and clicks whatever it reached. The 300 ms settle lets the click's
        // effects run.
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.settle(300);
    }

    /** The main screen's Contacts tab. */
    private View openContacts() {
        // Builds the activity and runs it through its setup lifecycle; the field keeps it for
        // press and for tearDown.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(() -> current() instanceof MainActivity_V2 && current().getFragmentView() != null);
        MainActivity_V2 main = (MainActivity_V2) current();
        // bottomBar and contactsPage are private fields of MainActivity_V2, read with field().
        tap(((BottomBar) field(main, "bottomBar")).getContactLayout());
        return (View) field(main, "contactsPage");
    }

    /**
     * Depth-first search in child index order that returns the first EditText found, or null if
     * there is none.
     */
    private static EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Swipes the list row holding the view open (the frames its scroll runs in) and taps its action. */
    private static void swipeOpenAndTap(View inRow, String action) {
        // The view must sit inside a SlideLayout; the loop climbs to the nearest one.
        while (!(inRow instanceof SlideLayout)) {
            inRow = (View) inRow.getParent();
        }
        SlideLayout row = (SlideLayout) inRow;
        View item = AppStart.find(row, action);
        // The action's clickable ancestor is what gets tapped, and that ancestor's parent's
        // measured width is how far the row must scroll to reveal it.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        int menuWidth = ((View) item.getParent()).getMeasuredWidth();
        row.open();
        // computeScroll advances the row's scroll on each poll. The row counts as open within 2 px
        // of the menu width (for a width of 240, a scrollX of 238 is enough). The menuWidth > 0
        // check stops an unmeasured menu from passing at scrollX 0.
        waitFor(() -> {
            row.computeScroll();
            return menuWidth > 0 && row.getScrollX() >= menuWidth - 2;
        });
        tap(item);
    }

    @Test
    public void noteEditedFromAContactsLongPressIsKept() throws Exception {
        // The contacts table maps a user id, written as a string key, to that user's list of
        // contact ids; here Carol has Bob.
        seed("contacts", "{\"contacts\":{\"" + carol.id + "\":[" + bob.id + "]}}");
        View page = openContacts();
        View row = shown(page, "Bob");
        // Climbs to the direct child of the RecyclerView, which is the whole list row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // a finger held on the row: the sheet shows, and lifting it opens no chat
        press(row, android.view.ViewConfiguration.getLongPressTimeout() + 300);
        assertTrue(current() instanceof MainActivity_V2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(shown(sheet.getWindow().getDecorView(), "Edit note"));
        waitFor(() -> current() instanceof EditNoteFragment && current().getFragmentView() != null);

        BaseFragment edit = current();
        firstField(edit.getFragmentView()).setText("Bob from work");
        // Clicks the menu item tagged 1, then waits until the editor is finishing before the store
        // is checked.
        edit.getActionBar().getMenu().findViewWithTag(1).performClick();
        waitFor(edit::isFinishing);
        synchronized (server.store()) {
            // Notes are kept under "ownerId:contactId"; with Carol as 1 and Bob as 2 the key is
            // "1:2".
            assertEquals("Bob from work",
                    ((Map<?, ?>) field(server.store().profiles, "remarks")).get(carol.id + ":" + bob.id));
        }
    }

    @Test
    public void searchBarTakesAFingersTapAndListsTheContactTyped() throws Exception {
        seed("contacts", "{\"contacts\":{\"" + carol.id + "\":[" + bob.id + "]}}");
        View page = openContacts();
        shown(page, "Bob");
        // a finger on the search bar that lies over the list's head
        org.welnovel.ui.components.SearchView bar = (org.welnovel.ui.components.SearchView) field(page, "searchView");
        // A hold of 0 becomes 50 ms in press, which is a plain tap.
        press(bar, 0);
        waitFor(() -> bar.getEditText().isShown());
        bar.getEditText().setText("Bo");
        // the result row shows on the screen (the tab bar hides, the page keeps its height)
        RecyclerView results = (RecyclerView) field(page, "searchResultList");
        // getGlobalVisibleRect returns true only when part of the row is actually on screen, not
        // just present in the tree.
        waitFor(() -> AppStart.find(results, "Bob") != null && AppStart.find(results, "Bob").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void friendRequestAcceptedOnNewFriendsAddsTheContact() throws Exception {
        // One request, id 1, from Bob to Carol, dated now in Unix seconds; nextApplyId is 2 so the
        // next request gets a new id.
        seed("contacts", "{\"applies\":{\"1\":{\"id\":1,\"from\":" + bob.id + ",\"to\":" + carol.id
                + ",\"date\":" + (System.currentTimeMillis() / 1000) + ",\"source\":9,\"sourceName\":\"\"}},\"nextApplyId\":2}");
        View page = openContacts();
        tap(shown(page, "New friends"));
        waitFor(() -> current() instanceof NewFriendsFragment && current().getFragmentView() != null);
        View list = current().getFragmentView();
        shown(list, "Bob");
        tap(shown(list, "Add"));
        // each is now the other's contact, and the row reads accepted
        waitFor(() -> {
            synchronized (server.store()) {
                // Passes only when each user's list holds the other's id.
                Object mine = ((Map<?, ?>) field(server.store().contacts, "contacts")).get(carol.id);
                Object his = ((Map<?, ?>) field(server.store().contacts, "contacts")).get(bob.id);
                return mine != null && ((List<?>) mine).contains(bob.id) && his != null && ((List<?>) his).contains(carol.id);
            }
        });
        shown(list, "Added");
    }

    @Test
    public void groupLeftFromGroupChatsIsLeftOnTheServer() throws Exception {
        // Hikers is created by Carol with her as the only member; Chess club is created by Bob,
        // with both of them as members.
        seed("groups", "{\"groups\":{"
                + "\"1000\":{\"id\":1000,\"title\":\"Hikers\",\"creator\":" + carol.id + ",\"date\":100,\"members\":[{\"userId\":" + carol.id + "}]},"
                + "\"1001\":{\"id\":1001,\"title\":\"Chess club\",\"creator\":" + bob.id + ",\"date\":200,\"members\":[{\"userId\":" + bob.id
                + "},{\"userId\":" + carol.id + "}]}},\"nextGroupId\":1002}");
        View page = openContacts();
        tap(shown(page, "Group chats"));
        waitFor(() -> current() instanceof GroupChannelFragment && current().getFragmentView() != null);
        View screen = current().getFragmentView();
        shown(screen, "Chess club");
        // The "Mine" filter should show only Hikers, which Carol created; "Joined" then brings
        // Chess club back.
        tap(shown(screen, "Mine"));
        waitFor(() -> AppStart.find(screen, "Chess club") == null && AppStart.find(screen, "Hikers") != null);
        tap(shown(screen, "Joined"));
        swipeOpenAndTap(shown(screen, "Chess club"), "Delete and leave");
        tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitFor(() -> {
            synchronized (server.store()) {
                // Group keys are looked up as Integer 1001; leaving drops the member count from
                // two to one.
                Object group = ((Map<?, ?>) field(server.store().groups, "groups")).get(1001);
                return ((List<?>) field(group, "members")).size() == 1;
            }
        });
    }

    @Test
    public void channelLeftFromChannelsIsLeftOnTheServer() throws Exception {
        seedNewsChannel();
        View page = openContacts();
        tap(shown(page, "Channels"));
        waitFor(() -> current() instanceof ChannelListFragment && current().getFragmentView() != null);
        swipeOpenAndTap(shown(current().getFragmentView(), "News"), "Delete and leave");
        tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        waitFor(() -> {
            synchronized (server.store()) {
                Object channel = ((Map<?, ?>) field(server.store().groups, "groups")).get(1000);
                return ((List<?>) field(channel, "members")).size() == 1;
            }
        });
    }

    /** Carol's group "Hikers" with Bob in it. */
    private void seedHikers() throws Exception {
        seed("groups", "{\"groups\":{\"1000\":{\"id\":1000,\"title\":\"Hikers\",\"creator\":" + carol.id
                + ",\"date\":100,\"members\":[{\"userId\":" + carol.id + "},{\"userId\":" + bob.id + "}]}},\"nextGroupId\":1001}");
    }

    /** The creator's "Delete and leave", then "Hand over", opens the member picker (two-step set). */
    @Test
    public void groupHandedOverFromGroupChatsOpensTheMemberPicker() throws Exception {
        seedHikers();
        // This object is the same one held in the store's users map, so the hash is seen there
        // without a save.
        carol.twoStepHash = "ab";
        View page = openContacts();
        tap(shown(page, "Group chats"));
        waitFor(() -> current() instanceof GroupChannelFragment && current().getFragmentView() != null);
        swipeOpenAndTap(shown(current().getFragmentView(), "Hikers"), "Delete and leave");
        tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hand over"));
        // The picker should list Bob, the only other member of Hikers.
        waitFor(() -> current() instanceof org.welnovel.ui.chat.ChatMembersFragment && current().getFragmentView() != null);
        shown(current().getFragmentView(), "Bob");
    }

    /** The creator's "Disband group" on Channels disbands the channel, and its row goes at once. */
    @Test
    public void channelDisbandedFromChannelsIsGoneOnTheServerAndFromThePage() throws Exception {
        // Carol is creator and sole member, so the dialog offers "Disband group".
        seed("groups", "{\"groups\":{\"1000\":{\"id\":1000,\"title\":\"News\",\"creator\":" + carol.id
                + ",\"date\":100,\"broadcast\":true,\"members\":[{\"userId\":" + carol.id + "}]}}}");
        View page = openContacts();
        tap(shown(page, "Channels"));
        waitFor(() -> current() instanceof ChannelListFragment && current().getFragmentView() != null);
        swipeOpenAndTap(shown(current().getFragmentView(), "News"), "Delete and leave");
        tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Disband group"));
        waitFor(() -> {
            synchronized (server.store()) {
                // An empty groups map means the only channel was removed.
                return server.store().groups.groups.isEmpty();
            }
        });
        BaseFragment channels = current();
        // The row must leave the same screen instance, with no reopening.
        waitFor(() -> AppStart.find(channels.getFragmentView(), "News") == null);
    }

    /** Back on Channels from a channel's chat, a new list of channels still shows. */
    @Test
    public void channelListIsReloadedAfterAChannelsChatWasOpened() throws Exception {
        seedNewsChannel();
        View page = openContacts();
        tap(shown(page, "Channels"));
        waitFor(() -> current() instanceof ChannelListFragment && current().getFragmentView() != null);
        BaseFragment channels = current();
        // A zero hold is a tap, which opens the channel's chat.
        press(shown(channels.getFragmentView(), "News"), 0);
        waitFor(() -> current() instanceof org.welnovel.ui.ChatActivity);
        current().finishFragment();
        waitFor(() -> current() == channels);
        // The reseed adds a second channel, Sports (id 1001), only in the store. loadGroups then
        // reloads, and the test waits for Sports to appear on the list screen kept from before the
        // chat was opened.
        seed("groups", "{\"groups\":{\"1000\":{\"id\":1000,\"title\":\"News\",\"creator\":" + bob.id
                + ",\"date\":100,\"broadcast\":true,\"members\":[{\"userId\":" + bob.id + "},{\"userId\":" + carol.id + "}]},"
                + "\"1001\":{\"id\":1001,\"title\":\"Sports\",\"creator\":" + bob.id
                + ",\"date\":200,\"broadcast\":true,\"members\":[{\"userId\":" + bob.id + "},{\"userId\":" + carol.id + "}]}}}");
        MessagesController.getInstance(0).loadGroups(2, true);
        waitFor(() -> AppStart.find(channels.getFragmentView(), "Sports") != null);
    }

    /** A group disbanded while its chat is open goes from Group chats at once. */
    @Test
    public void groupDisbandedAboveGroupChatsLeavesItsList() throws Exception {
        seedHikers();
        View page = openContacts();
        tap(shown(page, "Group chats"));
        waitFor(() -> current() instanceof GroupChannelFragment && current().getFragmentView() != null);
        BaseFragment groups = current();
        press(shown(groups.getFragmentView(), "Hikers"), 0);
        waitFor(() -> current() instanceof org.welnovel.ui.ChatActivity);
        // The group is deleted while its chat is on top; the test expects that screen to close and
        // the list to drop Hikers.
        MessagesController.getInstance(0).deleteChat(1000);
        waitFor(() -> current() == groups && AppStart.find(groups.getFragmentView(), "Hikers") == null);
    }

    @Test
    public void contactsOfContactsAreRecommendedWithTheirMutualCount() throws Exception {
        Store.User dan = user("Dan");
        // Carol knows Bob, and Bob knows Carol and Dan, so Dan is reachable through one mutual
        // friend, Bob.
        seed("contacts", "{\"contacts\":{\"" + carol.id + "\":[" + bob.id + "],\"" + bob.id + "\":[" + carol.id + "," + dan.id + "]}}");
        View page = openContacts();
        // The first child of addFriendContainer opens the add-contact page.
        tap(((ViewGroup) field(page, "addFriendContainer")).getChildAt(0));
        tap(shown(current().getFragmentView(), "Recommended friends"));
        waitFor(() -> current() instanceof RecommendFriendFragment && current().getFragmentView() != null);
        View screen = current().getFragmentView();
        waitFor(() -> {
            try {
                // Runs on each poll; its checked exceptions become an AssertionError because a
                // BooleanSupplier cannot throw them.
                AppStart.follow(activity);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return AppStart.find(screen, "Dan") != null;
        });
        shown(screen, "1 mutual friends");
    }

    @Test
    public void channelsShowTheListGroupChatsKeptWhileTheServerIsDown() throws Exception {
        seedNewsChannel();
        View page = openContacts();
        tap(shown(page, "Group chats"));
        waitFor(() -> current() instanceof GroupChannelFragment && current().getFragmentView() != null);
        // Waits until the "GroupAndChannel" list has been written to PreferenceStore before the
        // server goes down.
        waitFor(() -> !org.welnovel.ui.Contact.PreferenceStore.getInstance(0).getChatList("GroupAndChannel").isEmpty());
        // With the server closed, the Channels page can only show what was kept locally.
        server.close();
        current().finishFragment();
        AppStart.settle(500);
        tap(shown(page, "Channels"));
        waitFor(() -> current() instanceof ChannelListFragment && current().getFragmentView() != null);
        shown(current().getFragmentView(), "News");
    }

    @Test
    public void aContactsProfileOpensFromTheirChatsTitle() throws Exception {
        seed("contacts", "{\"contacts\":{\"" + carol.id + "\":[" + bob.id + "],\"" + bob.id + "\":[" + carol.id + "]}}");
        View page = openContacts();
        tap(shown(page, "Bob"));
        waitFor(() -> current() instanceof org.welnovel.ui.ChatActivity && current().getFragmentView() != null);
        // Tapping the chat's title should open the profile, whose "user_id" argument must be
        // Bob's.
        tap(current().getActionBar().getTitleLayout());
        waitFor(() -> current() instanceof org.welnovel.ui.chat.UserProfileActivity && current().getFragmentView() != null);
        assertEquals(bob.id, current().getArguments().getInt("user_id"));
    }

    @Test
    public void aChannelsOwnerOpensTheRewardRangeOfAPost() throws Exception {
        seed("groups", "{\"groups\":{\"1000\":{\"id\":1000,\"title\":\"News\",\"creator\":" + carol.id
                + ",\"date\":100,\"broadcast\":true,\"members\":[{\"userId\":" + carol.id + "}]}}}");
        View page = openContacts();
        tap(shown(page, "Channels"));
        waitFor(() -> current() instanceof ChannelListFragment && current().getFragmentView() != null);
        press(shown(current().getFragmentView(), "News"), 0);
        waitFor(() -> current() instanceof org.welnovel.ui.ChatActivity && current().getFragmentView() != null);
        View chat = current().getFragmentView();
        // The first EditText found in depth order in the chat view is used as the message input.
        firstField(chat).setText("First post");
        tap(shown(chat, "Send"));
        // a finger held on the post selects it
        press(shown(chat, "First post"), android.view.ViewConfiguration.getLongPressTimeout() + 300);
        tap(shown(current().getActionBar(), "Set reward"));
        waitFor(() -> current() instanceof org.welnovel.ui.SetRewardActivity && current().getFragmentView() != null);
        // The reward screen gets the channel's id, 1000, as its "chatID" argument.
        assertEquals(1000, current().getArguments().getInt("chatID"));
    }

    @Test
    public void aChannelsMemberRewardsAPost() throws Exception {
        seed("groups", "{\"groups\":{\"1000\":{\"id\":1000,\"title\":\"News\",\"creator\":" + carol.id
                + ",\"date\":100,\"broadcast\":true,\"members\":[{\"userId\":" + carol.id + "}]}}}");
        View page = openContacts();
        tap(shown(page, "Channels"));
        waitFor(() -> current() instanceof ChannelListFragment && current().getFragmentView() != null);
        press(shown(current().getFragmentView(), "News"), 0);
        waitFor(() -> current() instanceof org.welnovel.ui.ChatActivity && current().getFragmentView() != null);
        View chat = current().getFragmentView();
        firstField(chat).setText("First post");
        tap(shown(chat, "Send"));
        // the post as one of the channel's members sees it: Bob owns the channel now
        synchronized (server.store()) {
            // The store's creator is changed under the lock without a save, and the chat's creator
            // and admin flags are cleared on the client, so Carol is treated as a plain member and
            // the menu offers "Reward".
            server.store().groups.groups.get(1000).creator = bob.id;
        }
        ((org.welnovel.ui.ChatActivity) current()).getCurrentChat().creator = false;
        ((org.welnovel.ui.ChatActivity) current()).getCurrentChat().admin = false;
        press(shown(chat, "First post"), android.view.ViewConfiguration.getLongPressTimeout() + 300);
        tap(shown(current().getActionBar(), "Reward"));
        waitFor(() -> current() instanceof org.welnovel.ui.AwardActivity && current().getFragmentView() != null);
        // AwardActivity's arguments come from getArgs and must carry the channel id.
        assertEquals(1000, ((org.welnovel.ui.AwardActivity) current()).getArgs().getInt("chatID"));
    }

    /** A finger on the view (held for holdMillis), as the window passes it down. */
    private void press(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // x is 20 px in from the left edge, or the middle for views narrower than 40 px (a 30 px
        // view gives left + 15); y is the vertical centre.
        float x = at[0] + Math.min(20, view.getWidth() / 2f);
        float y = at[1] + view.getHeight() / 2f;
        // The events go to the decor view so the parents get their chance to intercept them, as
        // with a real finger.
        View window = activity.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        // Both events share the same downTime so they form one gesture; the up event's time is
        // taken after the hold.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Any hold below 50 ms is raised to 50 ms before the finger lifts.
        AppStart.settle(Math.max(50, holdMillis));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppStart.settle(300);
    }
}
