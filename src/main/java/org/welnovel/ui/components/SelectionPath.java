package org.welnovel.ui.components;

import android.graphics.Path;
import android.text.StaticLayout;

/**
 * The outline of a pressed link (LinkSelection): Layout.getSelectionPath adds a rectangle per line
 * of the link; each is moved down by the layout's offset in its view.
 */
public class SelectionPath extends Path {

    private StaticLayout currentLayout;
    private float offsetTop;

    /** The layout the next rectangles come from, the link's first character and the layout's top in the view. */
    public void setCurrentLayout(StaticLayout layout, int start, float offsetTop) {
        currentLayout = layout;
        this.offsetTop = offsetTop;
    }

    @Override
    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        if (currentLayout != null) {
            top += offsetTop;
            bottom += offsetTop;
        }
        super.addRect(left, top, right, bottom, dir);
    }
}
