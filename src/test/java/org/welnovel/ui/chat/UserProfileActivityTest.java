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
import org.welnovel.ui.SignedInScreen;

import stubs.server.Store;

/**
 * Jobs 21 and 22: a contact's profile, opened as the app opens profiles, and its settings page
 * (block, remove the contact).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest extends SignedInScreen {

    private Store.User bob;

    private Bundle contactBob() {
        bob = contact("Bob");
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        return args;
    }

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

    private java.util.List<Integer> blockedByMe() {
        java.util.List<Integer> blocked = server.store().contacts.blocked.get(me.id);
        return blocked == null ? java.util.List.of() : blocked;
    }

    @Test
    public void profileOpensItsSettingsWhereTheUserIsBlocked() {
        assertTrue(ProfileNavigator.openProfileInLayout(activity.getActionBarLayout(), contactBob()));
        waitFor(() -> current() instanceof UserProfileActivity && current().getFragmentView() != null);
        shown("Bob");
        // the action bar's settings item opens the contact's settings
        click(first(current().getActionBar(), ActionBarMenuItem.class));
        waitFor(() -> current() instanceof UserProfileFragment && current().getFragmentView() != null);
        tapRow(current(), "Block user");
        tapInDialog("OK");
        waitFor(() -> blockedByMe().contains(bob.id));
        assertTrue(MessagesController.getInstance(0).blockedUsers.contains(bob.id));
        // and on the moments service, which then shows neither the other's moments
        waitFor(() -> server.moments().blockedBy(me.id).contains(bob.id));
    }

    @Test
    public void removingTheContactOnItsSettingsPageRemovesItOnTheServer() {
        UserProfileFragment settings = present(new UserProfileFragment(contactBob()));
        tapRow(settings, "Remove friend");
        tapInDialog("OK");
        waitFor(() -> !server.store().contacts.contacts.get(me.id).contains(bob.id));
        waitFor(() -> current() != settings);
        assertFalse(blockedByMe().contains(bob.id));
    }
}
