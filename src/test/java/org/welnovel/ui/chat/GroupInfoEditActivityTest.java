package org.welnovel.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.welnovel.host.DeviceMedia;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.nearby.ui.GreetingFragment;

import stubs.server.Store;

/**
 * From the group's management (chat title, profile, Manage group, Edit group info) the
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

    /** A photo picked from the gallery on the page is uploaded as the group's photo, which the app then shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoBecomesTheGroupsPhoto() throws Exception {
        File gallery = folder.newFolder("gallery");
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 160));
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "hills.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceMedia.install(gallery);
        TLRPC.Chat chat = group("Hikers", contact("Bob"));
        openProfile(chat);
        tap("Manage group");
        waitFor(() -> current() instanceof GroupManageFragment);
        tapRow(current(), "Edit group info");
        waitFor(() -> current() instanceof GroupInfoEditActivity);
        tapRow(current(), "Avatar");
        waitFor(() -> inDialog("Choose from gallery") != null);
        View item = inDialog("Choose from gallery");
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        click(item);
        // the gallery app answers the pick with the picture's media index address
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        waitFor(() -> kept(chat.id).photoId != 0);
        waitFor(() -> {
            TLRPC.Chat held = MessagesController.getInstance(0).getChat(chat.id);
            return held.photo != null && held.photo.photo_small.volume_id == kept(chat.id).photoId;
        });
        // the page's avatar row draws it
        BackupImageView image = ((TextSettingsCell) shown("Avatar").getParent()).getImageView();
        waitFor(() -> {
            if (image.getWidth() == 0) {
                return false;
            }
            Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            image.draw(new Canvas(shot));
            int pixel = shot.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            return Math.abs(Color.red(pixel) - 200) < 30 && Math.abs(Color.green(pixel) - 40) < 30 && Math.abs(Color.blue(pixel) - 160) < 30;
        });
    }
}
