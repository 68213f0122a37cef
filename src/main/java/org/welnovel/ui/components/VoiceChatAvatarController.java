package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;

/**
 * The state and drawing of a VoiceChatAvatarsView: the avatars of a call's participants, side by
 * side and overlapping (style 0) or spaced apart (any other style), on one line or centred in the
 * view. Each participant comes with a notification of the call (onNotification with the user);
 * at most usersCount of them are drawn, in the order they came.
 */
public class VoiceChatAvatarController {

    private final View parent;
    private final boolean oneLine;
    private final ArrayList<TLRPC.User> users = new ArrayList<>();
    private final ArrayList<ImageReceiver> images = new ArrayList<>();
    /** The view's measured size, set by the view. */
    public int width;
    public int height;
    private boolean animated;
    private boolean centered;
    private boolean attached;
    private int usersCount = 3;
    private int size = AndroidUtilities.dp(24);
    private int avatarSize = AndroidUtilities.dp(22);
    private float scale = 1f;
    private int style;
    private Runnable callback;

    public VoiceChatAvatarController(View parent, boolean oneLine) {
        this.parent = parent;
        this.oneLine = oneLine;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** Forgets the participants. */
    public void reset() {
        for (ImageReceiver image : images) {
            image.onDetachedFromWindow();
        }
        users.clear();
        images.clear();
        parent.invalidate();
    }

    /** The room each avatar takes along the line, in pixels. */
    public void setSize(int px) {
        size = px;
        parent.invalidate();
    }

    public void setCentered(boolean value) {
        centered = value;
        parent.invalidate();
    }

    /** How many participants are drawn at most. */
    public void setUsersCount(int count) {
        usersCount = count;
        parent.invalidate();
    }

    /** Run when the participants change. */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /** A notification of the call: a participant (a user) is in it. */
    public void onNotification(int id, int account, TlObject args) {
        if (!(args instanceof TLRPC.User)) {
            return;
        }
        TLRPC.User user = (TLRPC.User) args;
        for (TLRPC.User known : users) {
            if (known.id == user.id) {
                return;
            }
        }
        users.add(user);
        ImageReceiver image = new ImageReceiver(parent);
        image.setCurrentAccount(account);
        image.setRoundRadius(avatarSize / 2);
        TLRPC.FileLocation photo = user.photo != null ? user.photo.photo_small : null;
        image.setImage(photo, "50_50", new AvatarDrawable(user, false), null, 0);
        if (attached) {
            image.onAttachedToWindow();
        }
        images.add(image);
        parent.invalidate();
        if (callback != null) {
            callback.run();
        }
    }

    public void setAvatarSize(int size) {
        avatarSize = size;
        for (ImageReceiver image : images) {
            image.setRoundRadius(size / 2);
        }
        parent.invalidate();
    }

    public void setScale(float value) {
        scale = value;
        parent.invalidate();
    }

    public void setStyle(int value) {
        style = value;
        parent.invalidate();
    }

    public void release() {
        reset();
        callback = null;
    }

    public void onAttachedToWindow() {
        attached = true;
        for (ImageReceiver image : images) {
            image.onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        attached = false;
        for (ImageReceiver image : images) {
            image.onDetachedFromWindow();
        }
    }

    /** The participants' ids in the order they are drawn. */
    public ArrayList<Integer> getUserIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < Math.min(usersCount, users.size()); i++) {
            ids.add(users.get(i).id);
        }
        return ids;
    }

    public void onDraw(Canvas canvas) {
        int count = Math.min(usersCount, images.size());
        if (count == 0) {
            return;
        }
        float side = avatarSize * scale;
        // Overlapping avatars step by the given size; spaced ones by the avatar and a gap.
        float step = (style == 0 ? size : avatarSize + AndroidUtilities.dp(4)) * scale;
        float lineWidth = side + step * (count - 1);
        float x = centered ? (width - lineWidth) / 2f : 0;
        float y = oneLine || centered ? (height - side) / 2f : 0;
        for (int i = 0; i < count; i++) {
            ImageReceiver image = images.get(i);
            image.setImageCoords(x + step * i, y, side, side);
            image.draw(canvas);
        }
    }
}
