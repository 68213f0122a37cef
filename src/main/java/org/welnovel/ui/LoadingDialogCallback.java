/*
 * Starts the loading dialog's animation when the first result argument is true.
 */
package org.welnovel.ui;

import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.NotificationCallback;

class LoadingDialogCallback implements NotificationCallback {

    LoadingDialogCallback(final ChatActivity chatActivity, final LottieLoadingDialog loadingDialog) {
        this.chatActivity = chatActivity;
        this.loadingDialog = loadingDialog;
    }

    final ChatActivity chatActivity;
    final LottieLoadingDialog loadingDialog;

    @Override
    public void onResult(final Object... args) {
        // args[0] must be a Boolean: an empty array, a null first value or another type throws
        // instead of being ignored.
        if (((Boolean) args[0]).booleanValue()) {
            loadingDialog.play();
        }
    }
}
