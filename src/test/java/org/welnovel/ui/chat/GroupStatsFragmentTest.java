/*
 * Opens the group's statistics through the profile and Manage group. It finds rows by searching
 * the view tree for a TextSettingsCell with a given title, then reads each row's value text. The
 * counts load later, so the test waits until Members shows the expected value before it reads
 * Admins.
 */
package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.TextSettingsCell;

/**
 * The creator opens the group's statistics from its chat (title, profile, Manage group,
 * Statistics) and sees its member and admin counts as the server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupStatsFragmentTest extends GroupScreen {

    /**
     * Depth-first search, root first, for the first TextSettingsCell whose title text equals the
     * given title. contentEquals compares any CharSequence, including styled text, with the plain
     * title. It returns null when no such cell exists.
     */
    private static TextSettingsCell row(View view, String title) {
        if (view instanceof TextSettingsCell && title.contentEquals(((TextSettingsCell) view).getTextView().getText())) {
            return (TextSettingsCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextSettingsCell found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void statisticsShowTheGroupsMembersAndAdmins() {
        TLRPC.Chat chat = group("Book club", contact("Bob"));
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Statistics");
        waitFor(() -> current() instanceof GroupStatsFragment);
        // Rechecks until the Members row exists and reads "2" (the creator plus the one member
        // added). Earlier values shown before the load arrives do not end the wait.
        waitFor(() -> row(current().getFragmentView(), "Members") != null
                && "2".contentEquals(row(current().getFragmentView(), "Members").getValueTextView().getText()));
        // One admin, the creator, since the group was made with no other admins.
        assertEquals("1", row(current().getFragmentView(), "Admins").getValueTextView().getText().toString());
    }
}
