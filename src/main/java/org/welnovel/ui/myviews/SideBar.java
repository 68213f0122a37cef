/*
 * Draws a vertical strip of letters and maps a touch's height to one of them. setLetters replaces
 * the list and clears the highlighted index; onDraw splits the view's height evenly among the
 * letters and paints the highlighted one in the blue text colour. onTouchEvent updates the
 * highlight, tells the listener, fills the hint view and then redraws. The hint view is hidden as
 * soon as it is attached, and again when the finger lifts.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * The letter column beside a sorted list: draws the letters it is given top to bottom; touching
 * or sliding over one reports it to the listener and shows it large in the hint view, which hides
 * again when the finger lifts.
 */
public class SideBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> letters = new ArrayList<>();
    private OnLetterChangedListener listener;
    private TextView hintView;
    /**
     * Index of the highlighted letter; -1 when none, as after setLetters or once the finger lifts.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(AndroidUtilities.dp(11));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
        if (hintView != null) {
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setLetters(ArrayList<String> letters) {
        this.letters = letters != null ? letters : new ArrayList<>();
        chosen = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice, and its baseline sits a third of the text size below
        // the slice's middle so the glyph looks centred. For example, 260 px for 26 letters gives
        // 10 px slices, with letter 0 at 5 px plus that offset.
        float itemHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(Theme.getColor(i == chosen ? "windowBackgroundWhiteBlueText" : "windowBackgroundWhiteGrayText"));
            canvas.drawText(letters.get(i), getWidth() / 2f, itemHeight * i + itemHeight / 2f + paint.getTextSize() / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // Scales y to an index: y 130 of 260 px with 26 letters gives 13. A small negative y
        // truncates to 0, while a y past the bottom gives an index that the range check below
        // ignores.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < letters.size()) {
            chosen = index;
            String letter = letters.get(index);
            if (listener != null) {
                listener.onLetterChanged(letter);
            }
            if (hintView != null) {
                hintView.setText(letter);
                hintView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming the down event is what makes the later move and up events arrive here.
        return true;
    }
}
