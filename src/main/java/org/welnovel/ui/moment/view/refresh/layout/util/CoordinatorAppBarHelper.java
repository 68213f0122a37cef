/*
 * Connects a refresh layout to a CoordinatorLayout's app bars. When the content view is a
 * CoordinatorLayout, attach turns off the refresh layout's nested scrolling and gives every
 * AppBarLayout that is a direct child a listener. That listener turns each vertical offset into
 * two flags for the EdgeOffsetListener. Other content views are left alone, and any Throwable
 * thrown while wiring is caught and dropped.
 */
package org.welnovel.ui.moment.view.refresh.layout.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import refresh.RefreshKernel;

import com.google.android.material.appbar.AppBarLayout;

import listeners.EdgeOffsetListener;

public class CoordinatorAppBarHelper {

    public static void attach(View content, RefreshKernel kernel, final EdgeOffsetListener listener) {
        try {
            if (content instanceof CoordinatorLayout) {
                kernel.getRefreshLayout().setEnableNestedScroll(false);
                listenAppBarOffsets((ViewGroup) content, listener);
            }
        } catch (Throwable e) {
        }
    }

    private static void listenAppBarOffsets(ViewGroup layout, final EdgeOffsetListener listener) {
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child instanceof AppBarLayout) {
                AppBarLayout appBar = (AppBarLayout) child;
                appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                    @Override
                    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                        // With a total scroll range of 200: an offset of 0 gives (true, false), an
                        // offset of -80 gives (false, false), and fully collapsed at -200 gives
                        // (false, true).
                        listener.onEdgeStateChanged(verticalOffset >= 0, layout.getTotalScrollRange() + verticalOffset <= 0);
                    }
                });
            }
        }
    }

}
