package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.welnovel.ui.ActionBar.Theme;

/**
 * What a folder row (the archived chats) draws over its avatar while the list is pulled: a
 * circle that grows over the avatar as the pull goes on. The row tells it where its avatar is.
 */
public class Drawable2 {

    public float avatarCenterX;
    public float avatarCenterY;
    public float avatarRadius;
    public float avatarAlpha = 1.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View parent;
    private float pullProgress;

    public void setParent(View view) {
        parent = view;
    }

    /** How far the list is pulled, 0 to 1. */
    public void setPullProgress(float progress) {
        pullProgress = Math.max(0.0f, Math.min(1.0f, progress));
        update();
    }

    /** While pulled, the drawable owns the folder avatar and the row leaves it out. */
    public boolean isDrawing() {
        return pullProgress > 0.0f;
    }

    public void update() {
        if (parent != null) {
            parent.invalidate();
        }
    }

    public void drawOverlay(Canvas canvas) {
        if (!isDrawing()) {
            return;
        }
        paint.setColor(Theme.getColor("chats_archivePullDownBackgroundActive"));
        paint.setAlpha((int) (255 * avatarAlpha * pullProgress));
        canvas.drawCircle(avatarCenterX, avatarCenterY, avatarRadius * pullProgress, paint);
    }
}
