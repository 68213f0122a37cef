package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The placeholder avatar: a circle in a colour picked by the user's or chat's id with the name's
 * initials, or the saved-messages bookmark (avatar type 1).
 */
public class AvatarDrawable extends Drawable {

    public static final int AVATAR_TYPE_NORMAL = 0;
    public static final int AVATAR_TYPE_SAVED = 1;
    public static final int AVATAR_TYPE_ARCHIVED = 2;

    private static final String[] COLOR_KEYS = {"avatar_backgroundRed", "avatar_backgroundOrange",
            "avatar_backgroundViolet", "avatar_backgroundGreen", "avatar_backgroundCyan",
            "avatar_backgroundBlue", "avatar_backgroundPink"};

    private final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder initials = new StringBuilder(5);
    private final Rect textBounds = new Rect();
    private int color;
    private int alpha = 255;
    private int avatarType;
    private boolean drawDeleted;
    private float archivedProgress;
    /** The corner radius of the drawn square; 0 draws a circle. */
    private int radius;

    public AvatarDrawable() {
        namePaint.setTypeface(Typeface.DEFAULT_BOLD);
        namePaint.setTextSize(AndroidUtilities.dp(18));
        namePaint.setColor(Theme.getColor("avatar_text"));
    }

    public AvatarDrawable(TLRPC.User user, boolean profile) {
        this();
        if (user != null) {
            setInfo(user);
        }
    }

    public AvatarDrawable(TLRPC.User user, boolean profile, boolean drawDeleted) {
        this();
        this.drawDeleted = drawDeleted;
        if (user != null) {
            setInfo(user);
        }
    }

    public AvatarDrawable(TLRPC.Chat chat, boolean profile) {
        this();
        if (chat != null) {
            setInfo(chat);
        }
    }

    /** The avatar colour for a user or chat id. */
    public static int getColorForId(int id) {
        return Theme.getColor(COLOR_KEYS[Math.abs(id % COLOR_KEYS.length)]);
    }

    public void setInfo(TLRPC.User user) {
        if (user == null) {
            return;
        }
        avatarType = AVATAR_TYPE_NORMAL;
        if (drawDeleted && user.deleted) {
            setInfo(user.id, "?", null);
        } else {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    /** A user's or a chat's initials and colour. */
    public void setInfo(org.welnovel.tgnet.TlObject object) {
        if (object instanceof TLRPC.User) {
            setInfo((TLRPC.User) object);
        } else if (object instanceof TLRPC.Chat) {
            setInfo((TLRPC.Chat) object);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat == null) {
            return;
        }
        avatarType = AVATAR_TYPE_NORMAL;
        setInfo(chat.id, chat.title, null);
    }

    /** The colour for the id and the initials of the first and last name (either may be null). */
    public void setInfo(int id, String firstName, String lastName) {
        color = getColorForId(id);
        initials.setLength(0);
        appendInitial(firstName);
        appendInitial(lastName);
        if (initials.length() < 2 && lastName == null && firstName != null) {
            int space = firstName.trim().lastIndexOf(' ');
            if (space > 0) {
                appendInitial(firstName.trim().substring(space + 1));
            }
        }
        invalidateSelf();
    }

    public void setInfo(int id, String firstName, String lastName, boolean broadcast) {
        setInfo(id, firstName, lastName);
    }

    /** Draws a square with this corner radius instead of a circle. */
    public void setRadius(int value) {
        radius = value;
        invalidateSelf();
    }

    /** No one's picture: no initials and no colour until the next setInfo. */
    public void clear() {
        initials.setLength(0);
        color = 0;
        invalidateSelf();
    }

    /** 2 paints the archived folder's colour, anything else the colour setInfo picked. */
    public void setColorType(int type) {
        if (type == 2) {
            color = Theme.getColor("avatar_backgroundArchived");
            invalidateSelf();
        }
    }

    public int getAvatarType() {
        return avatarType;
    }

    /** How far the archived folder's avatar has turned into its pinned state (0 to 1). */
    public void setArchivedProgress(float progress) {
        archivedProgress = progress;
        invalidateSelf();
    }

    private void appendInitial(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String trimmed = name.trim();
        if (trimmed.length() > 0) {
            initials.appendCodePoint(Character.toUpperCase(trimmed.codePointAt(0)));
        }
    }

    public void setAvatarType(int value) {
        avatarType = value;
        if (avatarType == AVATAR_TYPE_SAVED) {
            color = Theme.getColor("avatar_backgroundSaved");
        } else if (avatarType == AVATAR_TYPE_ARCHIVED) {
            color = Theme.getColor("avatar_backgroundArchived");
        }
        invalidateSelf();
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    public void setTextSize(int size) {
        namePaint.setTextSize(size);
    }

    /** The size of the initials, in pixels. */
    public int getSize() {
        return (int) namePaint.getTextSize();
    }

    public void setSize(int size) {
        setTextSize(size);
    }

    /** Smaller initials, for an avatar drawn small. */
    public void setSmall(boolean value) {
        setTextSize(AndroidUtilities.dp(value ? 14 : 18));
    }

    private boolean drawPhotoIcon;

    /** Draws a camera instead of the initials (an avatar still to be picked). */
    public void setDrawPhotoIcon(boolean value) {
        drawPhotoIcon = value;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        backgroundPaint.setColor(color);
        backgroundPaint.setAlpha((color >>> 24) * alpha / 255);
        if (radius > 0) {
            canvas.drawRoundRect(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f, radius, radius, backgroundPaint);
        } else {
            canvas.drawCircle(cx, cy, size / 2f, backgroundPaint);
        }
        if (avatarType == AVATAR_TYPE_ARCHIVED && Theme.dialogsArchiveDrawable != null) {
            // The archive icon, a little larger as the folder turns pinned.
            int half = (int) (size * (0.3f + 0.05f * archivedProgress));
            Theme.dialogsArchiveDrawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            Theme.dialogsArchiveDrawable.draw(canvas);
        } else if (avatarType == AVATAR_TYPE_SAVED) {
            float w = size * 0.3f;
            float h = size * 0.4f;
            Path path = new Path();
            path.moveTo(cx - w / 2, cy - h / 2);
            path.lineTo(cx + w / 2, cy - h / 2);
            path.lineTo(cx + w / 2, cy + h / 2);
            path.lineTo(cx, cy + h / 4);
            path.lineTo(cx - w / 2, cy + h / 2);
            path.close();
            canvas.drawPath(path, namePaint);
        } else if (drawPhotoIcon) {
            // No picture yet: a camera in place of the initials, inviting one to be picked.
            android.graphics.drawable.Drawable camera = org.welnovel.messenger.AppContextHolder.getContext().getResources().getDrawable(org.welnovel.messenger.web.R.drawable.icon_chat_camera);
            int half = size / 4;
            camera.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            camera.draw(canvas);
        } else if (initials.length() > 0) {
            String text = initials.toString();
            namePaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, cx - namePaint.measureText(text) / 2, cy + textBounds.height() / 2f, namePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        backgroundPaint.setAlpha(alpha);
        namePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /** The circle and initials are always drawn about the centre of the bounds, so this changes nothing. */
    public void setCentered(boolean value) {
    }

    /** A profile's avatar draws like any other here (the profile flag of the constructors likewise). */
    public void setProfile(boolean value) {
    }

    /** A plain background in the avatar colour of that index (0 red ... 6 pink). */
    public static Drawable getBackgroundDrawable(int index) {
        return new android.graphics.drawable.ColorDrawable(Theme.getColor(COLOR_KEYS[Math.abs(index % COLOR_KEYS.length)]));
    }
}
