package org.welnovel.ui.myviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A spinner over the area it covers, shown while something loads; it takes the touches meant for
 * what lies under it.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, 0);
    }

    /** style 1 draws the spinner on a light card in the middle instead of over the whole area. */
    public LoadingView(Context context, int style) {
        super(context);
        init(context, style);
    }

    /** As a layout declares it (its id and visibility come from there). */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    private void init(Context context, int style) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Theme.getColor("key_global_theme_color")));
        if (style == 1) {
            FrameLayout card = new FrameLayout(context);
            card.setBackground(Theme.createRoundRectDrawable(org.welnovel.messenger.AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));
            card.addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER));
            addView(card, LayoutHelper.createFrame(80, 80, Gravity.CENTER));
        } else {
            addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER));
        }
        setClickable(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE;
    }
}
