/*
 * Works out how much of the window the soft keyboard covers after each layout and reports it,
 * along with whether the display is wider than tall, to a delegate. The height comes from the
 * window's visible display frame and the root view size, with a separate formula for fullscreen
 * windows.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;

public class SizeNotifierFrameLayout extends FrameLayout {

    public interface SizeNotifierDelegate {
        void onSizeChanged(int keyboardHeight, boolean isWidthGreater);
    }

    private Rect visibleRect = new Rect();
    private boolean fullscreen;
    private WindowManager windowManager;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }

    private int keyboardHeight;
    private SizeNotifierDelegate delegate;

    /**
     * Non-fullscreen example: display height 2000, visible top 60, usable root height 1200 gives
     * 740; results not above max(10dp, status bar height) count as 0.
     */
    public int getKeyboardHeight() {
        View rootView = getRootView();
        getWindowVisibleDisplayFrame(visibleRect);
        int usableViewHeight;
        if (fullscreen) {
            // Subtracts the status bar only when the visible frame does not start at the top edge.
            usableViewHeight = rootView.getHeight() - (visibleRect.top != 0 ? AndroidUtilities.statusBarHeight : 0) - AndroidUtilities.getViewInset(rootView);
            return usableViewHeight - (visibleRect.bottom - visibleRect.top);
        }
        usableViewHeight = rootView.getHeight() - AndroidUtilities.getViewInset(rootView);
        int keyboard;
        keyboard = AndroidUtilities.displaySize.y - visibleRect.top - usableViewHeight;
        if (keyboard > Math.max(AndroidUtilities.dp(10), AndroidUtilities.statusBarHeight)) {
            return keyboard;
        }
        return 0;
    }

    public void notifySizeChanged() {
        if (delegate != null) {
            keyboardHeight = getKeyboardHeight();

            final Point displaySize = AndroidUtilities.displaySize;
            final boolean landscape = displaySize.x > displaySize.y;

            // Posting defers the callback out of the layout pass; the lambda reads the field when
            // it runs, so it reports the most recent height.
            post(() -> {
                if (delegate != null) {
                    delegate.onSizeChanged(keyboardHeight, landscape);
                }
            });
        }
    }

    public void setDelegate(SizeNotifierDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFullscreen(boolean value) {
        fullscreen = value;
    }

    /**
     * Every layout pass triggers a new measurement, so keyboard changes are reported as they
     * resize the view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifySizeChanged();
    }

}
