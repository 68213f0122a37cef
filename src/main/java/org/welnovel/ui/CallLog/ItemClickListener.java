/*
 * Callback receiving the clicked view, its position and the item there.
 */
package org.welnovel.ui.CallLog;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(final View view, final int position, T item);
}
