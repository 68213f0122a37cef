/*
 * Holds one indeterminate spinner centred at 36 by 36. The frame keeps a 48dp minimum size, so the
 * cell stays that large even if setSize shrinks the spinner. The spinner's size and tint can be
 * changed after construction.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner in a 48dp square, shown while a list loads. */
public class ProgressCell extends FrameLayout {

    private final ProgressBar progressBar;

    public ProgressCell(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, LayoutHelper.createFrame(36, 36, Gravity.CENTER));
        setMinimumWidth(org.welnovel.messenger.AndroidUtilities.dp(48));
        setMinimumHeight(org.welnovel.messenger.AndroidUtilities.dp(48));
    }

    /** The spinner's size in pixels. */
    public void setSize(int size) {
        // Reuses the layout params set in the constructor, which keeps their centre gravity; only
        // the width and height change.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        params.width = size;
        params.height = size;
        progressBar.setLayoutParams(params);
    }

    public void setProgressColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
