package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;

/**
 * A screen's root that knows how tall the soft keyboard over it is: the part of the window the
 * keyboard covers. A subclass that lays its children out itself calls notifyLayoutDone after, and
 * the listener hears the keyboard height and the bottom inset the screen keeps for its panel.
 */
public class KeyboardAwareLayout extends SizeNotifierFrameLayout {

    public interface KeyboardListener {
        void onKeyboardChanged(int keyboardHeight, int bottomInset);
    }

    private final Rect rect = new Rect();
    private int bottomInset;
    private KeyboardListener listener;

    public KeyboardAwareLayout(Context context) {
        super(context);
    }

    /** The screen's background picture (the chat wallpaper). */
    public void setBackgroundImage(android.graphics.drawable.Drawable drawable) {
        setBackground(drawable);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /** The height of the keyboard over this layout; 0 when it is closed. */
    public int getKeyboardHeight() {
        View rootView = getRootView();
        getWindowVisibleDisplayFrame(rect);
        if (rect.bottom == 0 && rect.top == 0) {
            return 0;
        }
        int usableViewHeight = rootView.getHeight() - (rect.top != 0 ? AndroidUtilities.statusBarHeight : 0);
        return Math.max(0, usableViewHeight - (rect.bottom - rect.top));
    }

    /** The space at the bottom the screen keeps for its panel (an emoji panel) while the keyboard is closed. */
    public void setBottomInset(int inset) {
        bottomInset = inset;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    /** Whether the screen's action bar shows; a screen that hides it says so. */
    protected boolean isActionBarVisible() {
        return true;
    }

    /** Tells the listener the keyboard height and bottom inset after a layout. */
    protected void notifyLayoutDone() {
        if (listener != null) {
            listener.onKeyboardChanged(getKeyboardHeight(), bottomInset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        notifyLayoutDone();
    }
}
