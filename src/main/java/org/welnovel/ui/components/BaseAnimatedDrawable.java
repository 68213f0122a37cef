package org.welnovel.ui.components;

import android.graphics.drawable.Drawable;

/** A drawable that animates by itself once started (a status mark beside a title). */
public abstract class BaseAnimatedDrawable extends Drawable {

    public abstract void startAnimation();

    public abstract void stopAnimation();

    /** Drawn for a highlighted (pressed or selected) row. */
    public abstract void setHighlighted(boolean value);
}
