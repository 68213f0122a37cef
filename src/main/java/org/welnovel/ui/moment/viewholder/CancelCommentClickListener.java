/*
 * Closes whichever dialog the moment fragment is currently showing when Cancel is tapped on an
 * own-comment sheet, and does nothing if no dialog is visible.
 */
package org.welnovel.ui.moment.viewholder;

import android.view.View;

class CancelCommentClickListener implements  View.OnClickListener {

    final MomentCellListenerImpl owner;

    CancelCommentClickListener(final MomentCellListenerImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.adapter.fragment.getVisibleDialog() != null)
            owner.adapter.fragment.getVisibleDialog().dismiss();
    }
}
