/*
 * View that hands all of its behavior to a VoiceChatAvatarController built around itself. Each
 * public setter, notification and release call is forwarded unchanged, and the view's attach,
 * detach and draw callbacks are passed on after the superclass runs. Measuring follows the
 * standard View rules and then copies the measured width and height into the controller's fields,
 * so the controller holds the current size.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;

import org.welnovel.tgnet.TlObject;

public class VoiceChatAvatarsView extends View {

    /**
     * Created once with this view and the oneLine flag and never replaced.
     */
    public final VoiceChatAvatarController controller;

    public VoiceChatAvatarsView(@NonNull Context context, boolean oneLine) {
        super(context);
        controller = new VoiceChatAvatarController(this, oneLine);
    }

    public void setAnimated(boolean animated) {
        controller.setAnimated(animated);
    }

    public void reset() {
        controller.reset();
    }

    public void setSize(int px) {
        controller.setSize(px);
    }

    public void setCentered(boolean value) {
        controller.setCentered(value);
    }

    public void setUsersCount(int count) {
        controller.setUsersCount(count);
    }

    public void setCallback(Runnable callback) {
        controller.setCallback(callback);
    }

    public void onNotification(int id, int account, TlObject args) {
        controller.onNotification(id, account, args);
    }

    public void setAvatarSize(int size) {
        controller.setAvatarSize(size);
    }

    public void setScale(float value) {
        controller.setScale(value);
    }

    public void setStyle(int value) {
        controller.setStyle(value);
    }

    public void release() {
        controller.release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        controller.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Copied after super.onMeasure so the controller gets the values just measured.
        controller.width = getMeasuredWidth();
        controller.height = getMeasuredHeight();
    }
}
