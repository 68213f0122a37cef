/*
 * Replaces a text range with a fixed-width rounded SelectionDrawable background instead of its
 * characters. Colors come from theme keys, from explicit ints, or, while neither explicit color is
 * set, from the text paint's color at 10% and 25% alpha. getSize reports the width and copies the
 * paint's alpha. draw paints the background between the line's top and bottom, shifted by yOffset,
 * then invalidates the host view.
 */
package org.welnovel.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;

public class DrawableReplacementSpan extends ReplacementSpan {

    private View hostView;
    private SelectionDrawable background;
    private int spanWidth;

    /**
     * Public and mutable after construction. It is added to both the top and the bottom edge in
     * draw.
     */
    public int yOffset;

    public DrawableReplacementSpan(View hostView, int spanWidth){
        // The default 2dp offset cancels the 2dp taken off the bottom in draw, so the background
        // ends at the line bottom.
        this(hostView, spanWidth, AndroidUtilities.dp(2), null);
    }

    public DrawableReplacementSpan(View hostView, int spanWidth, int yOffset){
        this(hostView, spanWidth, yOffset, null);
    }

    public DrawableReplacementSpan(View hostView, int spanWidth, int yOffset, Theme.ThemeResourcesProvider themeResourcesProvider){
        this.hostView = hostView;
        this.spanWidth = spanWidth;
        this.yOffset = yOffset;
        background = new SelectionDrawable(themeResourcesProvider);
        background.setRadius(4);
    }

    public void setColorKeys(String key1, String key2){
        background.colorKey1=key1;
        background.colorKey2=key2;
    }

    public void setColorKeysWithProvider(String key1, String key2, Theme.ThemeResourcesProvider resourcesProvider){
        background.resourcesProvider = resourcesProvider;
        background.colorKey1=key1;
        background.colorKey2=key2;
    }

    public void setColors(int color1, int color2){
        background.color1=color1;
        background.color2=color2;
    }

    public void setHostView(View hostView) {
        this.hostView = hostView;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        // Checked on every measure, so the fallback keeps following the paint's color as long as
        // color1 and color2 stay null.
        if(paint!=null && background.color1==null && background.color2 ==null){
            // fall back to colors derived from the text color
            background.setColors(Theme.applyAlpha(paint.getColor(), 0.1f), Theme.applyAlpha(paint.getColor(), 0.25f));
        }
        if(paint!=null){
            // Copying the paint's alpha makes the background fade together with the text.
            background.setAlpha(paint.getAlpha());
        }
        // The text range and font metrics are ignored and fontMetricsInt is left unchanged, so
        // line height comes from the surrounding text.
        return spanWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // With top 0, bottom 40px and dp(2)=4px under the default offset, the background spans 4px
        // to 40px vertically.
        background.setBounds((int)x, top+yOffset, (int)x+spanWidth, bottom-AndroidUtilities.dp(2)+yOffset);
        background.draw(canvas);
        if(hostView!=null){
            // The host is invalidated on every draw, so the background keeps being redrawn while
            // the span is visible.
            hostView.invalidate();
        }
    }
}
