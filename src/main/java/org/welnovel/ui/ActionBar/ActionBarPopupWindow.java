package org.welnovel.ui.ActionBar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

/**
 * A popup window holding a vertical list of menu rows (ActionBarPopupWindowLayout). It fades its
 * rows in when shown (startAnimation) and tells a close listener when it is dismissed.
 */
public class ActionBarPopupWindow extends PopupWindow {

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnDispatchKeyEventListener {
        void onDispatchKeyEvent(KeyEvent keyEvent);
    }

    /** The popup's content: rows stacked vertically in a scroll view. */
    public static class ActionBarPopupWindowLayout extends FrameLayout {
        private final LinearLayout linearLayout;
        private OnDispatchKeyEventListener dispatchKeyEventListener;

        public ActionBarPopupWindowLayout(Context context) {
            super(context);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout, new ScrollView.LayoutParams(-2, -2));
            super.addView(scrollView, new FrameLayout.LayoutParams(-2, -2));
        }

        public void setDispatchKeyEventListener(OnDispatchKeyEventListener listener) {
            dispatchKeyEventListener = listener;
        }

        public void setBackgroundDrawable(android.graphics.drawable.Drawable drawable) {
            setBackground(drawable);
        }

        @Override
        public void addView(View child) {
            linearLayout.addView(child);
        }

        public void removeAllItems() {
            linearLayout.removeAllViews();
        }

        public int getItemsCount() {
            return linearLayout.getChildCount();
        }

        public View getItemAt(int index) {
            return linearLayout.getChildAt(index);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (dispatchKeyEventListener != null) {
                dispatchKeyEventListener.onDispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
    }

    private boolean animationEnabled = true;
    private OnCloseListener closeListener;

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /** Fades the rows in one after another. */
    public void startAnimation() {
        if (!animationEnabled || !(getContentView() instanceof ActionBarPopupWindowLayout)) {
            return;
        }
        ActionBarPopupWindowLayout layout = (ActionBarPopupWindowLayout) getContentView();
        int count = layout.getItemsCount();
        for (int a = 0; a < count; a++) {
            View child = layout.getItemAt(a);
            child.setAlpha(0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, View.ALPHA, 0f, 1f);
            animator.setStartDelay(a * 16L);
            animator.setDuration(150);
            animator.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
