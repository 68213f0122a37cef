package org.welnovel.ui.banner.util;

/**
 * A looping banner shows one extra page at each end (the last item before the first, the first
 * after the last); this maps a page position to the item it shows.
 */
public class BannerPositionUtil {

    public static int getRealPosition(boolean isIncrease, int position, int realCount) {
        if (!isIncrease || realCount == 0) {
            return position;
        }
        if (position == 0) {
            return realCount - 1;
        }
        if (position == realCount + 1) {
            return 0;
        }
        return position - 1;
    }
}
