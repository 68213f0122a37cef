/*
 * Adds a two-stage long-press timer to a ViewGroup that draws itself. startCheckLongPress posts
 * CheckForTap after the tap timeout, and CheckForTap then posts CheckForLongPress for the rest of
 * the long-press timeout, so the total wait matches the system long-press timeout. pressCount
 * stamps each long-press runnable so one left over from an earlier press does nothing.
 * checkingForLongPress is shared by both runnables and cancelCheckLongPress. The static
 * setDrawableBounds helpers place a drawable at a point, by default at its intrinsic size.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A cell that draws itself (no child layout of its own) and can tell a long press: a subclass
 * calls startCheckLongPress when a touch goes down and cancelCheckLongPress when it ends or
 * moves away; onLongPress runs if the touch was held long enough.
 */
public abstract class BaseCell extends ViewGroup {

    /**
     * Runs once the touch has lasted the tap timeout, then arms the long-press stage.
     */
    private final class CheckForTap implements Runnable {
        public void run() {
            if (pendingCheckForLongPress == null) {
                pendingCheckForLongPress = new CheckForLongPress();
            }
            // Each press gets a fresh number. If press 2 is armed while press 1's runnable is
            // still queued, press 1's stamp of 1 no longer equals pressCount and it is ignored.
            pendingCheckForLongPress.currentPressCount = ++pressCount;
            // Only the remainder is waited for. For example, with a 400 ms long-press timeout and
            // a 100 ms tap timeout, this waits 300 ms more, 400 ms from the touch in all.
            postDelayed(pendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - ViewConfiguration.getTapTimeout());
        }
    }

    private final class CheckForLongPress implements Runnable {
        int currentPressCount;

        public void run() {
            // Fires only if no cancel came, the view is still attached, and this runnable belongs
            // to the latest press.
            if (checkingForLongPress && getParent() != null && currentPressCount == pressCount) {
                // Cleared before onLongPress so that the next startCheckLongPress can arm a new
                // chain.
                checkingForLongPress = false;
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                onLongPress();
            }
        }
    }

    private boolean checkingForLongPress;
    private CheckForLongPress pendingCheckForLongPress;
    private int pressCount;
    private CheckForTap pendingCheckForTap;

    public BaseCell(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; turning that off lets subclasses draw their content
        // in onDraw.
        setWillNotDraw(false);
        setFocusable(true);
        setHapticFeedbackEnabled(true);
    }

    public static void setDrawableBounds(Drawable drawable, int x, int y) {
        setDrawableBounds(drawable, x, y, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public static void setDrawableBounds(Drawable drawable, float x, float y) {
        // The float coordinates are truncated toward zero by the cast, so 10.7 becomes 10.
        setDrawableBounds(drawable, (int) x, (int) y, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public static void setDrawableBounds(Drawable drawable, int x, int y, int w, int h) {
        if (drawable != null) {
            drawable.setBounds(x, y, x + w, y + h);
        }
    }

    /**
     * Left empty because the cell places no children; subclasses draw everything themselves.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Reporting no overlapping content lets alpha be applied directly, without an offscreen
        // layer.
        return false;
    }

    protected void startCheckLongPress() {
        // Repeated calls while a check is running are ignored, so only one timer chain exists at a
        // time.
        if (checkingForLongPress) {
            return;
        }
        checkingForLongPress = true;
        if (pendingCheckForTap == null) {
            pendingCheckForTap = new CheckForTap();
        }
        postDelayed(pendingCheckForTap, ViewConfiguration.getTapTimeout());
    }

    protected void cancelCheckLongPress() {
        // Clearing the flag also stops an already-dequeued CheckForLongPress from firing.
        checkingForLongPress = false;
        if (pendingCheckForLongPress != null) {
            removeCallbacks(pendingCheckForLongPress);
        }
        if (pendingCheckForTap != null) {
            removeCallbacks(pendingCheckForTap);
        }
    }

    /** A touch was held; the subclass says what that does. */
    protected void onLongPress() {
    }
}
