/*
 * Builds a short spannable, a tinted drawable followed by a 2dp gap, and caches it for later
 * calls. The text is rebuilt only when none is cached or the display density has changed since the
 * last build. Otherwise only the tint is refreshed, and only if the theme color for colorKey has
 * changed.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.DialogCell;

public class VersionIconBuilder {
    private CharSequence text;
    private Drawable icon;
    private int iconWidth = -1, iconHeight = -1;
    /**
     * Downward shift of the icon's bounds, in dp.
     */
    private float verticalOffset = 4.66f;
    private int resId, tintColor;
    private String colorKey;
    private float cachedStamp;

    public VersionIconBuilder(int resId, String colorKey) {
        this.resId = resId;
        this.colorKey = colorKey;
    }

    public VersionIconBuilder(int resId, String colorKey, int w, int h) {
        this(resId, colorKey);
        iconWidth = w;
        iconHeight = h;
    }

    public VersionIconBuilder(int resId, String colorKey, int w, int h, float oy) {
        this(resId, colorKey);
        iconWidth = w;
        iconHeight = h;
        verticalOffset = oy;
    }

    public CharSequence buildText(Context context, Theme.ThemeResourcesProvider resourcesProvider) {
        // text starts as null, so the first call that has a context builds the span.
        if (text != null && icon != null && AndroidUtilities.density == cachedStamp) {
            if (tintColor != Theme.getColor(colorKey, resourcesProvider)) {
                icon.setColorFilter(new PorterDuffColorFilter(tintColor = Theme.getColor(colorKey, resourcesProvider), PorterDuff.Mode.SRC_IN));
            }
            return text;
        }
        // A null context yields null only when nothing is cached yet.
        if (context == null) return null;

        SpannableStringBuilder parseMessage = new SpannableStringBuilder("v ");
        cachedStamp = AndroidUtilities.density;
        icon = context.getResources().getDrawable(resId);
        // mutate keeps this color filter from being shared with other drawables loaded from the
        // same resource.
        icon = icon.mutate();
        icon.setColorFilter(new PorterDuffColorFilter(tintColor = Theme.getColor(colorKey, resourcesProvider), PorterDuff.Mode.SRC_IN));
        // Sizes of zero or below fall back to the drawable's intrinsic size. Positive sizes are
        // treated as dp values.
        int width = iconWidth <= 0 ? icon.getIntrinsicWidth() : AndroidUtilities.dp(iconWidth);
        int height = iconHeight <= 0 ? icon.getIntrinsicHeight() : AndroidUtilities.dp(iconHeight);
        int offsetY = AndroidUtilities.dp(verticalOffset);
        icon.setBounds(0, offsetY, width, height + offsetY);
        // The icon replaces the 'v', and a DialogCell.SpaceSpan of dp(2) covers the following
        // space.
        parseMessage.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_CENTER), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        parseMessage.setSpan(new DialogCell.SpaceSpan(AndroidUtilities.dp(2)), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text = parseMessage;
        return parseMessage;
    }

}
