package org.welnovel.ui.components.Paint;

/** A colour of the paint tools. */
public class Swatch {
    public int color;

    public Swatch(int color) {
        this.color = color;
    }
}
