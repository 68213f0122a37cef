package org.welnovel.ui.moment.viewholder;

import org.welnovel.ui.moment.messenger.MomentMediaHelper;

/**
 * The like/comment popup of one moment cell (MomentCellListenerImpl.onMoreClick). Menu ids as
 * MomentAdapter2's lists: 1 likes, 2 undoes the like, 3 opens the comment field. The popup is
 * closed first; its close stamps the adapter's reopen guard (PopupDismissListener).
 */
class VoteMenuClickListener implements MomentMediaHelper.PopupListener {

    final MomentCellListenerImpl owner;
    final long mid;

    VoteMenuClickListener(final MomentCellListenerImpl owner, final long mid) {
        this.owner = owner;
        this.mid = mid;
    }

    @Override
    public void onItemSelected(int itemId) {
        if (owner.adapter.popupWindow != null) {
            owner.adapter.popupWindow.dismiss();
        }
        if (itemId == 1) {
            owner.adapter.toggleLike(owner.moment, false, owner.cell);
        } else if (itemId == 2) {
            owner.adapter.toggleLike(owner.moment, true, owner.cell);
        } else if (itemId == 3) {
            owner.onMomentSelected(mid);
        }
    }

    @Override
    public void onDismiss() {
    }
}
