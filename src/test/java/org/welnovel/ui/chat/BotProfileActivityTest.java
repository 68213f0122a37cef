/*
 * Opens BotProfileActivity for a stub-server user marked as a bot and checks what its rows do.
 * Before opening, each test puts a TL_user with bot set into the MessagesController for account 0,
 * so the profile finds the user there as a bot. It then opens the profile through
 * ProfileNavigator, presentFragment or present. Results are read from the server store, the
 * client's state, or private fields of the screens reached by reflection. After each test,
 * closeScreens pops the opened fragments so they stop receiving notifications.
 */
package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;

/** A bot's profile, opened as the app opens profiles; blocking the bot there. */
@RunWith(RobolectricTestRunner.class)
public class BotProfileActivityTest extends SignedInScreen {

    /** Closes the screens the test opened, so none of them hears the next test's notifications. */
    @org.junit.After
    public void closeScreens() {
        // At most twenty pops, so the loop ends even if a fragment stays current.
        for (int i = 0; i < 20 && current() != null; i++) {
            current().finishFragment(false);
        }
    }

    @Test
    public void botProfileBlocksTheBot() {
        Store.User bot = user("HelperBot");
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bot.id;
        tl.first_name = "HelperBot";
        tl.bot = true;
        MessagesController.getInstance(0).putUser(tl, false);
        Bundle args = new Bundle();
        args.putInt("user_id", bot.id);
        // openProfileInLayout returns true when it presented a profile; the wait then checks it
        // chose the bot profile screen.
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), args));
        waitFor(() -> current() instanceof BotProfileActivity && current().getFragmentView() != null);
        tapRow(current(), "Block user");
        // The store's contacts object and this user's blocked entry may not exist yet, so both are
        // checked before the bot's id is looked up.
        waitFor(() -> server.store().contacts != null && server.store().contacts.blocked.containsKey(me.id)
                && server.store().contacts.blocked.get(me.id).contains(bot.id));
        // Blocking shows on the client too, not only on the server.
        assertTrue(MessagesController.getInstance(0).blockedUsers.contains(bot.id));
    }

    /** The bot's profile, opened as the app opens profiles (the bot one of the user's contacts or not). */
    private void openBot(Store.User bot, boolean contact) {
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bot.id;
        tl.first_name = bot.firstName;
        tl.bot = true;
        tl.contact = contact;
        MessagesController.getInstance(0).putUser(tl, false);
        Bundle args = new Bundle();
        args.putInt("user_id", bot.id);
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), args));
        waitFor(() -> current() instanceof BotProfileActivity && current().getFragmentView() != null);
    }

    /** The bot's name shows in its profile's header (its letter spacing, given in pixels, folded it away). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void botsNameShowsInItsProfilesHeader() throws Exception {
        openBot(user("HelperBot"), false);
        // nameView is private, so it is read by reflection from the current profile.
        java.lang.reflect.Field field = BotProfileActivity.class.getDeclaredField("nameView");
        field.setAccessible(true);
        android.widget.TextView name = (android.widget.TextView) field.get(current());
        // The text must match and getGlobalVisibleRect must report part of the view on screen; a
        // name folded away by its letter spacing fails the second check.
        waitFor(() -> "HelperBot".contentEquals(name.getText()) && name.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** Opened with its animation, the profile's header still follows the list as it scrolls. */
    @Test
    public void headerFollowsTheListAfterAnAnimatedOpen() throws Exception {
        Store.User bot = contact("HelperBot");
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bot.id;
        tl.first_name = bot.firstName;
        tl.bot = true;
        tl.contact = true;
        MessagesController.getInstance(0).putUser(tl, false);
        Bundle args = new Bundle();
        args.putInt("user_id", bot.id);
        // Opened with its animation on, so the profile is presented directly rather than through
        // ProfileNavigator.
        BotProfileActivity profile = new BotProfileActivity(args).setAnimateOpen(true);
        assertTrue(activity.getActionBarLayout().presentFragment(profile, false, false));
        // Progress reaching 1 marks the open animation's end; the settle lets layout finish before
        // the avatar's resting scale is read.
        waitFor(() -> profile.getAnimationProgress() == 1f);
        org.welnovel.host.AppStart.settle(300);
        java.lang.reflect.Field field = BotProfileActivity.class.getDeclaredField("avatarImage");
        field.setAccessible(true);
        android.view.View avatar = (android.view.View) field.get(profile);
        // The avatar's scale before scrolling is the expanded header; after a 60 dp scroll the
        // header must shrink it.
        float expanded = avatar.getScaleX();
        findList(profile.getFragmentView()).scrollBy(0, org.welnovel.messenger.AndroidUtilities.dp(60));
        org.welnovel.host.AppStart.settle(300);
        assertTrue(avatar.getScaleX() < expanded);
    }

    /** The list's first item is its leading spacer; the search row is one of the numbered rows, not item 0. */
    @Test
    public void searchRowKeepsOffTheLeadingSpacer() {
        openBot(user("HelperBot"), false);
        androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = findList(current().getFragmentView()).getAdapter();
        // Position 0 must be view type 0, the spacer, and the second-to-last position view type 1,
        // the search row.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(adapter.getItemCount() - 2));
    }

    /** Opened to ban the bot from a group it is not known to be in, the profile shows (no participant record comes). */
    @Test
    public void banProfileOpensWithoutTheBotsParticipantRecord() {
        Store.User bot = user("HelperBot");
        TLRPC.User tl = new TLRPC.TL_user();
        tl.id = bot.id;
        tl.first_name = bot.firstName;
        tl.bot = true;
        MessagesController.getInstance(0).putUser(tl, false);
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = 10001;
        chat.title = "Hikers";
        MessagesController.getInstance(0).putChat(chat, false);
        Bundle args = new Bundle();
        args.putInt("user_id", bot.id);
        args.putInt("ban_chat_id", chat.id);
        // Passes if the profile presents without error; no participant record for the bot in this
        // chat is seeded.
        present(new BotProfileActivity(args));
    }

    @Test
    public void botsContactIsSharedFromItsProfile() {
        // Opened as a contact, with the contact flag set on the client user.
        openBot(contact("HelperBot"), true);
        tapRow(current(), "Share contact");
        // Sharing leads to the ShareToFragment picker.
        waitFor(() -> current() instanceof org.welnovel.ui.ShareToFragment && current().getFragmentView() != null);
    }

    @Test
    public void addingTheBotToAGroupLeavesOutTheGroupsItIsIn() throws Exception {
        Store.User bot = user("HelperBot");
        synchronized (server.store()) {
            // a bot of the bot square
            java.lang.reflect.Field bots = Store.class.getField("bots");
            bots.set(server.store(), new com.google.gson.Gson().fromJson("{\"categories\":[{\"name\":\"Tools\",\"lang\":\"en\",\"bots\":[{\"userId\":"
                    + bot.id + "}]}]}", bots.getType()));
            server.store().groups = new stubs.server.GroupHandlers.Data();
            // Two groups created by this user; the bot is a member only of 10001.
            for (int id : new int[]{10001, 10002}) {
                stubs.server.GroupHandlers.Group group = new stubs.server.GroupHandlers.Group();
                group.id = id;
                group.title = id == 10001 ? "Hikers" : "Chess club";
                group.creator = me.id;
                for (int member : id == 10001 ? new int[]{me.id, bot.id} : new int[]{me.id}) {
                    stubs.server.GroupHandlers.Member m = new stubs.server.GroupHandlers.Member();
                    m.userId = member;
                    group.members.add(m);
                }
                server.store().groups.groups.put(id, group);
            }
        }
        openBot(bot, false);
        tapRow(current(), "Add to group");
        waitFor(() -> current() instanceof org.welnovel.ui.ShareToFragment && current().getFragmentView() != null);
        java.lang.reflect.Field ignored = org.welnovel.ui.ShareToFragment.class.getDeclaredField("ignoreChats");
        ignored.setAccessible(true);
        // The picker's private ignoreChats must hold exactly 10001, the group the bot is already
        // in.
        assertEquals(java.util.List.of(10001), ignored.get(current()));
    }
}
