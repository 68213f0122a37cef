/*
 * Shows a picked user or chat as a 32 dp high pill holding the avatar and a one-line name. The
 * constructor records the id, builds the avatar and lays the name out once; onMeasure sizes the
 * pill to the text, and onDraw switches colours and swaps the avatar for a cross when the delete
 * state is on.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.Theme;

/**
 * A picked user or group shown as a chip in the pick field: its avatar and name on a rounded
 * background. The first tap shows the delete state (a cross over the avatar); the screen removes
 * the chip on the second.
 */
public class UserSpanView extends View {

    /**
     * Static, so every chip shares these paints; size and colour are set on them again before use.
     */
    private static final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final AvatarDrawable avatarDrawable;
    private final StaticLayout nameLayout;
    private final RectF rect = new RectF();
    private final int userId;
    private boolean deleteVisible;

    public UserSpanView(Context context, TlObject object, Object extra) {
        super(context);
        textPaint.setTextSize(AndroidUtilities.dp(14));
        String name;
        if (object instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) object;
            userId = user.id;
            avatarDrawable = new AvatarDrawable(user, false);
            // Prefers the first name, then the last name, and falls back to empty text.
            name = !TextUtils.isEmpty(user.first_name) ? user.first_name : user.last_name != null ? user.last_name : "";
        } else {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            // groups are kept under their negated id
            userId = -chat.id;
            avatarDrawable = new AvatarDrawable(chat, false);
            name = chat.title != null ? chat.title : "";
        }
        avatarDrawable.setTextSize(AndroidUtilities.dp(12));
        // Newlines become spaces so the name stays on one line, then it is cut with an ellipsis at
        // 160 dp.
        CharSequence text = TextUtils.ellipsize(name.replace('\n', ' '), textPaint, AndroidUtilities.dp(160), TextUtils.TruncateAt.END);
        // The 170 dp layout width is wider than the 160 dp ellipsized text, so the name does not
        // wrap.
        nameLayout = new StaticLayout(text, textPaint, AndroidUtilities.dp(170), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /** The user's id, or the negated id of a group. */
    public int getUserId() {
        return userId;
    }

    public boolean isDeleteVisible() {
        return deleteVisible;
    }

    public void showDeleteButton() {
        deleteVisible = true;
        invalidate();
    }

    public void hideDeleteButton() {
        deleteVisible = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is 32 dp of avatar, a 9 dp gap and 12 dp of end padding plus the measured width of
        // the name's first line.
        int textWidth = nameLayout.getLineCount() > 0 ? (int) Math.ceil(nameLayout.getLineWidth(0)) : 0;
        setMeasuredDimension(AndroidUtilities.dp(32 + 9 + 12) + textWidth, AndroidUtilities.dp(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getMeasuredWidth(), AndroidUtilities.dp(32));
        // The background changes colour while the delete state shows.
        backPaint.setColor(Theme.getColor(deleteVisible ? "avatar_backgroundGroupCreateSpanBlue" : "groupcreate_spanBackground"));
        canvas.drawRoundRect(rect, AndroidUtilities.dp(16), AndroidUtilities.dp(16), backPaint);
        int size = AndroidUtilities.dp(32);
        // The cross replaces the avatar: two white strokes inset 11 dp inside the 32 dp circle,
        // running from 11 dp to 21 dp on each axis.
        if (deleteVisible) {
            backPaint.setColor(Theme.getColor("avatar_backgroundBlue"));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, backPaint);
            backPaint.setColor(0xffffffff);
            backPaint.setStrokeWidth(AndroidUtilities.dp(2));
            int inset = AndroidUtilities.dp(11);
            canvas.drawLine(inset, inset, size - inset, size - inset, backPaint);
            canvas.drawLine(size - inset, inset, inset, size - inset, backPaint);
        } else {
            avatarDrawable.setBounds(0, 0, size, size);
            avatarDrawable.draw(canvas);
        }
        canvas.save();
        // The text starts after the avatar and gap and is centred vertically in the 32 dp height.
        canvas.translate(AndroidUtilities.dp(32 + 9), (size - nameLayout.getHeight()) / 2f);
        // Set just before drawing because the layout draws with the shared static paint.
        textPaint.setColor(Theme.getColor(deleteVisible ? "avatar_text" : "groupcreate_spanText"));
        nameLayout.draw(canvas);
        canvas.restore();
    }
}
