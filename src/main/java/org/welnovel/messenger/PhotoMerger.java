package org.welnovel.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.AvatarDrawable;

/**
 * A group's picture made of its members' pictures: up to four of them in the quarters of one
 * bitmap (two side by side for two members), each the member's loaded photo or, until that is on
 * the device, the member's initials.
 */
public final class PhotoMerger {

    private PhotoMerger() {
    }

    public static Bitmap mergePhotos(ArrayList<TLRPC.User> users, int width, int height) {
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        if (users == null || users.isEmpty()) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int count = Math.min(users.size(), 4);
        for (int a = 0; a < count; a++) {
            Rect rect;
            if (count == 1) {
                rect = new Rect(0, 0, width, height);
            } else if (count == 2) {
                rect = new Rect(a * width / 2, 0, (a + 1) * width / 2, height);
            } else {
                int column = a % 2;
                int row = a / 2;
                rect = new Rect(column * width / 2, row * height / 2, (column + 1) * width / 2, (row + 1) * height / 2);
            }
            Drawable drawable = memberDrawable(users.get(a));
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
        return result;
    }

    private static Drawable memberDrawable(TLRPC.User user) {
        if (user.photo != null && user.photo.photo_small != null) {
            File file = FileLoader.getPathToAttach(user.photo.photo_small, true);
            if (file != null && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    return new BitmapDrawable(AppContextHolder.getContext().getResources(), bitmap);
                }
            }
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(user);
        return avatarDrawable;
    }
}
