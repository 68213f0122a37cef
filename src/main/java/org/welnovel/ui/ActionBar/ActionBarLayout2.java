package org.welnovel.ui.ActionBar;

import org.welnovel.messenger.AndroidUtilities;

/** Layout arithmetic the cells share. */
public final class ActionBarLayout2 {

    private ActionBarLayout2() {
    }

    /** Where a piece sizeDp tall starts so that it is centred in size: (size - sizeDp) / parts. */
    public static int centerOffset(float sizeDp, int size, int parts) {
        return (size - AndroidUtilities.dp(sizeDp)) / parts;
    }
}
