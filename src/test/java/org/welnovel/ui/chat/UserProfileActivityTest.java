/*
 * Tests a contact's profile, opened through ProfileNavigator in the activity's action bar layout,
 * and the contact's settings page. Each test calls contactBob(), which makes the contact, stores
 * it in the bob field and returns the arguments a profile needs. The test then drives the screens
 * and checks the server's blocked and contact lists, and for blocking also the client's list and
 * the moments service. Menus that don't fit show in a popup held in UserProfileActivity's private
 * popupLayout field, which the tests reach through reflection.
 */
package org.welnovel.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;

/**
 * A contact's profile, opened as the app opens profiles, and its settings page
 * (block, remove the contact).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest extends SignedInScreen {

    /** Closes the screens the test opened, so none of them hears the next test's notifications. */
    @org.junit.After
    public void closeScreens() {
        // At most 20 screens are closed, so a screen that refuses to finish cannot loop the
        // teardown forever.
        for (int i = 0; i < 20 && current() != null; i++) {
            current().finishFragment(false);
        }
    }

    /**
     * Stays null until contactBob() runs, so every test calls that before it reads this field.
     */
    private Store.User bob;

    /**
     * Makes the contact on the server and builds the "user_id" arguments that the profile and
     * settings screens read.
     */
    private Bundle contactBob() {
        bob = contact("Bob");
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        return args;
    }

    /**
     * Depth-first, root first, search for the first view of the given type, the root included. It
     * returns null when none exists.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An empty list stands in for a missing entry, so callers can call contains without a null
     * check.
     */
    private java.util.List<Integer> blockedByMe() {
        java.util.List<Integer> blocked = server.store().contacts.blocked.get(me.id);
        return blocked == null ? java.util.List.of() : blocked;
    }

    @Test
    public void profileOpensItsSettingsWhereTheUserIsBlocked() {
        // openProfileInLayout reports whether it opened a profile, and these tests require that it
        // did.
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), contactBob()));
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        shown("Bob");
        // the action bar's settings item opens the contact's settings
        click(first(current().getActionBar(), ActionBarMenuItem.class));
        waitFor(() -> current() instanceof UserProfileFragment && current().getFragmentView() != null);
        tapRow(current(), "Block user");
        tapInDialog("OK");
        // The block must reach the server, then be reflected in the client's own blocked set.
        waitFor(() -> blockedByMe().contains(bob.id));
        assertTrue(MessagesController.getInstance(0).blockedUsers.contains(bob.id));
        // and on the moments service, which then shows neither the other's moments
        waitFor(() -> server.moments().blockedBy(me.id).contains(bob.id));
    }

    @Test
    public void removingTheContactOnItsSettingsPageRemovesItOnTheServer() {
        // The settings page is presented directly, without opening the profile first.
        UserProfileFragment settings = present(new UserProfileFragment(contactBob()));
        tapRow(settings, "Remove friend");
        tapInDialog("OK");
        waitFor(() -> !server.store().contacts.contacts.get(me.id).contains(bob.id));
        // The settings page closes itself once the contact is removed.
        waitFor(() -> current() != settings);
        // Removing a contact must not also block them.
        assertFalse(blockedByMe().contains(bob.id));
    }

    /** Taps what shows the text, as a finger would (the nearest view holding it that takes taps). */
    private void tapText(View in, String text) {
        // Waits for the text first, because the screens fill in their rows after they open.
        waitFor(() -> AppStart.find(in, text) != null);
        View view = AppStart.find(in, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    @Test
    public void contactsProfileOpensTheLinksSharedWithThemAndSearchesThem() {
        Bundle args = contactBob();
        // A message with a link to the contact gives the Links tab something to list.
        org.welnovel.messenger.SendMessagesHelper.getInstance(0).sendMessage("see https://example.org/news", bob.id, null, null, true, null, null, null);
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), args));
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        // This row only shows on a user's profile, which confirms the right screen opened.
        shown("Groups in common");
        tapRow(current(), "Shared media");
        waitFor(() -> current() instanceof org.welnovel.ui.SharedMediaFragment && current().getFragmentView() != null);
        View media = current().getFragmentView();
        tapText(media, "Links");
        // the link's page, as the server previews it from its address
        waitFor(() -> AppStart.find(media, "example.org - news") != null);
        tapText(media, "Search");
        // The search field appears after "Search" is tapped and is the first EditText in the media
        // view.
        android.widget.EditText field = (android.widget.EditText) first(media, android.widget.EditText.class);
        field.setText("weather");
        // A query that matches nothing hides the link, and a matching query brings it back.
        waitFor(() -> AppStart.find(media, "example.org - news") == null);
        field.setText("news");
        waitFor(() -> AppStart.find(media, "example.org - news") != null);
    }

    @Test
    public void profilesMoreButtonSharesTheContact() throws Exception {
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), contactBob()));
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        tapText(current().getFragmentView(), "More");
        // the actions that don't fit show in a popup
        java.lang.reflect.Field popup = UserProfileActivity.class.getDeclaredField("popupLayout");
        popup.setAccessible(true);
        tapText((View) popup.get(current()), "Share contact");
        waitFor(() -> current() instanceof org.welnovel.ui.ShareToFragment && current().getFragmentView() != null);
    }

    /** Sharing a contact who has no username into a chat sends the contact's card, not a link ending in "null". */
    @Test
    public void sharingAContactWithoutAUsernameSendsTheCard() throws Exception {
        Bundle args = contactBob();
        Store.User carl = contact("Carl");
        // A message to the second contact gives them a dialog, so they appear as a target on the
        // share screen.
        org.welnovel.messenger.SendMessagesHelper.getInstance(0).sendMessage("hello Carl", carl.id, null, null, true, null, null, null);
        MessagesController controller = MessagesController.getInstance(0);
        // User dialogs are keyed by the user's own id as a long.
        waitFor(() -> controller.dialogsDict.containsKey((long) carl.id));
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), args));
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        tapText(current().getFragmentView(), "More");
        java.lang.reflect.Field popup = UserProfileActivity.class.getDeclaredField("popupLayout");
        popup.setAccessible(true);
        tapText((View) popup.get(current()), "Share contact");
        waitFor(() -> current() instanceof org.welnovel.ui.ShareToFragment && current().getFragmentView() != null);
        BaseFragment share = current();
        tapRow(share, "Carl");
        tapText(share.getFragmentView(), "Send");
        // The dialog's last message changes from the greeting only once the shared contact has
        // been sent.
        waitFor(() -> controller.dialogMessage.get((long) carl.id) != null
                && !"hello Carl".equals(controller.dialogMessage.get((long) carl.id).messageOwner.message));
        org.welnovel.tgnet.TLRPC.Message2 sent = controller.dialogMessage.get((long) carl.id).messageOwner;
        // String.valueOf turns a null message into text, so the check works when the message is
        // empty.
        assertFalse(String.valueOf(sent.message).endsWith("/null"));
        assertTrue(sent.media instanceof org.welnovel.tgnet.TLRPC.TL_messageMediaContact);
        // The card sent must name the shared contact, not the chat's recipient.
        assertTrue(((org.welnovel.tgnet.TLRPC.TL_messageMediaContact) sent.media).user_id == bob.id);
    }

    /** After the block both read "Unblock user", and a tap unblocks. */
    @Test
    public void blockUserInTheMoreMenuAndOnAStrangersProfileBlocksAndUnblocks() throws Exception {
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), contactBob()));
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        tapText(current().getFragmentView(), "More");
        java.lang.reflect.Field popup = UserProfileActivity.class.getDeclaredField("popupLayout");
        popup.setAccessible(true);
        tapText((View) popup.get(current()), "Block user");
        tapInDialog("OK");
        waitFor(() -> blockedByMe().contains(bob.id));
        // Blocking leaves the contact in the server's contact list.
        assertTrue(server.store().contacts.contacts.get(me.id).contains(bob.id));
        tapText(current().getFragmentView(), "More");
        // The popup is read from the field again, because the screen rebuilds its menu after the
        // block.
        tapText((View) popup.get(current()), "Unblock user");
        waitFor(() -> !blockedByMe().contains(bob.id));
        // a stranger's red "Block user" row
        Store.User cat = user("Cat");
        org.welnovel.tgnet.TLRPC.User tl = new org.welnovel.tgnet.TLRPC.TL_user();
        tl.id = cat.id;
        tl.first_name = "Cat";
        // Putting the user into the client's cache lets the profile show them without a fetch.
        MessagesController.getInstance(0).putUser(tl, false);
        Bundle args = new Bundle();
        args.putInt("user_id", cat.id);
        // The current profile is kept so the wait can tell when the new one has opened.
        BaseFragment bobs = current();
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), args));
        waitFor(() -> current() != bobs && current().getFragmentView() != null);
        tapRow(current(), "Block user");
        tapInDialog("OK");
        waitFor(() -> blockedByMe().contains(cat.id));
        // The same row now reads "Unblock user", and tapping it undoes the block.
        tapRow(current(), "Unblock user");
        waitFor(() -> !blockedByMe().contains(cat.id));
    }
}
