/*
 * Tests the contact settings page opened for one user id against the signed-in account. Each test
 * puts the contact's id under "user_id" in a Bundle, presents the fragment and taps one row by its
 * text. It then polls with waitFor until the change shows where it is kept: in the moment privacy
 * settings, in the contact's full profile or in the server's store. The moments test reads the
 * page's private "settings" field to know when loading has finished, and the mute test reaches the
 * server's message tables by reflection.
 */
package org.welnovel.ui.chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.host.AppStart;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.ui.SignedInScreen;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.ui.EditNoteFragment;
import org.welnovel.ui.components.RequestCallback;

import stubs.server.Store;

/**
 * On a contact's settings page, "don't show me their moments" is kept in the moment
 * settings on the server; the note saved from "Edit note" shows on that row. A class of its own: the moments channel lives for the JVM, so it must
 * reach this class's one server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest extends SignedInScreen {

    @Test
    public void hidingTheContactsMomentsIsKeptInTheMomentSettings() throws Exception {
        Store.User bob = contact("Bob");
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        UserProfileFragment settings = present(new UserProfileFragment(args));
        // The page's private "settings" field is read by reflection; waiting until it is non-null
        // keeps the tap from landing before the page has finished loading.
        java.lang.reflect.Field loaded = UserProfileFragment.class.getDeclaredField("settings");
        loaded.setAccessible(true);
        waitFor(() -> {
            try {
                return loaded.get(settings) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        tapRow(settings, "Hide their moments");
        // A one-element array lets the callback, run later, hand its value back out of the lambda,
        // which can only capture effectively final locals.
        String[] notView = new String[1];
        waitFor(() -> {
            // Each poll asks again for my privacy settings and settles for 300 ms so the success
            // callback can fill notView before the check runs.
            MomentsProtoController.getInstance(0).loadPrivacySettings(me.id, s -> { }, s -> notView[0] = s.getNotView(), e -> { });
            AppStart.settle(300);
            // The test passes once Bob's id, written as text, appears anywhere in the notView
            // string.
            return notView[0] != null && notView[0].contains(String.valueOf(bob.id));
        });
    }

    @Test
    public void editNoteRowShowsTheSavedNote() {
        Store.User bob = contact("Bob");
        // the full profile the profile page loads before its settings open
        MessagesController.getInstance(0).loadFullUser(bob.id);
        // Blocks until the full profile is cached, so the page opens with it already there.
        waitFor(() -> MessagesController.getInstance(0).getUserFullInfo(bob.id) != null);
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        UserProfileFragment settings = present(new UserProfileFragment(args));
        tapRow(settings, "Edit note");
        waitFor(() -> current() instanceof EditNoteFragment && current().getFragmentView() != null);
        ((EditText) ((ViewGroup) ((ViewGroup) current().getFragmentView()).getChildAt(0)).getChildAt(0)).setText("Skipper");
        // Clicks the action bar view tagged 1; the next wait expects that click to close the
        // editor and bring the settings page back to the top.
        current().getActionBar().findViewWithTag(1).performClick();
        waitFor(() -> current() == settings);
        shown("Skipper");
        // and the note comes back with the user's full profile
        String[] note = new String[1];
        waitFor(() -> {
            // Every poll asks for the full profile again, and the callback copies the contact
            // first name from it; the test passes when that name equals the note typed above.
            MessagesController.getInstance(0).loadFullUser(bob.id, 0, true, new RequestCallback() {
                @Override
                public void onSuccess(Object... result) {
                    note[0] = ((ApiTypes.UserFullInfo) result[0]).userNameInfo.getContact_first_name();
                }
            });
            AppStart.settle(300);
            return "Skipper".equals(note[0]);
        });
    }

    @Test
    public void contactWithNoChatYetIsMuted() {
        Store.User bob = contact("Bob");
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        UserProfileFragment settings = present(new UserProfileFragment(args));
        tapRow(settings, "Notifications");
        // the server keeps the settings of the chat the two have not had yet
        waitFor(() -> {
            // Holds the store's monitor while reading it, as each access to the store in these
            // tests does.
            synchronized (server.store()) {
                Object messages = server.store().messages;
                if (messages == null) {
                    return false;
                }
                try {
                    // Reflection walks the store: messages.boxes is a map keyed by user id, and
                    // each box has a dialogs map keyed by the peer's id.
                    java.lang.reflect.Field boxes = messages.getClass().getField("boxes");
                    boxes.setAccessible(true);
                    Object box = ((java.util.Map<?, ?>) boxes.get(messages)).get(me.id);
                    java.lang.reflect.Field dialogs = box == null ? null : box.getClass().getField("dialogs");
                    if (dialogs == null) {
                        return false;
                    }
                    dialogs.setAccessible(true);
                    // The key is cast to long so that the lookup boxes it as a Long; an Integer
                    // key would not equal the stored one.
                    String dialog = (String) ((java.util.Map<?, ?>) dialogs.get(box)).get((long) bob.id);
                    // The stored dialog is Base64 text, decoded to bytes and parsed by
                    // TLRPC.readAny into a Dialog2; any mute_until above zero counts as muted.
                    return dialog != null && ((org.welnovel.tgnet.TLRPC.Dialog2) org.welnovel.tgnet.TLRPC.readAny(new org.welnovel.tgnet.ByteStream(
                            java.util.Base64.getDecoder().decode(dialog)), true)).notify_settings.mute_until > 0;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }
}
