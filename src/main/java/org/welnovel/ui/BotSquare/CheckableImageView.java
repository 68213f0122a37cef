/*
 * Round image button that switches between a tinted check icon and a tinted add icon on every
 * click and tells an optional listener the new state. Each constructor runs init. init builds a
 * pressed-state oval background, loads and tints both icons, adds padding, installs the click
 * handler and shows the unchecked icon. The listener fires only from a click; calling setChecked
 * or toggle from code changes the icon without notifying it.
 */
package org.welnovel.ui.BotSquare;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;

public class CheckableImageView extends AppCompatImageView implements Checkable {
    private boolean checked;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private OnCheckedChangeListener listener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    public CheckableImageView(Context context) {
        super(context);
        init();
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StateListDrawable stateListDrawable = null;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(getResources().getColor(R.color.color2c999999));
        GradientDrawable normalBackground = new GradientDrawable();
        normalBackground.setShape(GradientDrawable.OVAL);
        normalBackground.setColor(getResources().getColor(R.color.color00000000));
        stateListDrawable = new StateListDrawable();
        // One oval colour is used while not pressed and the other while pressed, giving touch
        // feedback on the round button.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalBackground);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, background);
        setBackground(stateListDrawable);

        checkedDrawable = getResources().getDrawable(R.drawable.checkbig);
        // MULTIPLY tints each icon by multiplying its pixels with the given colour.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.color66a6ff), PorterDuff.Mode.MULTIPLY);
        uncheckedDrawable = getResources().getDrawable(R.drawable.add);
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.color999999), PorterDuff.Mode.MULTIPLY);
        // 3 dp of padding on each side keeps the icon inside the round background.
        int padding = AndroidUtilities.dp(3);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (listener != null) {
                    // The listener receives the state after the toggle, so the first click reports
                    // true.
                    listener.onCheckedChanged(checked);
                }
            }
        });
        // Starting on the unchecked icon matches the default false checked state.
        setImageDrawable(uncheckedDrawable);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early when nothing changes skips re-setting the same drawable.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
