package org.welnovel.ui.moment;

import android.view.View;

/**
 * Told of a long press on a moment's picture, with where on the screen it was pressed.
 */
public interface MomentLongClickListener {

    void onLongClick(View view, int x, int y);
}
