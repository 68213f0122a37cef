package org.welnovel.ui.ActionBar;

import org.welnovel.messenger.AndroidUtilities;

/**
 * Layout arithmetic shared by cells and screens.
 */
public final class ActionBarLayout2 {

    private ActionBarLayout2() {
    }

    /**
     * What is left of size after dp density-independent pixels, shared in parts: the offset that
     * centres a dp-sized item (parts 2), or the width of one of parts columns.
     */
    public static int computeSize(float dp, int size, int parts) {
        return (size - AndroidUtilities.dp(dp)) / parts;
    }
}
