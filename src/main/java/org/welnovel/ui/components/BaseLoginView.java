package org.welnovel.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * One page of the login screen. The screen shows one page at a time and passes it the screen's
 * events: shown, Back, the next button, and the values a previous page left for it.
 */
public class BaseLoginView extends FrameLayout {

    public BaseLoginView(Context context) {
        super(context);
    }

    /** Called each time the page is shown. */
    public void onShow() {
    }

    /** The next button was tapped (or the page asks to go on by itself). */
    public void onNextPressed() {
    }

    /** Back on this page; true lets the screen go back to the previous page. */
    public boolean onBackPressed() {
        return true;
    }

    /** The values the previous page left, or the saved ones when restore is true. */
    public void setParams(Bundle params, boolean restore) {
    }

    /** True while the page has more to show than its first state (so Back stays on it). */
    public boolean isActiveView() {
        return false;
    }

    public boolean needBackButton() {
        return false;
    }

    /** Whether a swipe from the edge may take the screen back from this page. */
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /** Whether the page's content is small enough to stand without scrolling. */
    public boolean isSmall() {
        return false;
    }

    /** Called when the screen comes back on top while this page is shown (e.g. from the SMS app). */
    public void showCodeEntryOnResume() {
    }

    public String getTitle() {
        return "";
    }
}
