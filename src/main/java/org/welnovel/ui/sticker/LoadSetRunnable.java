/*
 * Applies the result of a sticker set request to a StickerSetFragment on the UI thread. It always
 * hides the loading view first. It then either stores the set and refreshes the grid, or shows a
 * not-found toast.
 */
package org.welnovel.ui.sticker;

import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

class LoadSetRunnable implements Runnable {

    final StickerSetFragment fragment;

    final TLRPC.TL_error error;

    final TlObject response;

    LoadSetRunnable(final StickerSetFragment fragment, final TLRPC.TL_error error, final TlObject response) {
        this.fragment = fragment;
        this.error = error;
        this.response = response;
    }

    @Override
    public void run() {
        fragment.loadingView.setVisibility(View.GONE);
        if (error == null) {
            // A null error means response is cast to StickerSetCovered. adapter.update then
            // rebuilds the grid and also refreshes the header's sticker count.
            fragment.stickerSetData = (TLRPC.StickerSetCovered) response;
            fragment.adapter.update();
        } else{
            AndroidUtilities.showToast(LocaleController.getString("AddStickersNotFound",R.string.AddStickersNotFound));
        }
    }
}
