package org.welnovel.ui;

/** The in-app article reader's parts that the link highlights (LinkSelection) redraw. */
public class ArticleViewer {

    /** A part of an article that redraws itself, not a view. */
    public interface ArticleInvalidatable {
        void invalidate();
    }
}
