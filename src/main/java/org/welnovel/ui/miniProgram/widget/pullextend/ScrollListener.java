package org.welnovel.ui.miniProgram.widget.pullextend;

/**
 * Tells the page under the mini-program center how far the center is open (0..1, and whether it is
 * closing) and when an item of it is pressed and let go.
 */
public interface ScrollListener {
    void onOffsetChanged(float ratio, boolean closing);

    void onPressChanged(boolean pressed);
}
