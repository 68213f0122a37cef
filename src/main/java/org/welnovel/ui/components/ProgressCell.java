package org.welnovel.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner in a 48dp square, shown while a list loads. */
public class ProgressCell extends FrameLayout {

    public ProgressCell(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, LayoutHelper.createFrame(36, 36, Gravity.CENTER));
        setMinimumWidth(org.welnovel.messenger.AndroidUtilities.dp(48));
        setMinimumHeight(org.welnovel.messenger.AndroidUtilities.dp(48));
    }
}
