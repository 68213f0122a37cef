/*
 * Drives the group QR flow through the GroupScreen base's helpers: a group with one contact is
 * made, its profile opened and "Group QR code" tapped until GroupQrCodeFragment is on top. It
 * waits until the hint shows the validity text and the QR image has a drawable. Then it opens the
 * action bar's submenu, taps "Save to gallery" in the latest popup window, and polls the pictures
 * folder until it holds one file.
 */
package org.welnovel.ui.ptactivities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnovel.host.AppStart;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.chat.GroupScreen;

/**
 * From the group's profile (opened from its chat) a member shows the group's QR code, which
 * the server issues with its validity, and saves it to the pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupQrCodeFragmentTest extends GroupScreen {

    /**
     * Depth-first search in child index order for the first ActionBarMenuItem that has a submenu;
     * plain items without a submenu are passed over, and null comes back when the tree has none.
     */
    private static ActionBarMenuItem menuItem(View view) {
        if (view instanceof ActionBarMenuItem && ((ActionBarMenuItem) view).hasSubMenu()) {
            return (ActionBarMenuItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionBarMenuItem found = menuItem(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void groupQrCodeIsShownAndSaved() {
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        openProfile(chat);
        tap("Group QR code");
        waitFor(() -> current() instanceof GroupQrCodeFragment);
        TextView hint = (TextView) AppStart.find(root(), "@id/hint");
        ImageView code = (ImageView) AppStart.find(root(), "@id/qrCode");
        // The menu is opened only after both the server-supplied hint and the image are present.
        waitFor(() -> hint.getText().toString().startsWith("This QR code is valid until") && code.getDrawable() != null);

        click(menuItem(current().getActionBar()));
        View save = AppStart.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Save to gallery");
        assertNotNull(save);
        click(save);
        // The album path is relative to the external storage root; list() gives null while the
        // folder does not exist, so the check guards the length read.
        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Potato");
        waitFor(() -> album.list() != null && album.list().length == 1);
    }
}
