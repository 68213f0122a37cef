/*
 * Static helpers that read and set view padding in dp, mapping start and end to left or right
 * according to LocaleController.isRTL.
 */
package org.welnovel.ui.components;

import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;

/**
 * 视图内间距工具类
 */
public final class ViewPaddingUtils {

    private ViewPaddingUtils() {}

    /**
     * 获取最终内间距
     */
    public static int getEndPadding(View view) {
        // In RTL layouts the end side is the left, so left padding is returned.
        return LocaleController.isRTL?
                view.getPaddingLeft() : view.getPaddingRight();
    }

    /**
     * 获取初始内间距
     */
    public static int getStartPadding(View view) {
        return LocaleController.isRTL?
                view.getPaddingRight() : view.getPaddingLeft();
    }

    /**
     * 设置四周内间距
     */
    public static void setPaddingDp(View view, float padding) {
        // Zero skips the dp conversion; any other value becomes the same pixel padding on all four
        // sides.
        int paddingPx = padding != 0 ? AndroidUtilities.dp(padding) : 0;
        view.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    /**
     * 设置四周内间距
     */
    public static void setPaddingDpLtrb(View view, float left, float top, float right,
                                        float bottom) {
        view.setPadding(
                AndroidUtilities.dp(left), AndroidUtilities.dp(top),
                AndroidUtilities.dp(right), AndroidUtilities.dp(bottom)
        );
    }

    /**
     * 设置垂直内间距和水平初始、最终内间距
     */
    public static void setStartEndPaddingDp(View view, float start, float top, float end,
                                            float bottom) {
        // In RTL the start and end values swap sides, e.g. start 16 and end 8 give left 8 and
        // right 16.
        setPaddingDpLtrb(
                view,
                LocaleController.isRTL ? end : start,
                top,
                LocaleController.isRTL ? start : end,
                bottom
        );
    }
}
