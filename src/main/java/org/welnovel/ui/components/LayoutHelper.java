/*
 * Builds layout params for FrameLayout, ScrollView, LinearLayout and RelativeLayout children from
 * sizes and margins given in dp, so a caller writes createFrame(24, 24, Gravity.CENTER) instead of
 * converting by hand. Every size goes through getSize and every margin through
 * AndroidUtilities.dp; the overloads differ only in which of gravity, weight and margins they set,
 * and the shorter ones leave the rest as the params constructors set them. Java picks the overload
 * by argument types, so an int or a float in the same position can select different methods.
 */
package org.welnovel.ui.components;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import org.welnovel.messenger.AndroidUtilities;

/**
 * Layout params in dp. A size of MATCH_PARENT (-1) or WRAP_CONTENT (-2) is kept as it is; any
 * other size and every margin is converted from dp to pixels.
 */
public class LayoutHelper {

    /**
     * These equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so passing them through
     * unconverted yields the platform's own constants.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    /**
     * Any negative size, not only -1 and -2, comes back unchanged; a size of zero or more is
     * converted and cast back to int, so an int width of 24 becomes dp(24).
     */
    private static int getSize(float size) {
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    public static FrameLayout.LayoutParams createFrame(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /**
     * Casting height to float makes this call resolve to the (int, float, ...) overload; without
     * it the all-int arguments would match this method itself and recurse without end. The int
     * margins widen to float.
     */
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        return createFrame(width, (float) height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * No margins are set, so they keep the params' default of zero.
     */
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    /**
     * ScrollView.LayoutParams carries a gravity like FrameLayout's; the sizes go through getSize
     * as elsewhere.
     */
    public static ScrollView.LayoutParams createScroll(int width, int height, int gravity) {
        return new ScrollView.LayoutParams(getSize(width), getSize(height), gravity);
    }

    /**
     * Gravity is written to the field afterwards because the constructor used here takes only the
     * sizes and the weight.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /**
     * With all-int arguments this overload wins over the weight one above, since int to int is
     * exact and int to float is a widening: createLinear(w, h, 1, 0, 0, 0, 0) sets gravity 1, not
     * weight 1. Pass a float such as 1f to get a weight.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        params.gravity = gravity;
        return params;
    }

    /**
     * Same rule: createLinear(w, h, 1) picks this gravity overload, while createLinear(w, h, 1f)
     * picks the weight one below.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, float height) {
        return new LinearLayout.LayoutParams(getSize(width), getSize(height));
    }

    /** alignParent is a RelativeLayout rule such as CENTER_IN_PARENT (-1: none). */
    public static RelativeLayout.LayoutParams createRelative(float width, float height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int alignParent, int alignRelative, int anchorRelative) {
        // The int overloads below reach this method by widening width and height to float; margins
        // are set field by field with the same dp conversion as setMargins elsewhere.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSize(width), getSize(height));
        // A negative alignParent adds no rule; the rule tied to the anchor is added only when
        // alignRelative and anchorRelative are both zero or more.
        if (alignParent >= 0) {
            params.addRule(alignParent);
        }
        if (alignRelative >= 0 && anchorRelative >= 0) {
            params.addRule(alignRelative, anchorRelative);
        }
        params.leftMargin = AndroidUtilities.dp(leftMargin);
        params.topMargin = AndroidUtilities.dp(topMargin);
        params.rightMargin = AndroidUtilities.dp(rightMargin);
        params.bottomMargin = AndroidUtilities.dp(bottomMargin);
        return params;
    }

    public static RelativeLayout.LayoutParams createRelative(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int alignParent) {
        // -1 for alignRelative and anchorRelative means no rule tied to another view.
        return createRelative(width, height, leftMargin, topMargin, rightMargin, bottomMargin, alignParent, -1, -1);
    }

    public static RelativeLayout.LayoutParams createRelative(int width, int height, int alignParent) {
        return createRelative(width, height, 0, 0, 0, 0, alignParent, -1, -1);
    }

    /**
     * -1 for every rule gives params with only the size set and zero margins.
     */
    public static RelativeLayout.LayoutParams createRelative(int width, int height) {
        return createRelative(width, height, 0, 0, 0, 0, -1, -1, -1);
    }
}
