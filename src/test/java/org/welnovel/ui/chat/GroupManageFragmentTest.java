/*
 * Robolectric tests that drive the group's management screens the way a user would, using the
 * GroupScreen helpers: make the group through the app, open its chat and profile, tap "Manage
 * group", then check the server's record through kept(). Each step that depends on a reply from
 * the server goes through waitFor instead of asserting at once, because requests and screen
 * changes finish later on other threads. To test as a plain member or as a second admin, a test
 * first rewrites the server's record while holding the store's lock. It then reloads the full chat
 * and waits until the local copy is no longer marked as creator, so the screens see the new role.
 */
package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AdminRightsDialog;
import org.welnovel.ui.MemberListFragment;

import stubs.server.Store;

/**
 * The creator opens the group's management from its chat (title, profile, Manage group)
 * and makes a member an admin, which the server keeps, or hands the group over with the two-step
 * password; a member who is no admin gets no management entry, and the server refuses their change.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManageFragmentTest extends GroupScreen {

    @Test
    public void creatorMakesAMemberAnAdmin() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Administrators");
        waitFor(() -> current() instanceof MemberListFragment);
        // Tapping the member's row opens a dialog rather than a new screen, so the next step taps
        // inside that dialog.
        tapRow(current(), "Bob");
        tapInDialog("Set as admin");
        waitFor(() -> current() instanceof AdminRightsDialog);
        // Done accepts the rights dialog as it opens, with its preset rights untouched.
        tap("Done");
        waitFor(() -> kept(chat.id).admins.contains(bob.id));
        // Because nothing was changed in the rights dialog, this checks that its preset rights
        // include banning users.
        assertTrue(kept(chat.id).adminRights.get(bob.id).ban_users);
    }

    @Test
    public void creatorHandsTheGroupOverWithTheTwoStepPassword() throws Exception {
        // The two fields are written while holding the store's lock, so the server's thread never
        // reads a salt without its matching hash.
        synchronized (server.store()) {
            byte[] salt = new byte[16];
            // The stored hash is SHA-256 over the salt followed by
            // ConnectionsManager.passwordHash(salt, password), hex-encoded. The app's answer is
            // checked against this value.
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(ConnectionsManager.passwordHash(salt, "secret123"));
            me.twoStepSalt = java.util.HexFormat.of().formatHex(salt);
            me.twoStepHash = java.util.HexFormat.of().formatHex(digest.digest());
        }
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Transfer ownership");
        waitFor(() -> current() instanceof ChatMembersFragment);
        tapRow(current(), "Bob");
        tapInDialog("OK");
        waitFor(() -> current() instanceof org.welnovel.ui.TowStep.TwoStepPasswordFragment);
        // This differs from the password hashed above, so the server must refuse it.
        field(shown("@id/et_twopass")).setText("secret999");
        tap("Next");
        // a wrong password is refused in words
        waitFor(() -> inDialog("Wrong password") != null);
        tapInDialog("OK");
        // After the refusal is dismissed, the member is picked and confirmed again on the screen
        // now shown, which leads back to the password page.
        tapRow(current(), "Bob");
        tapInDialog("OK");
        waitFor(() -> current() instanceof org.welnovel.ui.TowStep.TwoStepPasswordFragment);
        field(shown("@id/et_twopass")).setText("secret123");
        tap("Next");
        // The handover counts as done only when the server's record names the member as creator.
        waitFor(() -> kept(chat.id).creator == bob.id);
    }

    @Test
    public void aMemberHasNoManagementAndTheServerRefusesTheirChange() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        synchronized (server.store()) {
            // With the member as creator on the server, the signed-in user is left as a plain
            // member with no admin rights.
            kept(chat.id).creator = bob.id;
        }
        // The last argument forces the full chat to be fetched again, so the local chat picks up
        // the new creator.
        MessagesController.getInstance(0).loadFullChat(chat.id, 0, true);
        waitFor(() -> !MessagesController.getInstance(0).getChat(chat.id).creator);
        // The refreshed chat object is passed here, because the one returned by group() still
        // carries the old creator flag.
        openProfile(MessagesController.getInstance(0).getChat(chat.id));
        assertNull(AppStart.find(root(), "Manage group"));

        // A raw title change is sent without the UI, to check that the server itself refuses it
        // and not only the missing menu entry.
        TLRPC.EditChatTitleRequest req = new TLRPC.EditChatTitleRequest();
        req.chat_id = chat.id;
        req.title = "Mine now";
        // A one-element array holds the error, because a lambda can only write to effectively
        // final locals.
        TLRPC.TL_error[] refused = new TLRPC.TL_error[1];
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> refused[0] = error);
        waitFor(() -> refused[0] != null);
        assertEquals("CHAT_ADMIN_REQUIRED", refused[0].text);
        // The title is unchanged, so the refused request left the server's record as it was.
        assertEquals("Hikers", kept(chat.id).title);
    }

    /** A member's message refused under "Mute all members" reads as words, not the server's code. */
    @Test
    public void aMembersMessageUnderMuteAllIsRefusedInWords() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        synchronized (server.store()) {
            kept(chat.id).creator = bob.id;
            // allBanned is the server's form of "Mute all members" for the group.
            kept(chat.id).allBanned = true;
        }
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("chat_id", chat.id);
        // The chat screen is presented directly, with no need to go through the profile.
        org.welnovel.ui.ChatActivity chatScreen = present(new org.welnovel.ui.ChatActivity(args));
        chatScreen.chatActivityEnterView.getEditField().setText("Hello all");
        AppStart.find(chatScreen.getFragmentView(), "Send").performClick();
        waitFor(() -> inDialog("You cannot send messages in this chat") != null);
    }

    @Test
    public void anotherAdminSeesTheGroupsTagsByName() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        synchronized (server.store()) {
            kept(chat.id).creator = bob.id;
            // The signed-in user is an admin but not the creator, which is the case this test
            // covers.
            kept(chat.id).admins.add(me.id);
            // The tag code is added on the server only, so the name shown must come from what the
            // app loads for the group.
            kept(chat.id).tagCodes.add(12050101);
        }
        MessagesController.getInstance(0).loadFullChat(chat.id, 0, true);
        waitFor(() -> !MessagesController.getInstance(0).getChat(chat.id).creator);
        openProfile(MessagesController.getInstance(0).getChat(chat.id));
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Edit group info");
        waitFor(() -> current() instanceof GroupInfoEditActivity);
        // the tag's name, which the app knows without opening the tag page
        shown("Travel");
    }

    @Test
    public void disbandedGroupsProfileAndChatClose() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        // The profile is kept so the test can check later that this very screen has closed.
        GroupProfile_V2 profile = openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Disband group");
        tapInDialog("Disband group");
        // A null record means the server has deleted the group.
        waitFor(() -> kept(chat.id) == null);
        // The profile and the group's chat both have to be gone from the top of the stack.
        waitFor(() -> current() != profile && !(current() instanceof org.welnovel.ui.ChatActivity));
    }

    /** A disbanded group leaves no row behind: the list loaded from the server again (a next sign-in) has none of it. */
    @Test
    public void disbandedGroupHasNoRowAtTheNextSignIn() {
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        MessagesController controller = MessagesController.getInstance(0);
        // Dialogs are keyed by peer id as a long, and groups use the negated chat id. The list has
        // to hold the group before the disband.
        waitFor(() -> controller.dialogsDict.containsKey((long) -chat.id));
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Disband group");
        tapInDialog("Disband group");
        waitFor(() -> kept(chat.id) == null && !controller.dialogsDict.containsKey((long) -chat.id));
        // Zeroing folder 0's load offsets makes the next load start from the top of the list, as a
        // fresh sign-in would.
        java.util.Arrays.fill(org.welnovel.messenger.UserConfig.getInstance(0).getDialogLoadOffsets(0), 0);
        controller.loadDialogs(0, 100, false);
        // Waits for folder 0's load to finish, so the assertion below sees the list as the server
        // sent it.
        waitFor(() -> !controller.dialogsLoading.get(0));
        assertFalse(controller.dialogsDict.containsKey((long) -chat.id));
    }

    /** Back from the admins' page, the Administrators row shows their avatars. */
    @Test
    public void administratorsRowShowsTheAdminsAvatars() {
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        // The screen is kept so the test can check that going back returns to this same instance
        // and not a new one.
        GroupManageFragment manage = (GroupManageFragment) current();
        tapRow(manage, "Administrators");
        waitFor(() -> current() instanceof MemberListFragment);
        // Waits until the admin list has loaded and shows the signed-in creator.
        shown("Alice");
        current().finishFragment();
        waitFor(() -> current() == manage);
        // The Administrators label's parent is the row that also holds the avatar strip.
        android.view.ViewGroup row = (android.view.ViewGroup) shown("Administrators").getParent();
        // Passes once the row's first LinearLayout with children has laid out its first child with
        // a width above zero. A row with no such layout keeps the wait going.
        waitFor(() -> {
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof android.widget.LinearLayout && ((android.view.ViewGroup) row.getChildAt(i)).getChildCount() > 0) {
                    return ((android.view.ViewGroup) row.getChildAt(i)).getChildAt(0).getWidth() > 0;
                }
            }
            return false;
        });
    }
}
