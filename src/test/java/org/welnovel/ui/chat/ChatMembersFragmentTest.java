/*
 * Exercises the group member list reached from a group's profile. Each test builds a group of
 * contacts through GroupScreen, opens its profile and taps Members. It then removes a member,
 * opens one, or adds one through the contact picker. Removal is checked against the server's kept
 * group record. Adding is checked through textsOf, which reads the new member's message box on the
 * server to see whether the group's history reached them.
 */
package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.tgnet.TLRPC;

import stubs.server.GroupHandlers;
import stubs.server.Store;

/**
 * The creator opens the group's members from its profile and removes one (long press,
 * Kick from group); the server no longer has them in the group; one added shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMembersFragmentTest extends GroupScreen {

    @Test
    public void creatorRemovesAMember() {
        Store.User bob = contact("Bob");
        Store.User dan = contact("Dan");
        TLRPC.Chat chat = group("Hikers", bob, dan);
        openProfile(chat);
        tap("Members");
        waitFor(() -> current() instanceof ChatMembersFragment);
        // An 800 ms press opens the member's action dialog.
        pressRow(current(), "Dan", 800);
        tapInDialog("Kick from group");

        // Waits until two members are kept, then checks Dan is not among them.
        waitFor(() -> kept(chat.id).members.size() == 2);
        for (GroupHandlers.Member member : kept(chat.id).members) {
            assertFalse(member.userId == dan.id);
        }
        assertEquals(2, kept(chat.id).members.size());
    }

    @Test
    public void aMemberOpensFromTheMemberList() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        openProfile(chat);
        tap("Members");
        waitFor(() -> current() instanceof ChatMembersFragment);
        tapRow(current(), "Bob");
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        // the member's place in the group, loaded as the profile opens
        AppStart.settle(500);
        assertEquals(bob.id, current().getArguments().getInt("user_id"));
    }

    @Test
    public void memberAddedWithSevenDaysOfHistorySeesThem() {
        Store.User bob = contact("Bob");
        Store.User dan = contact("Dan");
        TLRPC.Chat chat = group("Hikers", bob);
        // the contacts the member picker lists
        org.welnovel.messenger.ContactsController.getInstance(0).loadContacts(false, 0);
        waitFor(() -> org.welnovel.messenger.ContactsController.getInstance(0).contactsById.containsKey(dan.id));
        // Sent to the group's negative id before Dan joins, so only shared history can bring it to
        // him; Bob receiving it shows the send arrived.
        org.welnovel.messenger.SendMessagesHelper.getInstance(0).sendMessage("Trail map for Sunday", -chat.id, null, null, true, null, null, null);
        waitFor(() -> textsOf(bob.id).contains("Trail map for Sunday"));
        openProfile(chat);
        tap("Members");
        waitFor(() -> current() instanceof ChatMembersFragment && current().getFragmentView() != null);
        AppStart.settle(500);
        tapRow(current(), "Add member");
        waitFor(() -> current() instanceof org.welnovel.ui.GroupCreateActivity && findList(current().getFragmentView()) != null);
        tapRow(current(), "Dan");
        tap("Next");
        waitFor(() -> current() instanceof GroupMsgSyncActivity && current().getFragmentView() != null);
        // The message was just sent, so it falls within the last seven days Dan is given.
        tapRow(current(), "Last 7 days");
        tap("Done");
        // Dan's box gains the message only if the history was shared when he was added.
        waitFor(() -> textsOf(dan.id).contains("Trail map for Sunday"));
        // the member list shows the member added
        waitFor(() -> current() instanceof ChatMembersFragment);
        // Back on the member list, Dan is now listed.
        shown("Dan");
    }

    @Test
    public void memberAddedToAPublicGroupSeesItsHistory() {
        Store.User bob = contact("Bob");
        Store.User dan = contact("Dan");
        TLRPC.Chat chat = group("Reef Divers South", bob);
        org.welnovel.messenger.ContactsController.getInstance(0).loadContacts(false, 0);
        waitFor(() -> org.welnovel.messenger.ContactsController.getInstance(0).contactsById.containsKey(dan.id));
        // a public group: given a username
        org.welnovel.messenger.MessagesController.getInstance(0).updateChannelUsername(chat.id, "reefsouth", args -> { });
        waitFor(() -> "reefsouth".equals(org.welnovel.messenger.MessagesController.getInstance(0).getChat(chat.id).username));
        org.welnovel.messenger.SendMessagesHelper.getInstance(0).sendMessage("Fins at six", -chat.id, null, null, true, null, null, null);
        waitFor(() -> textsOf(bob.id).contains("Fins at six"));
        openProfile(chat);
        tap("Members");
        waitFor(() -> current() instanceof ChatMembersFragment && current().getFragmentView() != null);
        AppStart.settle(500);
        tapRow(current(), "Add member");
        waitFor(() -> current() instanceof org.welnovel.ui.GroupCreateActivity && findList(current().getFragmentView()) != null);
        tapRow(current(), "Dan");
        tap("Next");
        // added at once, with the whole history
        waitFor(() -> textsOf(dan.id).contains("Fins at six"));
    }

    /** The texts of the messages in the user's box on the server. */
    private String textsOf(int userId) {
        // Message texts, one per line, so a caller can test for a text with contains.
        StringBuilder texts = new StringBuilder();
        synchronized (server.store()) {
            try {
                Object data = server.store().messages;
                // No messages stored yet, or no box for this user, gives an empty string, so a
                // waiting caller keeps waiting.
                if (data == null) {
                    return "";
                }
                java.lang.reflect.Field boxes = data.getClass().getField("boxes");
                boxes.setAccessible(true);
                Object box = ((java.util.Map<?, ?>) boxes.get(data)).get(userId);
                if (box == null) {
                    return "";
                }
                java.lang.reflect.Field messages = box.getClass().getField("messages");
                messages.setAccessible(true);
                for (Object value : ((java.util.Map<?, ?>) messages.get(box)).values()) {
                    // Each stored message is Base64 text; its bytes are parsed by TLRPC.readAny as
                    // a Message2 whose text is kept.
                    byte[] bytes = java.util.Base64.getDecoder().decode((String) value);
                    texts.append(((TLRPC.Message2) TLRPC.readAny(new org.welnovel.tgnet.ByteStream(bytes), true)).message).append('\n');
                }
            } catch (ReflectiveOperationException e) {
                // A missing field fails the test as an assertion error rather than a checked
                // exception.
                throw new AssertionError(e);
            }
        }
        return texts.toString();
    }
}
