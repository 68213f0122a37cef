/*
 * Checks that a photo set on another user's record on the server reaches the signed-in user's
 * screens. configure seeds the server with Bob, a contact table linking him and the signed-in user
 * both ways, and a picture file. The test then opens the Contacts tab and Bob's chat, and waits
 * until each avatar view holds a bitmap.
 */
package org.welnovel.host;

import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.ptactivities.MainActivity_V2;
import org.welnovel.ui.ptcells.UserCell;

import stubs.server.Store;

/**
 * A profile photo another user uploaded (the file the stand-in keeps for Bob, his photoId) is seen
 * by the signed-in user: drawn in his Contacts tab row and in the header of the chat with him.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoSeenTest extends MainScreenSteps {

    @Override
    protected void configure() {
        Store.User bob = addUser("Bob");
        // Each user lists the other. For example, with me.id 1 and bob.id 2 the table reads
        // {"contacts": {"1": [2], "2": [1]}}.
        table("contacts", "{\"contacts\": {\"" + me.id + "\": [" + bob.id + "], \"" + bob.id + "\": [" + me.id + "]}}");
        File files = new File(folder.getRoot(), "files");
        files.mkdirs();
        try {
            // A fresh TYPE_INT_RGB image is all zeros, so this writes a 12 by 10 black PNG named
            // 7001, the same number given to bob.photoId below; the two must stay equal.
            ImageIO.write(new BufferedImage(12, 10, BufferedImage.TYPE_INT_RGB), "png", new File(files, "7001"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The store is changed and saved only while its own lock is held, as everywhere this code
        // touches it.
        synchronized (server.store()) {
            bob.photoId = 7001;
            server.store().save();
        }
    }

    @Test
    public void contactsPhotoShowsInTheirRowAndTheChatHeader() throws Exception {
        waitForScreen(MainActivity_V2.class);
        step("tap:Contact");
        waitFor(() -> shows("Bob"));
        View row = AppStart.find(root(), "Bob");
        // The match for "Bob" is a view inside the row, so the walk climbs to the UserCell and the
        // avatar lookup stays within Bob's row.
        while (!(row instanceof UserCell)) {
            row = (View) row.getParent();
        }
        BackupImageView avatar = first(row, BackupImageView.class);
        // The picture shows up later than the row's text, so it is polled for instead of checked
        // once.
        waitFor(() -> avatar.getImageReceiver().hasBitmapImage());

        step("tap:Bob");
        ChatActivity chat = waitForScreen(ChatActivity.class);
        // The header avatar is searched for again on every poll, and isShown rules out one that
        // exists but is hidden.
        waitFor(() -> {
            BackupImageView header = first(chat.actionBar, BackupImageView.class);
            return header != null && header.isShown() && header.getImageReceiver().hasBitmapImage();
        });
    }
}
