package org.welnovel.ui;

import org.welnovel.messenger.AndroidUtilities;

/**
 * Where a context bar (the playing audio, the call in progress) sits under the action bar.
 */
public final class ContextViewHelper {

    private ContextViewHelper() {
    }

    /**
     * The bar's top margin: offsetDp below the action bar, moved by the bar's own top (which is
     * negative while it slides in).
     */
    public static int calcTopMargin(float offsetDp, int actionBarHeight, int top) {
        return actionBarHeight + AndroidUtilities.dp(offsetDp) + top;
    }
}
