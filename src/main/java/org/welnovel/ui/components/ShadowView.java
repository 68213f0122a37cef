package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;

/** The action bar's shadow over the top edge of the content below it; it takes no touches. */
public class ShadowView extends View {

    private final Drawable shadow;

    public ShadowView(Context context) {
        super(context);
        shadow = ContextCompat.getDrawable(context, R.drawable.header_shadow);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadow != null) {
            shadow.setBounds(0, 0, getMeasuredWidth(), AndroidUtilities.dp(3));
            shadow.draw(canvas);
        }
    }
}
