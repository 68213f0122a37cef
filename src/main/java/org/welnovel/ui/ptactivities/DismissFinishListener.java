/*
 * Dialog dismiss listener that ends the hosting RedPacketSendActivity screen through its
 * finishFragment, however the dialog gets closed.
 */
package org.welnovel.ui.ptactivities;

/**
 * 关闭时，触发finish。
 */
public final class DismissFinishListener implements android.content.DialogInterface.OnDismissListener {

    public final RedPacketSendActivity activity;

    public DismissFinishListener(RedPacketSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface d) {
        activity.finishFragment();
    }
}
