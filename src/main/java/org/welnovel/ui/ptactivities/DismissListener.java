/*
 * Whenever a dialog it is set on is dismissed, calls showInitialScreen on the MainActivity_V2 it
 * was constructed with.
 */
package org.welnovel.ui.ptactivities;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final MainActivity_V2 mainActivity;

    DismissListener(final MainActivity_V2 mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        mainActivity.showInitialScreen();
    }
}
