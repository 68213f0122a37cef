package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.TLRPC;

/**
 * From the group's info (chat title, profile, Manage group, Edit group info, Tags)
 * the creator picks the group's tag among those the server offers, one at a time (the last one
 * tapped); Done hands it back and the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class TagSelectFragmentTest extends GroupScreen {

    @Test
    public void pickedTagIsKeptForTheGroup() {
        TLRPC.Chat chat = group("Book club", contact("Bob"));
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Edit group info");
        waitFor(() -> current() instanceof GroupInfoEditActivity);
        tapRow(current(), "Tags");
        waitFor(() -> current() instanceof TagSelectFragment);
        tap("Travel");
        tap("Music");
        tap("Done");

        waitFor(() -> !kept(chat.id).tagCodes.isEmpty());
        assertEquals(Collections.singletonList(12050103), kept(chat.id).tagCodes);
    }
}
