package org.welnovel.ui.myviews.slidelayout;

/**
 * Shared by the rows of one list: at most one row shows its menu, so opening or touching a row
 * closes the one left open, and only one row is dragged at a time.
 */
public class SlideManager {

    /** Set while a row sharing this manager is being dragged sideways. */
    public boolean isDragging;

    private SlideLayout openLayout;

    /** The layout starts opening: an other open one closes. */
    public void onOpen(SlideLayout layout, boolean open) {
        if (openLayout != null && openLayout != layout) {
            openLayout.close();
        }
        openLayout = open ? layout : null;
    }

    /** A touch went down on the layout: a different open one closes. */
    public void onDown(SlideLayout layout) {
        if (openLayout != null && openLayout != layout) {
            openLayout.close();
            openLayout = null;
        }
    }

    public void closeAll() {
        if (openLayout != null) {
            openLayout.close();
            openLayout = null;
        }
    }
}
