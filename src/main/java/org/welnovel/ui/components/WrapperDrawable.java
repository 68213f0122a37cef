package org.welnovel.ui.components;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A placeholder that shows another drawable in its place (a themed or tinted icon); image
 * receivers ask it for the drawable it shows when they need the placeholder as a bitmap.
 */
public class WrapperDrawable extends DrawableWrapper {

    public WrapperDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public Drawable getCurrent() {
        return getDrawable();
    }
}
