package org.welnovel.ui.components.Paint.paints;

/** The colours a palette offers, in order (ColorPaletteView shows them as swatches). */
public class ColorPalette {

    private final int[] colors;
    /** The colour the user picked last (its position). */
    private int selectedIndex = -1;

    public ColorPalette(int... colors) {
        this.colors = colors;
    }

    public void selectColorIndex(int index) {
        selectedIndex = index;
    }

    /** The colour at a position; positions past the end wrap round. */
    public int getColor(int position) {
        return colors.length == 0 ? 0 : colors[position % colors.length];
    }
}
