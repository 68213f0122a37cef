package org.welnovel.ui;

import org.welnovel.messenger.AndroidUtilities;

/**
 * Dimension arithmetic of the span layout.
 */
final class DimenUtils {

    private DimenUtils() {
    }

    /** base advanced by value and a gap of dp density-independent pixels. */
    static int addDp(float dp, int value, int base) {
        return base + value + AndroidUtilities.dp(dp);
    }
}
