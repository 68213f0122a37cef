package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup menu of the action bar's screens: a PopupWindow around the menu's layout (a column of
 * items, ActionBarPopupWindowLayout); its content can fade in when shown, and a listener is told
 * when it closes.
 */
public class ActionBarPopupWindow extends PopupWindow {

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnDispatchKeyEventListener {
        void onDispatchKeyEvent(KeyEvent keyEvent);
    }

    /** The menu's column of items; the key listener sees its key events (e.g. Back to close). */
    public static class ActionBarPopupWindowLayout extends LinearLayout {

        private OnDispatchKeyEventListener dispatchKeyEventListener;

        public ActionBarPopupWindowLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void setDispatchKeyEventListener(OnDispatchKeyEventListener listener) {
            dispatchKeyEventListener = listener;
        }

        public View getItemAt(int index) {
            return getChildAt(index);
        }

        public void removeAllItems() {
            removeAllViews();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (dispatchKeyEventListener != null) {
                dispatchKeyEventListener.onDispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
    }

    private boolean animationEnabled;
    private OnCloseListener onCloseListener;

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        // a background lets an outside touch close the popup
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    /** Fades the content in (when the animation is enabled); called once the popup is shown. */
    public void startAnimation() {
        View content = getContentView();
        if (!animationEnabled || content == null) {
            return;
        }
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(150).start();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }
}
