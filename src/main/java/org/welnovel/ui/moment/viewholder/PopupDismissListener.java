package org.welnovel.ui.moment.viewholder;

import android.widget.PopupWindow;

/**
 * Stamps MomentAdapter2.lastClickTime whenever the like/comment popup closes, so a tap that closes
 * it on the more button does not reopen it within 200 ms.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    final MomentCellListenerImpl owner;

    PopupDismissListener(final MomentCellListenerImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.adapter.lastClickTime = System.currentTimeMillis();
    }
}
