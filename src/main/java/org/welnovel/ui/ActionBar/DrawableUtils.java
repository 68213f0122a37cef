package org.welnovel.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** The app's drawables by resource id. */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A copy of the drawable of its own, to tint or change; message tells which one when it is missing. */
    public static Drawable getMutableDrawable(Context context, int resId, String message) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            throw new NullPointerException(message);
        }
        return drawable.mutate();
    }

    /** An x position moved left by the given dp (a button's icon placed against its circle). */
    public static int offsetX(Drawable drawable, int dp, int x) {
        return x - org.welnovel.messenger.AndroidUtilities.dp(dp);
    }
}
