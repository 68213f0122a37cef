package org.welnovel.ui.ActionBar;

import android.graphics.drawable.GradientDrawable;

import org.welnovel.messenger.AndroidUtilities;

/**
 * Colours a shape from a theme key and gives the corner radius for it in pixels.
 */
public class ThemeDrawables {

    /** Fills the drawable with the key's colour and returns radiusDp in pixels for its corners. */
    public static float getCornerRadius(String key, GradientDrawable drawable, float radiusDp) {
        drawable.setColor(Theme.getColor(key));
        return AndroidUtilities.dp(radiusDp);
    }
}
