package org.welnovel.ui.Cells;

/** A row of the chat list that appears and goes in place, without the list's slide (TranslateItemAnimator). */
public interface NonAnimatedCell {
}
