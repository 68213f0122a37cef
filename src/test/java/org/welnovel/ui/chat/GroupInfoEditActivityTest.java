package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.nearby.ui.GreetingFragment;

import stubs.server.Store;

/**
 * Job 46: from the group's management (chat title, profile, Manage group, Edit group info) the
 * creator renames the group and sets the name they go by in it, each typed on the text page; the
 * server keeps both, the app holds the new name and the page shows the nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoEditActivityTest extends GroupScreen {

    private void typeAndDone(String text) {
        waitFor(() -> current() instanceof GreetingFragment);
        EditText field = field(current().getFragmentView());
        field.setText(text);
        tap("Done");
        waitFor(() -> current() instanceof GroupInfoEditActivity);
    }

    @Test
    public void creatorRenamesTheGroupAndSetsTheirNickname() {
        Store.User bob = contact("Bob");
        TLRPC.Chat chat = group("Hikers", bob);
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Edit group info");
        waitFor(() -> current() instanceof GroupInfoEditActivity);
        tapRow(current(), "Group name");
        typeAndDone("Mountain hikers");
        tapRow(current(), "My name in this group");
        typeAndDone("Trail lead");

        waitFor(() -> "Mountain hikers".equals(kept(chat.id).title) && "Trail lead".equals(kept(chat.id).nicknames.get(me.id)));
        // the page shows the name saved
        shown("Trail lead");
        waitFor(() -> "Mountain hikers".equals(MessagesController.getInstance(0).getChat(chat.id).title));
    }
}
