/*
 * Paints a solid color behind its children itself when the feature flag is on and a size notifier
 * was given, and otherwise uses the normal view background. setBackgroundColor chooses the path on
 * each call: it either stores the color for dispatchDraw or hands it to FrameLayout. dispatchDraw
 * fills the band between topOffset and bottomOffset before drawing children.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FeatureFlags;
import org.welnovel.ui.components.SizeNotifierFrameLayout;

public class ColoredFrameLayout extends FrameLayout {

    protected Paint backgroundPaint;

    /**
     * Pixels trimmed from the filled rect; for example, height 500 with topOffset 40 and
     * bottomOffset 60 fills y from 40 to 440.
     */
    public int bottomOffset, topOffset;
    /**
     * Zero means no custom fill, so dispatchDraw skips the rect while it stays 0.
     */
    public int backgroundColor = 0;

    public boolean fillEnabled = true;
    public boolean drawEnabled = true;

    private final SizeNotifierFrameLayout sizeNotifier;

    public ColoredFrameLayout(@NonNull Context context, SizeNotifierFrameLayout sizeNotifier) {
        super(context);
        this.sizeNotifier = sizeNotifier;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (FeatureFlags.isEnabled() && sizeNotifier != null && drawEnabled && backgroundColor != 0) {
            // The Paint is created on the first custom draw and then reused.
            if (backgroundPaint == null) {
                backgroundPaint = new Paint();
            }

            backgroundPaint.setColor(backgroundColor);
            // rectTmp is a shared scratch rect, so it is set just before use.
            AndroidUtilities.rectTmp.set(0, topOffset, getMeasuredWidth(), getMeasuredHeight() - bottomOffset);
            // Walk up the parents towards the size notifier; stop once the chain leaves the view hierarchy.
            View view = this;
            while (view != sizeNotifier) {
                view.getY();
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else break;
            }
            // The rect is drawn before super.dispatchDraw so the children appear on top of the
            // fill.
            canvas.drawRect(AndroidUtilities.rectTmp, backgroundPaint);
            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        FeatureFlags.isEnabled();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setBackgroundColor(int color) {
        // If the flag is off, the color goes to the view background and backgroundColor keeps its
        // old value.
        if (FeatureFlags.isEnabled() && sizeNotifier != null) {
            backgroundColor = color;
        } else {
            super.setBackgroundColor(color);
        }
    }
}
