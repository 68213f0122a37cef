package org.welnovel.ui.banner.util;

/**
 * Maps an adapter position of a looping banner to the position among the real items: a looping
 * banner holds one extra page on each side (the last item before the first, the first after the
 * last).
 */
public final class BannerPositionUtil {

    private BannerPositionUtil() {
    }

    public static int getRealPosition(boolean isIncrease, int position, int realCount) {
        if (!isIncrease || realCount <= 1) {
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
