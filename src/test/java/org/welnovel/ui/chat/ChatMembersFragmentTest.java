package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.TLRPC;

import stubs.server.GroupHandlers;
import stubs.server.Store;

/**
 * Job 47: the creator opens the group's members from its profile and removes one (long press,
 * Kick from group); the server no longer has them in the group.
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
        pressRow(current(), "Dan", 800);
        tapInDialog("Kick from group");

        waitFor(() -> kept(chat.id).members.size() == 2);
        for (GroupHandlers.Member member : kept(chat.id).members) {
            assertFalse(member.userId == dan.id);
        }
        assertEquals(2, kept(chat.id).members.size());
    }
}
