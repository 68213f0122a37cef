package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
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
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.common.RecyclerListView;

import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * From the create-group intro Alice picks the plain group, ticks her contact Bob,
 * names the group and creates it; the stand-in keeps the group with both members and the app
 * opens its chat, whose back returns to where creation started; the picker's search finds a user
 * by name through the server. A channel named on the
 * new-channel page, Bob invited to it, is kept as a channel and opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest {

    /**
     * A fresh directory per test for the server's state file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    /**
     * Read when JUnit builds the test instance, which it does anew for each test.
     */
    private final int account = UserConfig.selectedAccount;

    @Before
    public void setUp() throws Exception {
        org.welnovel.host.AppStart.forgetAccounts(account);
        // Nulls the account's slot in ContactsController's private static INSTANCES array, so a
        // later getInstance cannot return a controller left by another test.
        java.lang.reflect.Field contacts = ContactsController.class.getDeclaredField("INSTANCES");
        contacts.setAccessible(true);
        ((Object[]) contacts.get(null))[account] = null;
        // Port 0 is passed in; the real port is read through getPort and set as the client's port
        // property.
        server = StandInServer.start(0, new File(folder.getRoot(), "state.json"));
        System.setProperty(ConnectionsManager.PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        // Signs out and saves, cleans up the connection, then closes the server.
        UserConfig.getInstance(account).setCurrentUser(null);
        UserConfig.getInstance(account).saveConfig(false);
        ConnectionsManager.getInstance(account).cleanup();
        server.close();
    }

    /**
     * Adds a user with the given first name to the store under its lock and saves it. Ids follow
     * the call order, so a user created first has the smaller id.
     */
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

    /**
     * Opens a server session for user, with authKeyId 4000 and keyId 1, writes the same pair into
     * preferences, sets the local current user and connects.
     */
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

    /**
     * Each round runs the due main-looper tasks first and only then checks condition, so a
     * condition that already holds still gets one round of pending work. It sleeps 20 ms between
     * rounds and throws an AssertionError naming what after 60 seconds.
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
     * Depth-first search for the first view of type. If text is null, any such view matches;
     * otherwise it must be a TextView with exactly that text. EditText extends TextView, so
     * find(view, EditText.class, null) returns the first edit field.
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

    /**
     * row must sit somewhere inside list. The list is measured and laid out at 720 by 1280 so that
     * its rows have positions. The loop then climbs to the list's direct child and taps its
     * centre: for example, a child with left 0, width 720, top 100 and height 80 is tapped at
     * (360, 140).
     */
    private static void tap(RecyclerListView list, View row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Both events share the down time now, and the up comes 50 ms later, which reads as a
        // short tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the user's record to MessagesController, waits for the checkUserContact callback, then
     * reloads contacts until contactsById has the id, so the pickers list the user.
     */
    private void addContact(Store.User user) throws InterruptedException {
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = user.id;
        tl.first_name = user.firstName;
        MessagesController.getInstance(account).putUser(tl, false);
        ContactsController contacts = ContactsController.getInstance(account);
        Object[] added = new Object[1];
        contacts.checkUserContact(tl, null, args -> added[0] = args[0]);
        waitFor(user.firstName + " added as a contact", () -> added[0] != null);
        contacts.loadContacts(false, 0);
        waitFor("the contact list", () -> contacts.contactsById.containsKey(user.id));
    }

    /** The group as the stand-in keeps it (read from its file between two saves). */
    private JsonObject kept(int chatId) throws Exception {
        // Reads groups.groups.<chatId> from the saved file. The result is null if the group has no
        // entry, while a missing groups object on the way throws.
        synchronized (server.store()) {
            try (FileReader in = new FileReader(server.store().file())) {
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("groups").getAsJsonObject("groups")
                        .getAsJsonObject(String.valueOf(chatId));
            }
        }
    }

    @Test
    public void gameGroupIsCreatedWithTheGameTypePicked() throws Exception {
        // The contact is created first, so Bob's id is smaller than that of the signed-in user
        // created on the next line.
        Store.User bob = user("Bob");
        signIn(user("Alice"));
        addContact(bob);
        // a device that kept the server's URL config, which names a game center
        org.welnovel.messenger.config.AppConfig.INSTANCE.saveConfigUrls("{\"gamecenter_url\":\"" + server.http().baseUrl() + "/games\"}");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits for the account's gameGroupEnabled flag before opening the intro, so that the game
        // card's visibility is checked only after the flag is set.
        waitFor("the game group offered", () -> UserConfig.getInstance(account).gameGroupEnabled);
        CreateGroupIntroFragment intro = new CreateGroupIntroFragment();
        assertTrue(activity.presentFragment(intro));
        shadowOf(Looper.getMainLooper()).idle();
        View card = intro.getFragmentView().findViewById(R.id.tv_game_group_intro_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the card is clicked, the active fragment is the contact picker.
        BaseFragment pick = LaunchActivity.getActiveInstance();
        RecyclerListView list = find(pick.getFragmentView(), RecyclerListView.class, null);
        waitFor("Bob among the contacts", () -> find(list, TextView.class, "Bob") != null);
        tap(list, find(list, TextView.class, "Bob"));
        // On each step here, the action-bar view tagged 1 moves the flow on.
        pick.getActionBar().findViewWithTag(1).performClick();
        // Waits both for the type screen to be active and for its "Board games" row to be shown.
        waitFor("the game types", () -> LaunchActivity.getActiveInstance() instanceof GameTypeSelectFragment
                && find(LaunchActivity.getActiveInstance().getFragmentView(), TextView.class, "Board games") != null);
        RecyclerListView types = find(LaunchActivity.getActiveInstance().getFragmentView(), RecyclerListView.class, null);
        tap(types, find(types, TextView.class, "Board games"));

        BaseFragment name = LaunchActivity.getActiveInstance();
        // Picking a type leads straight to the naming step.
        assertTrue(name instanceof GroupCreateActivity2);
        find(name.getFragmentView(), EditText.class, null).setText("Board nights");
        name.getActionBar().findViewWithTag(1).performClick();
        waitFor("the new group's chat", () -> LaunchActivity.getActiveInstance() instanceof ChatActivity);
        // The new chat's id is taken from the opened ChatActivity's arguments.
        int chatId = ((ChatActivity) LaunchActivity.getActiveInstance()).getArguments().getInt("chat_id");
        // the game type is the group's tag
        assertEquals(12040002, kept(chatId).getAsJsonArray("tagCodes").get(0).getAsInt());
    }

    @Test
    public void namedChannelIsCreatedWithTheContactInvitedAndOpened() throws Exception {
        Store.User alice = user("Alice");
        Store.User bob = user("Bob");
        signIn(alice);
        addContact(bob);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChannelIntroFragment intro = new ChannelIntroFragment();
        assertTrue(activity.presentFragment(intro));
        shadowOf(Looper.getMainLooper()).idle();
        // The intro page's children at index 1 and 2 are taken as the name and description fields.
        // A change in child order breaks these casts.
        ViewGroup page = (ViewGroup) intro.getFragmentView();
        ((EditText) page.getChildAt(1)).setText("Town news");
        ((EditText) page.getChildAt(2)).setText("What happens in town");
        intro.getActionBar().findViewWithTag(1).performClick();

        // After the channel is named, the invite step is a GroupCreateActivity.
        waitFor("the new channel's invite step", () -> LaunchActivity.getActiveInstance() instanceof GroupCreateActivity);
        BaseFragment pick = LaunchActivity.getActiveInstance();
        RecyclerListView list = find(pick.getFragmentView(), RecyclerListView.class, null);
        waitFor("Bob among the contacts", () -> find(list, TextView.class, "Bob") != null);
        tap(list, find(list, TextView.class, "Bob"));
        pick.getActionBar().findViewWithTag(1).performClick();
        waitFor("the channel", () -> LaunchActivity.getActiveInstance() instanceof ChatActivity);
        int chatId = ((ChatActivity) LaunchActivity.getActiveInstance()).getArguments().getInt("chat_id");
        JsonObject channel = kept(chatId);
        // The saved channel must be a broadcast with the typed title and description. Of its
        // members, only the one at index 1 is checked, and it must be the invited contact.
        assertTrue(channel.get("broadcast").getAsBoolean());
        assertEquals("Town news", channel.get("title").getAsString());
        assertEquals("What happens in town", channel.get("about").getAsString());
        assertEquals(bob.id, channel.getAsJsonArray("members").get(1).getAsJsonObject().get("userId").getAsInt());
    }

    @Test
    public void searchFindsAUserNeverChattedWith() throws Exception {
        // The second user is never made a contact, so listing it depends on the server's search.
        signIn(user("Alice"));
        user("Marta");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CreateGroupIntroFragment intro = new CreateGroupIntroFragment();
        assertTrue(activity.presentFragment(intro));
        shadowOf(Looper.getMainLooper()).idle();
        intro.getFragmentView().findViewById(R.id.tv_group_intro_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment pick = LaunchActivity.getActiveInstance();
        // The first EditText on the picker is taken as its search field.
        find(pick.getFragmentView(), EditText.class, null).setText("Marta");
        RecyclerListView list = find(pick.getFragmentView(), RecyclerListView.class, null);
        waitFor("Marta found by the server's search", () -> find(list, TextView.class, "Marta") != null);
    }

    /**
     * With editGroupFlag set, the delegate records whatever the type screen hands on. Pressing
     * done with no type picked must leave that list empty.
     */
    @Test
    public void gameTypeDoneWithNonePickedHandsNothingOn() throws Exception {
        signIn(user("Alice"));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("editGroupFlag", true);
        GameTypeSelectFragment select = new GameTypeSelectFragment(args);
        ArrayList<Object> handed = new ArrayList<>();
        select.setDelegate(handed::add);
        assertTrue(activity.presentFragment(select));
        waitFor("the game types", () -> find(select.getFragmentView(), TextView.class, "Board games") != null);
        select.getActionBar().findViewWithTag(1).performClick();
        // Runs pending main-thread work so that any posted delegate call would have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handed.isEmpty());
    }

    @Test
    public void pickedContactAndNamedGroupAreCreatedAndOpened() throws Exception {
        Store.User alice = user("Alice");
        Store.User bob = user("Bob");
        signIn(alice);
        addContact(bob);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CreateGroupIntroFragment intro = new CreateGroupIntroFragment();
        assertTrue(activity.presentFragment(intro));
        shadowOf(Looper.getMainLooper()).idle();
        // the kinds' texts read: the page behind them is not of their colour
        TextView title = intro.getFragmentView().findViewById(R.id.tv_group_title);
        // Climbs from the title to the nearest view, itself included, whose background is a
        // ColorDrawable. Such an ancestor must exist for the loop to stop.
        View page = title;
        while (!(page.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            page = (View) page.getParent();
        }
        org.junit.Assert.assertNotEquals(title.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor());
        intro.getFragmentView().findViewById(R.id.tv_group_intro_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BaseFragment pick = LaunchActivity.getActiveInstance();
        // Choosing the plain group opens the contact picker, a GroupCreateActivity.
        assertTrue(pick instanceof GroupCreateActivity);
        RecyclerListView list = find(pick.getFragmentView(), RecyclerListView.class, null);
        waitFor("Bob among the contacts", () -> find(list, TextView.class, "Bob") != null);
        tap(list, find(list, TextView.class, "Bob"));
        pick.getActionBar().findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the contact is picked and the step moves on, the naming page is active.
        BaseFragment name = LaunchActivity.getActiveInstance();
        assertTrue(name instanceof GroupCreateActivity2);
        // the tag picker lists the group tags (the app loads them at its start)
        ((View) find(name.getFragmentView(), TextView.class, "Group tag").getParent()).performClick();
        // Waits for Robolectric's latest dialog to list "Travel", then dismisses it without
        // picking, so no tag is chosen.
        waitFor("the group tags", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Travel") != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        find(name.getFragmentView(), EditText.class, null).setText("Weekend hike");
        name.getActionBar().findViewWithTag(1).performClick();
        waitFor("the new group's chat", () -> LaunchActivity.getActiveInstance() instanceof ChatActivity);

        int chatId = ((ChatActivity) LaunchActivity.getActiveInstance()).getArguments().getInt("chat_id");
        // The client's copy of the chat already holds the typed title.
        assertEquals("Weekend hike", MessagesController.getInstance(account).getChat(chatId).title);
        JsonObject group;
        // the stand-in saves under its store's lock, replacing the file: read it between two saves
        synchronized (server.store()) {
            try (FileReader in = new FileReader(server.store().file())) {
                group = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("groups").getAsJsonObject("groups")
                        .getAsJsonObject(String.valueOf(chatId));
            }
        }
        assertNotNull(group);
        assertEquals("Weekend hike", group.get("title").getAsString());
        List<Integer> members = new ArrayList<>();
        for (JsonElement member : group.getAsJsonArray("members")) {
            members.add(member.getAsJsonObject().get("userId").getAsInt());
        }
        // The saved members come in order: the creator first, then the picked contact.
        assertEquals(List.of(alice.id, bob.id), members);
        // back from the new group's chat returns to where creation started, not to its steps
        activity.onBackPressed();
        // Waits until the chat is no longer the active screen, then expects the main screen to be
        // the one shown.
        waitFor("the screen creation started from", () -> !(LaunchActivity.getActiveInstance() instanceof ChatActivity));
        assertTrue(LaunchActivity.getActiveInstance() instanceof org.welnovel.ui.ptactivities.MainActivity_V2);
    }
}
