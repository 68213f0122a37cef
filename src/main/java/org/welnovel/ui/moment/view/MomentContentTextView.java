/*
 * Keeps the screen position of each press's down event so that a long click, routed through
 * setOnLongPressListener, can report where it happened. setSelectable switches text selection and
 * puts the long-press handling back when selection is turned off. resetSelection clears any
 * selection on spannable text.
 */
package org.welnovel.ui.moment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.welnovel.ui.moment.componets.EmojiTextView;

/**
 * A moment's or comment's text: a long press is told where on the screen it was (for the copy
 * menu); the text can be made selectable, and its selection dropped.
 */
public class MomentContentTextView extends EmojiTextView {

    public interface OnLongPressListener {
        void onLongPress(View view, int x, int y);
    }

    private OnLongPressListener longPressListener;
    private int touchX;
    private int touchY;

    public MomentContentTextView(Context context) {
        super(context);
    }

    public MomentContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
        // The wrapper reads touchX and touchY when the long click fires, not when it is set, and
        // returning true consumes the click. A null listener clears the long-click listener.
        setOnLongClickListener(listener == null ? null : v -> {
            listener.onLongPress(v, touchX, touchY);
            return true;
        });
    }

    public void setSelectable(boolean selectable) {
        setTextIsSelectable(selectable);
        // setTextIsSelectable(false) also makes the view not long-clickable. Setting the stored
        // listener again goes through setOnLongClickListener, which makes it long-clickable again.
        if (!selectable && longPressListener != null) {
            setOnLongPressListener(longPressListener);
        }
    }

    public void resetSelection() {
        if (getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) getText());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, not the view. Only the down event is kept,
        // so a long press reports where the finger first landed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getRawX();
            touchY = (int) event.getRawY();
        }
        return super.onTouchEvent(event);
    }
}
